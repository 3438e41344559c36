// Stand-in for the host platform's event listener interface.
package com.pb.spectrum.api.event;

import java.io.Serializable;

public interface ProductEventListener {
    void handleEvent(Serializable event);
}

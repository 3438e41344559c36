// Stand-in for the host platform's remoting message types.
package com.pb.spectrum.api.remoting;

public enum MessageType {
    PointToPoint
}

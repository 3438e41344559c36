// Stand-in for the host platform's remoting annotation; in this single process nothing is remote.
package com.pb.spectrum.api.remoting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RemoteManager {
    String beanName();

    NodeFilter nodeType();

    MessageType destinationType();

    boolean async();
}

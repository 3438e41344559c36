// Stand-in for the host platform's mail failure.
package com.pb.spectrum.api.notifications;

public class NotificationDispatcherException extends RuntimeException {

    public NotificationDispatcherException(String message) {
        super(message);
    }
}

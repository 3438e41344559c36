// Stand-in for the host platform's mail server: logs each message and keeps it in a list that a
// test can read.
package com.pb.spectrum.api.notifications;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationDispatcher {

    private static final Logger logger = LoggerFactory.getLogger(NotificationDispatcher.class);

    private final List<NotificationMessage> sentMessages = new CopyOnWriteArrayList<>();

    public void send(NotificationMessage message) {
        logger.info("Mail to {}: {}\n{}", message.getDestinations(), message.getSubject(), message.getMessage());
        sentMessages.add(message);
    }

    public List<NotificationMessage> getSentMessages() {
        return sentMessages;
    }
}

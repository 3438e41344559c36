// Stand-in for the host platform's event bus: publish hands an event to each listener registered
// for its class, on the publishing thread.
package com.pb.spectrum.api.event;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProductEventManager {

    private final Map<Class<?>, List<ProductEventListener>> listeners = new ConcurrentHashMap<>();

    public void registerListener(Class<?> eventClass, ProductEventListener listener) {
        listeners.computeIfAbsent(eventClass, type -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void publish(Serializable event) {
        listeners.getOrDefault(event.getClass(), new CopyOnWriteArrayList<>()).forEach(listener -> listener.handleEvent(event));
    }
}

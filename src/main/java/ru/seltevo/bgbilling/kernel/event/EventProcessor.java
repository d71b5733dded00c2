/*
 * Logs each event and hands it to the listeners of its class.
 */
package ru.seltevo.bgbilling.kernel.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;

/**
 * Process-wide singleton. Listeners are keyed by exact event class, so publishing a subclass
 * instance does not reach listeners registered for its superclass.
 */
public class EventProcessor {
    private static final EventProcessor INSTANCE = new EventProcessor();

    private final Map<Class<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();

    public static EventProcessor getInstance() {
        return INSTANCE;
    }

    public <E> void addListener(Class<E> type, Consumer<? super E> listener) {
        // Each listener is wrapped to cast the event back to E. CopyOnWriteArrayList lets publish
        // iterate while listeners are being added.
        listeners.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(event -> listener.accept(type.cast(event)));
    }

    public void publish(Object event) {
        BGLogger.info(EventProcessor.class, "Event published: " + event);
        // An event with no listeners is only logged. A listener that throws stops the rest, and
        // the exception reaches the publisher.
        listeners.getOrDefault(event.getClass(), List.of()).forEach(listener -> listener.accept(event));
    }
}

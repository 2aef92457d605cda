package com.ypy.eventbus;

/**
 * Stand-in for the com.ypy.eventbus fork of EventBus 2.x, which no registry serves. It hands every
 * call on to de.greenrobot:eventbus 2.4.0, which finds subscribers by the same onEvent* method
 * names.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}

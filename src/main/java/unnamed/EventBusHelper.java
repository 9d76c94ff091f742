/*
 * Singleton wrapper that forwards register, unregister and post to EventBus.getDefault(), so every
 * caller shares one bus.
 */
package unnamed;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's access to the default EventBus.
 */
public class EventBusHelper {

    private static final EventBusHelper INSTANCE = new EventBusHelper();

    public static EventBusHelper getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        // EventBus throws when the subscriber's class has no @Subscribe method.
        EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Posts the event, logging where it came from.
     */
    public void post(Context context, Object event) {
        // The log line uses the posting class's simple name, or "null" without a context, and the
        // event's toString.
        Logger2.debug("EventBusHelper", (context == null ? "null" : context.getClass().getSimpleName()) + " posts " + event);
        EventBus.getDefault().post(event);
    }
}

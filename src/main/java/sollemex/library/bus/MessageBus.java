/*
 * Keeps one process-wide list of subscribers. post hands a delivery loop to UiThreadHelper, which
 * runs it on the main thread, at once or later. The list is copy-on-write, so a subscriber can
 * register or unregister during delivery without disturbing the loop in progress.
 */
package sollemex.library.bus;

import sollemex.library.utils.UiThreadHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide bus: every posted message is delivered on the main thread to each registered
 * subscriber.
 */
public class MessageBus {
    public interface Subscriber {
        void onMessage(Object message);
    }

    private static final MessageBus INSTANCE = new MessageBus();

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void register(Subscriber subscriber) {
        // Adding the same subscriber twice delivers every message to it twice.
        subscribers.add(subscriber);
    }

    public void unregister(Subscriber subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object message) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Subscriber subscriber : subscribers) {
                    subscriber.onMessage(message);
                }
            }
        });
    }
}

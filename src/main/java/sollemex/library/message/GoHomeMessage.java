package sollemex.library.message;

/**
 * Posted on the MessageBus when the splash pages end and the home screen should open. It may
 * carry arguments for that screen.
 */
public class GoHomeMessage {
    public final Object data;

    public GoHomeMessage(Object data) {
        this.data = data;
    }
}

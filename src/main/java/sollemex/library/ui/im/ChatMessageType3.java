/*
 * A chat message whose type number is VIEW_TYPE_3. Its constructor passes everything to
 * ChatMessage, which offers the new message to its sender's ChatList.
 */
package sollemex.library.ui.im;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Message reporting VIEW_TYPE_3, registered in ChatMessage.TYPE_CLASSES. Its own-side adapter view
 * type is 14.
 */
public class ChatMessageType3 extends ChatMessage {
    public ChatMessageType3(ChatItemInfo info, long id, long timestamp) {
        super(info, id, timestamp);
    }

    @Override
    public int getType() {
        // ChatAdapter subtracts one for others' rows, giving view type 2.
        return VIEW_TYPE_3;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view) {

    }
}

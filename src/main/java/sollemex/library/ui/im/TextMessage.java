/*
 * A plain text chat message: its row is a bare TextView, and binding writes content into it.
 */
package sollemex.library.ui.im;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TextMessage extends ChatMessage {
    /**
     * Set only after the super constructor has already added this message to the list.
     */
    public final String content;
    public TextMessage(ChatItemInfo info, long id, long timestamp, String content) {
        super(info, id, timestamp);
        this.content = content;
    }

    @Override
    public int getType() {
        return VIEW_TYPE_1;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // bindView casts the view back to TextView, so rows of this type must come from here.
        return new TextView(inflater.getContext());
    }

    @Override
    public void bindView(View view) {
        ((TextView) view).setText(content);
    }
}

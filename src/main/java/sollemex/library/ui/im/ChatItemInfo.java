/*
 * Describes one chat participant. Constructing it registers it with its ChatList, which hands back
 * the index stored here; subclasses supply the name and icon.
 */
package sollemex.library.ui.im;

import android.graphics.drawable.Drawable;

public abstract class ChatItemInfo {
    public final ChatList list;
    public final boolean isSelf;
    public final int index;

    public ChatItemInfo(ChatList list){
        this(list, false);
    }
    public ChatItemInfo(ChatList list, boolean isSelf) {
        this.list = list;
        this.isSelf = isSelf;
        index = list.addItemInfo(this);
    }

    public abstract String getName();
    public abstract Drawable getIcon();
}

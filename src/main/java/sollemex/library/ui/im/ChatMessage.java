/*
 * Base of every chat message. A message holds its sender info, that sender's list, an id, a
 * timestamp and a view type, and its constructor adds it to the list. Subclasses report one of the
 * twelve type numbers and build and fill their own row views. TYPE_CLASSES maps each number to its
 * class, and its size is the type count that ChatAdapter uses to split view types between the two
 * sides.
 */
package sollemex.library.ui.im;

import android.support.annotation.UiThread;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ChatMessage {
    public static final int VIEW_TYPE_1 = 1;
    public static final int VIEW_TYPE_2 = 2;
    public static final int VIEW_TYPE_3 = 3;
    public static final int VIEW_TYPE_4 = 4;
    public static final int VIEW_TYPE_5 = 5;
    public static final int VIEW_TYPE_6 = 6;
    public static final int VIEW_TYPE_7 = 7;
    public static final int VIEW_TYPE_8 = 8;
    public static final int VIEW_TYPE_9 = 9;
    public static final int VIEW_TYPE_10 = 10;
    public static final int VIEW_TYPE_11 = 11;
    public static final int VIEW_TYPE_12 = 12;
    public static final int SUBTYPE_1 = 1;
    public static final int SUBTYPE_2 = 2;
    public static final int SUBTYPE_3 = 3;
    public static final int SUBTYPE_4 = 4;
    public static final int SUBTYPE_5 = 5;
    public static final int SUBTYPE_6 = 6;

    public static final int TYPE_BASE_OTHER = 101;
    public static final int TYPE_BASE_SELF = 102;

    /**
     * getTypeCount is this map's size, so each type a subclass reports needs an entry here. With
     * 12 entries, a type 13 would give others' rows view type 12, the same as an own type-1 row.
     */
    private static final SparseArray<Class<? extends ChatMessage>> TYPE_CLASSES = new SparseArray<>();
    static {
        TYPE_CLASSES.put(VIEW_TYPE_1, TextMessage.class);
        TYPE_CLASSES.put(VIEW_TYPE_2, ChatMessageType2.class);
        TYPE_CLASSES.put(VIEW_TYPE_3, ChatMessageType3.class);
        TYPE_CLASSES.put(VIEW_TYPE_4, ChatMessageType4.class);
        TYPE_CLASSES.put(VIEW_TYPE_5, ChatMessageType5.class);
        TYPE_CLASSES.put(VIEW_TYPE_6, ChatMessageType6.class);
        TYPE_CLASSES.put(VIEW_TYPE_7, ChatMessageType7.class);
        TYPE_CLASSES.put(VIEW_TYPE_8, ChatMessageType8.class);
        TYPE_CLASSES.put(VIEW_TYPE_9, ChatMessageType9.class);
        TYPE_CLASSES.put(VIEW_TYPE_10, ChatMessageType10.class);
        TYPE_CLASSES.put(VIEW_TYPE_11, ChatMessageType11.class);
        TYPE_CLASSES.put(VIEW_TYPE_12, ChatMessageType12.class);
    }

    private long id;
    public final ChatList list;
    public final ChatItemInfo info;
    private long timestamp;
    private int viewType;

    public ChatMessage(ChatItemInfo info, long id, long timestamp){
        this.info = info;
        this.list = info.list;
        this.id = id;
        this.timestamp = timestamp;
        // Own messages start at VIEW_TYPE_1 and others' at TYPE_BASE_OTHER; setViewType can
        // replace either value.
        if (info.isSelf){
            this.viewType = VIEW_TYPE_1;
        }else {
            this.viewType = TYPE_BASE_OTHER;
        }
        // This runs before any subclass constructor body, so addMessage can rely only on the id
        // set above; TextMessage's content is still null at this point.
        list.addMessage(this);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getViewType(){
        return viewType;
    }

    public void setViewType(int viewType){
        this.viewType=viewType;
    }

    /**
     * Counts registered classes, not the constants above; with the twelve entries in TYPE_CLASSES
     * it returns 12.
     */
    public static int getTypeCount() {
        return TYPE_CLASSES.size();
    }

    /**
     * Must be at least 1, because ChatAdapter subtracts one: type 1 maps to row view type 0 for
     * others.
     */
    public abstract int getType();

    /**
     * ChatAdapter calls this only when no recycled view exists, then passes the result to
     * bindView.
     */
    @UiThread
    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    @UiThread
    public abstract void bindView(View view);
}

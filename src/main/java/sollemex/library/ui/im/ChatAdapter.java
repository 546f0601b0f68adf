/*
 * Presents a ChatList's messages as ListView rows. Counts and items come straight from the list,
 * row ids come from each message's own id, and each message creates and fills its own row view.
 * View types are split into two halves, others' messages first and own messages second, so a
 * recycled view is only reused for a row of the same message type and side.
 */
package sollemex.library.ui.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class ChatAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ChatList chatList;

    public ChatAdapter(Context context, ChatList chatList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.chatList = chatList;
    }

    @Override
    public int getCount() {
        return chatList.getMessageCount();
    }

    @Override
    public Object getItem(int position) {
        return getChatMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the message, not its position, so a row keeps its id when older
        // messages are added at the front.
        return getChatMessage(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Own messages are shifted past all other types, so own and others' rows never share
        // recycled views. With 12 types, an own type-3 message gets view type 14.
        int viewType;
        ChatMessage chatMessage = getChatMessage(position);
        if (chatMessage.info.isSelf){
            viewType = ChatMessage.getTypeCount()+chatMessage.getType()-1;
        }else{
            viewType = chatMessage.getType()-1;
        }
        return viewType;
    }

    private ChatMessage getChatMessage(int position){
        return chatList.getMessage(position);
    }

    /**
     * This must cover every value getItemViewType returns: with 12 registered types, others' rows
     * use 0 to 11 and own rows use 12 to 23.
     */
    @Override
    public int getViewTypeCount() {
        return ChatMessage.getTypeCount()*2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = getChatMessage(position);
        // A view is created only when none is recycled. ListView recycles within a view type, so a
        // reused view came from the same message type and side, and the message's bindView can
        // fill it.
        if (convertView==null)convertView = chatMessage.createView(inflater, parent);
        chatMessage.bindView(convertView);
        return convertView;
    }
}

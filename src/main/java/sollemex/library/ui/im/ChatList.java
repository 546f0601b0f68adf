/*
 * Holds a chat's participants and messages. Participants get increasing indexes from addItemInfo,
 * and getSelfInfo returns the last one flagged as self. Messages sit in a deque in ascending id
 * order, which ChatAdapter reads by position.
 */
package sollemex.library.ui.im;

import android.util.SparseArray;

import sollemex.library.utils.ArrayDequeList;

public class ChatList {
    private final SparseArray<ChatItemInfo> infos = new SparseArray<>();
    private ArrayDequeList<ChatMessage> messages = new ArrayDequeList<>();
    /**
     * Stays 0 until a self info is added, so getSelfInfo then returns whatever info has index 0,
     * or null if there is none.
     */
    private int selfIndex;
    private long minId, maxId;
    /**
     * Indexes only grow, so an index freed by removeItemInfo is never handed out again.
     */
    private int nextIndex = 0;

    public int addItemInfo(ChatItemInfo info) {
        int index = nextIndex;
        nextIndex++;
        infos.put(index, info);
        if (info.isSelf) {
            selfIndex = index;
        }
        return index;
    }

    public void removeItemInfo(int index) {
        infos.remove(index);
    }

    public ChatItemInfo getSelfInfo() {
        return infos.get(selfIndex);
    }

    public int getMessageCount() {
        return messages.size();
    }

    public ChatMessage getMessage(int position) {
        return messages.get(position);
    }

    /**
     * Messages go only at an end. An id below every held id goes first, and one above goes last.
     * minId and maxId track that id range.
     */
    public void addMessage(ChatMessage message) {
        long msgId = message.getId();
        if (messages.isEmpty()) {
            messages.addLast(message);
            minId = msgId;
            maxId = msgId;
            return;
        }
        // An id inside the held range, including a duplicate, takes neither branch and is not
        // stored. With ids 5 to 9 held, 3 goes first, 12 goes last and 7 is left out.
        if (msgId < minId) {
            messages.addFirst(message);
            minId = msgId;
        } else if (msgId > maxId) {
            messages.addLast(message);
            maxId = msgId;
        }
    }
}

/*
 * Checks that ChatAdapter lists a ChatList's messages by ascending id and gives each kind of
 * message a view type within getViewTypeCount. It also checks that ChatView renders a text message
 * after measure and layout. Messages join the list through the sender passed to their
 * constructors, so creating them is enough to fill it.
 */
package sollemex.library.ui.im;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {

    /**
     * Returns null for name and icon, which is enough for these checks.
     */
    static class Person extends ChatItemInfo {
        Person(ChatList list, boolean isSelf) {
            super(list, isSelf);
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public Drawable getIcon() {
            return null;
        }
    }

    @Test
    public void messagesAreOrderedByIdAndViewTypesStayInRange() {
        ChatList list = new ChatList();
        Person other = new Person(list, false);
        Person self = new Person(list, true);
        new TextMessage(other, 5, 0, "你好");
        new ChatMessageType12(self, 9, 0);
        new ChatMessageType3(self, 2, 0);
        ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication(), list);
        // The info built with isSelf true becomes the list's self info.
        assertSame(self, list.getSelfInfo());
        assertEquals(3, adapter.getCount());
        // Ids were added as 5, 9, 2 and are listed as 2, 5, 9, so position 0 holds id 2 and
        // position 2 holds id 9.
        assertEquals(2L, adapter.getItemId(0));
        assertEquals(9L, adapter.getItemId(2));
        // Position 0, the self ChatMessageType3, has type 14; position 1, the incoming text, has
        // type 0; and position 2, the self ChatMessageType12, takes the last type.
        assertEquals(14, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(adapter.getViewTypeCount() - 1, adapter.getItemViewType(2));
    }

    @Test
    public void aChatViewShowsATextMessage() {
        ChatList list = new ChatList();
        new TextMessage(new Person(list, false), 1, 0, "你好");
        ChatView chat = new ChatView(RuntimeEnvironment.getApplication());
        chat.setChatAdapter(new ChatAdapter(RuntimeEnvironment.getApplication(), list));
        chat.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 480, 800);
        // After layout, the ListView is the chat view's first child, and its first row is a
        // TextView showing the text.
        assertEquals("你好", ((TextView) ((ListView) chat.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}

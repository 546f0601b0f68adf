/*
 * Builds a chat screen in code as a vertical LinearLayout with three children. A message ListView
 * takes all spare height, an input bar inflated from chat_input_view sits below it, and a hidden
 * grid sits under that, with divider drawables between them. Every constructor funnels into init,
 * and the message rows come from whatever ChatAdapter is passed to setChatAdapter.
 */
package sollemex.library.ui.im;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import sollemex.library.R;

public class ChatView extends LinearLayout{
    private ListView listView;
    private ImageButton switchInputButton;
    private ImageButton moreButton;
    private EditText inputEditText;
    private Button voiceButton;
    private ImageButton faceButton;
    private GridView faceGrid;
    private FrameLayout inputFrame;

    public ChatView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        context.obtainStyledAttributes(attrs, R.styleable.ChatView, defStyleAttr, 0);
        setOrientation(VERTICAL);
        // Dividers are drawn only between children, never above the first or below the last. They
        // show only because a drawable is set on the next line.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.chat_divider, context.getTheme()));
        //create list view
        listView = new ListView(context, null, defStyleAttr);
        // A height of 0 with weight 1 lets the list take whatever height the input bar and grid
        // leave over.
        LayoutParams listViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        listView.setLayoutParams(listViewLayoutParams);
        addView(listView);
        //create input view
        LinearLayout inputView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.chat_input_view, this, false);
        // The bar's child views are looked up before the bar is added. Because inflate was called
        // with attachToRoot false, it returned the bar's own root, which the cast above expects to
        // be a LinearLayout.
        switchInputButton = (ImageButton) inputView.findViewById(R.id.chat_switch_input_button);
        moreButton = (ImageButton) inputView.findViewById(R.id.chat_more_button);
        inputFrame = (FrameLayout) inputView.findViewById(R.id.chat_input_frame);
        faceButton = (ImageButton) inputView.findViewById(R.id.chat_face_button);
        voiceButton = (Button) inputView.findViewById(R.id.chat_voice_button);
        inputEditText = (EditText) inputView.findViewById(R.id.chat_input_edit_text);
        // Weight 0 with wrap_content keeps the bar at its own height, below the list.
        LayoutParams inputViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0f);
        inputView.setLayoutParams(inputViewLayoutParams);
        addView(inputView);
        //create face view
        faceGrid = new GridView(context, null, defStyleAttr);
        LayoutParams faceGridLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0f);
        faceGrid.setLayoutParams(faceGridLayoutParams);
        // A GONE child takes no space, and LinearLayout draws no divider for it until it becomes
        // visible.
        faceGrid.setVisibility(GONE);
        addView(faceGrid);
    }

    /**
     * The adapter goes straight to the internal list; ChatView keeps no reference of its own to
     * it.
     */
    public void setChatAdapter(ChatAdapter adapter){
        listView.setAdapter(adapter);
    }
}

/*
 * Wraps an inflated edit-text layout with a counter that shows the current length against a
 * maximum, and trims input longer than that maximum. A TextWatcher cuts the text on each change
 * and refreshes the counter afterwards. setHint and setMaxLength only store values; they take
 * effect on the next updateCount, so callers set them and then call updateCount.
 */
package sollemex.library.ui.input;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import sollemex.library.R;

public class LimitedInputView {

    private EditText editText;
    private TextView countView;
    private int maxLength;
    private Context context;
    private View rootView;
    private String hint;

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public View getRootView(){
        return rootView;
    }

    public static LimitedInputView create(Context context, ViewGroup container){
        // With a non-null container, inflate attaches the layout to the container and returns the
        // container, not the layout's root; the constructor's findViewById calls still find the
        // views inside it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, container);
        return new LimitedInputView(context, rootView);
    }

    public LimitedInputView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        editText = (EditText) rootView.findViewById(R.id.input_edit_text);
        countView = (TextView) rootView.findViewById(R.id.text_num_text_view);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = editText.getText();
                int len = editable.length();
                // A maxLength of 0 or less sets no limit.
                if (maxLength > 0 && len > maxLength) {
                    // The cursor is saved first because setText below replaces both the text and
                    // its selection.
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String text = editable.toString();
                    // Example: with maxLength 10, a paste makes 14 characters with the cursor at
                    // 14. The text is cut to 10 characters and the cursor is clamped to 10.
                    String newText = text.substring(0, maxLength);
                    // This fires the watcher again from inside itself; that second pass sees a
                    // length equal to maxLength and does nothing.
                    editText.setText(newText);
                    editable = editText.getText();
                    int newLen = editable.length();
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs after a trim, so the counter always shows the length after any
                // cutting.
                updateCount();
            }
        });
    }

    public void updateCount(){
        // The stored hint is applied here, not in setHint.
        editText.setHint(hint);
        if (maxLength > 0) {
            int len = editText.getText().length();
            countView.setText(String.valueOf(len) + "/" + String.valueOf(maxLength));
        }else{
            // With no limit the counter is hidden, and nothing here makes it visible again if a
            // limit is set later.
            countView.setVisibility(View.GONE);
        }
    }

    public String getText(){
        return editText.getText().toString();
    }
}

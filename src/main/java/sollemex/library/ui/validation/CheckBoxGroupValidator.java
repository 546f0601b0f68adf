/*
 * Validates a group of check boxes as one field whose value is the comma-joined values of the
 * checked boxes. addCheckBox tags each box with its position and value, and makes this validator
 * the box's change listener. Every toggle rebuilds the value through getValue and runs the rules
 * on it. When the result is REFUSED, the toggled box is set back to its previous state. Both
 * getValue and onCheckedChanged borrow the host's single shared builder and hand it back in
 * finally, one after the other.
 */
package sollemex.library.ui.validation;

import android.util.SparseArray;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sollemex.library.R;

public class CheckBoxGroupValidator extends Validator implements CompoundButton.OnCheckedChangeListener {
    /**
     * Keyed by insertion order 0, 1, 2 and so on, so get(i) in getValue walks the boxes in the
     * order they were added.
     */
    private SparseArray<CheckBox> checkBoxes;

    public CheckBoxGroupValidator(int capacity, FormValidator host) {
        super(host);
        checkBoxes = new SparseArray<>(capacity);
    }

    public CheckBoxGroupValidator addCheckBox(CheckBox checkBox, String value) {
        // The next free key, since keys are appended densely from 0.
        int index = checkBoxes.size();
        checkBox.setTag(R.id.tag_checkbox_group_index, index);
        checkBox.setTag(R.id.tag_checkbox_group_value, value);
        checkBox.setOnCheckedChangeListener(this);
        checkBoxes.append(index, checkBox);
        return this;
    }

    /**
     * Returns the values of all checked boxes, separated by commas.
     */
    @Override
    public String getValue() {
        StringBuilder builder = host.obtainBuilder();
        try {
            CheckBox checkBox;
            for (int i = 0; i < checkBoxes.size(); i++) {
                checkBox = checkBoxes.get(i);
                if (checkBox.isChecked()) {
                    // The separator goes only between entries: checking the boxes valued "a" and
                    // "c" out of a, b, c gives "a,c".
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(checkBox.getTag(R.id.tag_checkbox_group_value));
                }
            }
            return builder.toString();
        } finally {
            host.releaseBuilder(builder);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // getValue runs before obtainBuilder because it borrows and releases the same shared
        // builder itself.
        String value = getValue();
        StringBuilder builder = host.obtainBuilder();
        try {
            LzxValidateResult result = validate(value, builder);
            if (result.refused()) {
                // Reverting the box from inside this listener does not fire it again, since
                // CompoundButton skips its listener while it is still broadcasting.
                compoundButton.setChecked(!checked);
            }
        } finally {
            host.releaseBuilder(builder);
        }
    }

    /**
     * ListSizeRule counts the checked boxes by splitting the comma-joined value. With none checked
     * the value is empty, so only a required rule runs.
     */
    public void addListSizeRule(int minLength, int maxLength, String message) {
        addRule(new ListSizeRule(minLength, maxLength, message));
    }
}

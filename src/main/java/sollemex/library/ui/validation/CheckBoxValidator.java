/*
 * Validates a single check box as the text CHECKED_TEXT or UNCHECKED_TEXT, running the rules on
 * each toggle through its change listener. Beyond what Validator.validate records, the result is
 * not acted on, so a refused toggle stays as the user left it.
 */
package sollemex.library.ui.validation;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckBoxValidator extends Validator implements CompoundButton.OnCheckedChangeListener {
    /**
     * These are static and not final, so changing either text changes the value of every
     * CheckBoxValidator.
     */
    public static String CHECKED_TEXT = "on";
    public static String UNCHECKED_TEXT = "off";
    private CheckBox checkBox;

    public CheckBoxValidator(CheckBox checkBox, FormValidator host) {
        super(host);
        this.checkBox = checkBox;
        checkBox.setOnCheckedChangeListener(this);

    }

    @Override
    public String getValue() {
        return checkBox.isChecked() ? CHECKED_TEXT : UNCHECKED_TEXT;
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        StringBuilder builder = host.obtainBuilder();
        try {
            // Uses the new state passed by the listener, which matches what getValue now returns.
            String value = checked ? CHECKED_TEXT : UNCHECKED_TEXT;
            validate(value, builder);
        } finally {
            host.releaseBuilder(builder);
        }
    }
}

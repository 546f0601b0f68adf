/*
 * Validates an EditText as the user types by adding itself as the last InputFilter on the field.
 * For each edit, filter builds the text that would result and validates it. When the result is
 * REFUSED, the inserted characters are dropped. Other results let the edit through, while
 * Validator.validate still records them for the form state.
 */
package sollemex.library.ui.validation;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class EditTextValidator extends Validator implements InputFilter {
    private EditText editText;

    public EditTextValidator(EditText editText, FormValidator host) {
        super(host);
        this.editText = editText;
        // Earlier filters are kept and this one is appended, so filters set before it run first.
        InputFilter[] filters = editText.getFilters();
        if (filters == null) {
            editText.setFilters(new InputFilter[]{this});
        } else {
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[filters.length] = this;
            editText.setFilters(newFilters);
        }
    }

    @Override
    public String getValue() {
        return editText.getText().toString();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Build the text as it would be after this edit and reject the edit if it is refused
        final String newString = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        StringBuilder builder = host.obtainBuilder();
        LzxValidateResult result;
        try {
            result = validate(newString, builder);
        } finally {
            host.releaseBuilder(builder);
        }
        // Returning "" replaces the inserted range with nothing, which rejects it. With a max
        // length of 5 on "abcde", typing "f" builds "abcdef", which is refused and leaves "abcde".
        return result.refused() ? "" : source;
    }
}

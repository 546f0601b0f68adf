/*
 * Rule that refuses values longer than maxLength. A refusal makes EditTextValidator drop the edit
 * and FieldValidator keep the old value.
 */
package sollemex.library.ui.validation;

public class MaxLengthRule extends Rule {
    private final int maxLength;

    public MaxLengthRule(int maxLength, String message) {
        super(message);
        this.maxLength = maxLength;
    }

    @Override
    public LzxValidateResult validate(String value, StringBuilder builder) {
        LzxValidateResult result;
        // Length is measured after Validator.validate trims, so "abcde " passes a limit of 5.
        if (value.length() > maxLength) {
            builder.append(message);
            result = LzxValidateResult.REFUSED;
        } else {
            result = LzxValidateResult.VALID;
        }
        return result;
    }
}

/*
 * Rule that flags a non-empty value shorter than minLength as RUNTIME, a soft failure that leaves
 * the form's view enabled.
 */
package sollemex.library.ui.validation;

public class MinLengthRule extends Rule {
    private final int minLength;

    public MinLengthRule(int minLength, String message) {
        super(message);
        this.minLength = minLength;
    }

    @Override
    public LzxValidateResult validate(String value, StringBuilder builder) {
        LzxValidateResult result;
        // Empty values pass here and are left to RequiredRule.
        if (value.length() == 0) {
            result = LzxValidateResult.VALID;
        } else if (value.length() < minLength) {
            builder.append(message);
            result = LzxValidateResult.RUNTIME;
        } else {
            result = LzxValidateResult.VALID;
        }
        return result;
    }
}

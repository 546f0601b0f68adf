/*
 * Rule that marks an empty value INVALID, which disables the form's view. Validator.validate trims
 * first, so a value of only spaces also fails.
 */
package sollemex.library.ui.validation;

public class RequiredRule extends Rule {
    public RequiredRule(String message) {
        super(message);
    }

    @Override
    public LzxValidateResult validate(String value, StringBuilder builder) {
        LzxValidateResult result;
        if (value.isEmpty()) {
            builder.append(message);
            result = LzxValidateResult.INVALID;
        } else {
            result = LzxValidateResult.VALID;
        }
        return result;
    }
}

/*
 * Rule that accepts only a value exactly equal to the expected string, case included. Otherwise it
 * appends its message and yields INVALID, which disables the form's view.
 */
package sollemex.library.ui.validation;

public class EqualsRule extends Rule {
    private String expected;

    public EqualsRule(String expected, String message) {
        super(message);
        this.expected = expected;
    }

    @Override
    public LzxValidateResult validate(String value, StringBuilder builder) {
        LzxValidateResult result;
        if (!value.equals(expected)) {
            builder.append(message);
            result = LzxValidateResult.INVALID;
        } else {
            result = LzxValidateResult.VALID;
        }
        return result;
    }
}

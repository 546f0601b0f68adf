/*
 * Rule that requires the value to equal another validator's current value, as for a repeated
 * password. On a mismatch it appends its message and yields RUNTIME.
 */
package sollemex.library.ui.validation;

public class MatchRule extends Rule {
    private final Validator other;

    public MatchRule(Validator other, String message) {
        super(message);
        this.other = other;
    }

    @Override
    public LzxValidateResult validate(String value, StringBuilder builder) {
        LzxValidateResult result;
        // The other value is read fresh each time, so an edit to the other field is reflected only
        // when this rule runs again.
        if (!value.equals(other.getValue())) {
            builder.append(message);
            result = LzxValidateResult.RUNTIME;
        } else {
            result = LzxValidateResult.VALID;
        }
        return result;
    }
}

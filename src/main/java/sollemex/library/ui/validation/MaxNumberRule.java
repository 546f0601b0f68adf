/*
 * Rule that parses the value as the bound's own Number class and compares it with the bound. A
 * value above the bound yields RUNTIME, and one that fails to parse yields REFUSED.
 */
package sollemex.library.ui.validation;

public class MaxNumberRule<T extends Number> extends Rule {
    private T bound;

    public MaxNumberRule(T max, String message) {
        super(message);
        this.bound = max;
    }

    @Override
    public LzxValidateResult validate(String value, StringBuilder builder) {
        LzxValidateResult result;
        try {
            // Parse the value with the bound's own number type
            Number number = bound.getClass().getConstructor(String.class).newInstance(value);
            // With an Integer bound of 10, "12" gives RUNTIME and "10" gives VALID.
            if (((Comparable) number).compareTo(bound) > 0) {
                builder.append(message);
                result = LzxValidateResult.RUNTIME;
            } else {
                result = LzxValidateResult.VALID;
            }
        } catch (Exception e) {
            builder.append(message);
            result = LzxValidateResult.REFUSED;
        }
        return result;
    }
}

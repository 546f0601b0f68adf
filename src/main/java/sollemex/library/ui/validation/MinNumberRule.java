/*
 * Rule that parses the value as the bound's own Number class and compares it with the bound. A
 * value below the bound yields RUNTIME, and one that fails to parse yields REFUSED.
 */
package sollemex.library.ui.validation;

public class MinNumberRule<T extends Number> extends Rule {
    private final T bound;

    public MinNumberRule(T min, String message) {
        super(message);
        this.bound = min;
    }

    @Override
    public LzxValidateResult validate(String value, StringBuilder builder) {
        LzxValidateResult result;
        try {
            // Parse the value with the bound's own number type
            Number number = bound.getClass().getConstructor(String.class).newInstance(value);
            // With a Double bound of 1.5, "1.0" gives RUNTIME, while "2" parses to 2.0 and gives
            // VALID.
            if (((Comparable) number).compareTo(bound) < 0) {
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

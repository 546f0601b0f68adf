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
            if (((Comparable) number).compareTo(bound) < 0) {
                // No message is appended here, unlike the max rule.
                result = LzxValidateResult.RUNTIME;
            } else {
                result = LzxValidateResult.VALID;
            }
        } catch (Exception e) {
            result = LzxValidateResult.REFUSED;
        }
        return result;
    }
}

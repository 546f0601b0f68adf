package sollemex.library.ui.validation;

public class ListSizeRule extends Rule {
    private int min, max;

    public ListSizeRule(int min, int max, String message) {
        super(message);
        this.min = min;
        this.max = max;
    }

    @Override
    public LzxValidateResult validate(String value, StringBuilder builder) {
        // split drops trailing empty items: "a,b" gives 2 and "a,b," also gives 2.
        String[] items = value.split(",");
        LzxValidateResult result;
        if (items.length < min || items.length > max) {
            builder.append(message);
            // Out-of-range sizes are RUNTIME, so the change is not reverted.
            result = LzxValidateResult.RUNTIME;
        } else {
            result = LzxValidateResult.VALID;
        }
        return result;
    }
}

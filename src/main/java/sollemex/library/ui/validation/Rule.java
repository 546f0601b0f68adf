/*
 * Base of all rules: validate judges a value and, on failure, appends message to the given
 * builder.
 */
package sollemex.library.ui.validation;

public abstract class Rule {
    protected final String message;

    public Rule(String message) {
        this.message = message;
    }

    public abstract LzxValidateResult validate(String value, StringBuilder builder);
}

/*
 * A validation rule that passes only when the whole value matches a regular expression; otherwise
 * it appends its message to the builder and reports RUNTIME.
 */
package sollemex.library.ui.validation;

import java.util.regex.Pattern;

public class PatternRule extends Rule {
    private final Pattern pattern;

    public PatternRule(String pattern, String message) {
        super(message);
        // The pattern is compiled once here, so an invalid pattern fails when the rule is built
        // and not during validation.
        this.pattern = Pattern.compile(pattern);
    }

    @Override
    public LzxValidateResult validate(String value, StringBuilder builder) {
        LzxValidateResult result;
        // RUNTIME, like the other rules a value still being typed can fail.
        if (!pattern.matcher(value).matches()) {
            builder.append(message);
            result = LzxValidateResult.RUNTIME;
        } else {
            result = LzxValidateResult.VALID;
        }
        return result;
    }
}

/*
 * Base for validators that read a value from some source and check it against an ordered list of
 * rules. validate trims the value and picks the worst rule result. It records any result other
 * than REFUSED as lastResult, and tells the host form to recompute its state when that recorded
 * result changes. Subclasses supply getValue and call validate with a builder borrowed from the
 * host; the add methods append rules.
 */
package sollemex.library.ui.validation;

import java.util.ArrayList;
import java.util.List;

public abstract class Validator {
    protected FormValidator host;
    private List<Rule> rules;
    /**
     * Starts as VALID so a validator that has not run yet does not hold the form back.
     */
    private LzxValidateResult lastResult = LzxValidateResult.VALID;

    public Validator(FormValidator host) {
        this.rules = new ArrayList<>();
        this.host = host;
    }

    public LzxValidateResult getLastResult() {
        return lastResult;
    }

    public LzxValidateResult validate(String value, StringBuilder builder) {
        value = value.trim();
        LzxValidateResult result = LzxValidateResult.VALID;
        if (value.isEmpty()) {
            // An empty value is only checked by the first required rule
            for (Rule rule : rules) {
                if (rule instanceof RequiredRule) {
                    result = rule.validate(value, builder);
                    break;
                }
            }
        } else {
            // Every rule runs, so the messages of all failing rules collect in the builder. For
            // example, rule results VALID, RUNTIME and REFUSED yield REFUSED.
            for (int i = 0; i < rules.size(); i++) {
                LzxValidateResult validateResult = rules.get(i).validate(value, builder);
                if (validateResult.ordinal() > result.ordinal()) {
                    result = validateResult;
                }
            }
        }
        // REFUSED is not recorded, so lastResult and the form state keep the previous result.
        if (result != LzxValidateResult.REFUSED && lastResult != result) {
            lastResult = result;
            host.updateState();
        }
        return result;
    }

    public abstract String getValue();

    public void addRule(Rule rule) {
        rules.add(rule);
    }

    public void addRequired(String message) {
        addRule(new RequiredRule(message));
    }

    public void addMaxLength(int length, String message) {
        addRule(new MaxLengthRule(length, message));
    }

    public void addMinLength(int length, String message) {
        addRule(new MinLengthRule(length, message));
    }

    /**
     * Built as a raw rule type; the bound's class also decides how values are parsed.
     */
    public <T extends Number> void addMaxNumber(T max, String message) {
        addRule(new MaxNumberRule(max, message));
    }

    public <T extends Number> void addMinNumber(T min, String message) {
        addRule(new MinNumberRule(min, message));
    }

    public void addPattern(String pattern, String message) {
        addRule(new PatternRule(pattern, message));
    }

    public void addMatch(Validator other, String message) {
        addRule(new MatchRule(other, message));
    }

    public void addEquals(String value, String message) {
        addRule(new EqualsRule(value, message));
    }
}

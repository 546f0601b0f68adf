/*
 * Validates a value before writing it into a named field of a plain object, reading and writing
 * the field through reflection on every call. validateAndSet runs the rules on the new value and
 * stores it unless the result is REFUSED, in which case the field keeps its old value. getValue
 * renders the field with toString, and a null field as "".
 */
package sollemex.library.ui.validation;

import java.lang.reflect.Field;

public class FieldValidator extends Validator {
    private Object target;
    private String fieldName;

    public FieldValidator(Object target, String fieldName, FormValidator host) {
        super(host);
        this.target = target;
        this.fieldName = fieldName;
    }

    public String validateAndSet(String value) {
        StringBuilder builder = host.obtainBuilder();
        try {
            // Read before validating so it can be returned unchanged on REFUSED.
            String oldValue = getValue();
            LzxValidateResult result = validate(value, builder);
            if (result.refused()) return oldValue;
            // RUNTIME and INVALID results are still written; only REFUSED blocks the write.
            setFieldValue(value);
            return value;
        } finally {
            host.releaseBuilder(builder);
        }
    }

    @Override
    public String getValue() {
        try {
            // getDeclaredField finds only fields declared on the target's own class, not inherited
            // ones. setAccessible lets private fields be read.
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(target);
            return value == null ? "" : value.toString();
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        }
    }

    private void setFieldValue(String value) {
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            // The field's type must accept a String, or set throws IllegalArgumentException, which
            // is rethrown unchecked below.
            field.set(target, value);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        }
    }
}

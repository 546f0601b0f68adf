/*
 * Owns a form's validators and combines their results into one form state. The add methods create
 * each validator bound to this form. Validators call updateState whenever their recorded result
 * changes. updateState takes the worst result across all validators and, on a change, enables or
 * disables the optional view and notifies the optional StateListener. validateAndShow, validate
 * and validateAndCollect re-run validators on their current values. A single StringBuilder is lent
 * out through obtainBuilder and releaseBuilder, so only one borrower can hold it at a time.
 */
package sollemex.library.ui.validation;

import android.content.Context;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

@UiThread
public class FormValidator {
    public interface StateListener {
        void onStateChanged(LzxValidateResult result);
    }

    private Context context;
    private View view;
    private StateListener stateListener;
    private List<Validator> validators;
    /**
     * Null until the first updateState, so that first call always counts as a change and reaches
     * the view and listener.
     */
    private LzxValidateResult result;
    private StringBuilder builder;

    public FormValidator(Context context) {
        validators = new ArrayList<>();
        builder = new StringBuilder();
        this.context = context;
    }

    public FormValidator(Context context, View view) {
        validators = new ArrayList<>();
        builder = new StringBuilder();
        this.context = context;
        this.view = view;
    }

    public FormValidator(Context context, StateListener listener) {
        validators = new ArrayList<>();
        builder = new StringBuilder();
        this.context = context;
        this.stateListener = listener;
    }

    public boolean isValid() {
        return validateAndShow().valid();
    }

    /**
     * Validates each validator in turn and shows the messages of the first one that is not valid.
     */
    public LzxValidateResult validateAndShow() {
        // Uses a fresh builder of its own rather than the shared one.
        StringBuilder sb = new StringBuilder();
        Validator validator;
        for (int i = 0; i < validators.size(); i++) {
            sb.setLength(0);
            validator = validators.get(i);
            // RUNTIME counts as a failure here, so a too-short entry produces a toast even though
            // it leaves the view enabled. Validators after the first failing one are not run
            // again, and updateState below uses their earlier results.
            if (validator.validate(validator.getValue(), sb) != LzxValidateResult.VALID) {
                // The toast shows the messages of every failing rule of that validator, run
                // together, as Validator.validate appends them in turn.
                Toast.makeText(context, sb.toString(), Toast.LENGTH_SHORT).show();
                break;
            }
        }
        updateState();
        return result;
    }

    public LzxValidateResult validate() {
        return validateAndCollect(null);
    }

    public LzxValidateResult validateAndCollect(List<String> list) {
        Validator validator;
        String value;
        for (int i = 0; i < validators.size(); i++) {
            validator = validators.get(i);
            value = validator.getValue();
            StringBuilder sb = obtainBuilder();
            try {
                validator.validate(value, sb);
                // Adds one entry per validator that produced messages, holding all of its messages
                // run together.
                if (list != null && sb.length() > 0) {
                    list.add(sb.toString());
                }
            } finally {
                releaseBuilder(sb);
            }
        }
        updateState();
        return result;
    }

    public void updateState() {
        Validator validator;
        LzxValidateResult newState = LzxValidateResult.VALID;
        for (int j = 0; j < validators.size(); j++) {
            validator = validators.get(j);
            // Ordinals rise from VALID to REFUSED, so this keeps the worst result. For example,
            // results VALID, RUNTIME and INVALID give INVALID. lastResult is never REFUSED, so the
            // combined state tops out at INVALID.
            newState = validator.getLastResult().ordinal() > newState.ordinal() ? validator.getLastResult() : newState;
        }
        // The view and listener are touched only when the combined state changes.
        if (result != newState) {
            result = newState;
            if (view != null) {
                newState.setViewEnabled(view);
            }
            if (stateListener != null) {
                stateListener.onStateChanged(newState);
            }
        }
    }

    public EditTextValidator addEditTextValidator(EditText editText) {
        EditTextValidator validator = new EditTextValidator(editText, this);
        validators.add(validator);
        return validator;
    }

    public CheckBoxValidator addCheckBoxValidator(CheckBox checkBox) {
        CheckBoxValidator validator = new CheckBoxValidator(checkBox, this);
        validators.add(validator);
        return validator;
    }

    public CheckBoxGroupValidator addCheckBoxGroupValidator(int capacity) {
        CheckBoxGroupValidator validator = new CheckBoxGroupValidator(capacity, this);
        validators.add(validator);
        return validator;
    }

    public FieldValidator addFieldValidator(Object obj, String fieldName) {
        FieldValidator validator = new FieldValidator(obj, fieldName, this);
        validators.add(validator);
        return validator;
    }

    public StateListener getListener() {
        return stateListener;
    }

    public void setListener(StateListener listener) {
        this.stateListener = listener;
    }

    // Hands out the single shared builder; it is null until released again
    protected StringBuilder obtainBuilder() {
        // The field is cleared here, so a second obtain before a release gets null.
        StringBuilder out = builder;
        builder = null;
        return out;
    }

    protected void releaseBuilder(StringBuilder sb) {
        if (sb != null) {
            // Cleared on return so the next borrower starts empty.
            sb.setLength(0);
            builder = sb;
        }
    }
}

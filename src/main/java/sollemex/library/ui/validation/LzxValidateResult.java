/*
 * Validation outcomes in rising order of severity. Callers compare ordinals to pick the worst
 * result.
 */
package sollemex.library.ui.validation;

import android.view.View;

public enum LzxValidateResult {
    VALID, RUNTIME, INVALID, REFUSED;

    public void setViewEnabled(View view) {
        // Only INVALID and REFUSED disable the view; RUNTIME and VALID leave it enabled.
        if (ordinal() > RUNTIME.ordinal()) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    public boolean valid() {
        return this == VALID;
    }

    public boolean refused() {
        return this == REFUSED;
    }

    public boolean invalid() {
        return this == INVALID;
    }

    public boolean runtime() {
        return this == RUNTIME;
    }
}

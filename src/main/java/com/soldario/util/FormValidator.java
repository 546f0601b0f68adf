/*
 * Chains form checks, each returning this. The first check that fails shows its message as a toast
 * and sets valid to false, and every later check is skipped. So a form shows at most one message,
 * and isValid reports the outcome.
 */
package com.soldario.util;

import android.text.TextUtils;
import android.widget.Toast;

import sollemex.library.utils.AppContext;

public class FormValidator {

    private boolean valid = true;

    /**
     * Matches exactly 17 digits whose sixth and seventh digits are 19 or 20.
     */
    public static final String ID_CARD_REGEX = "^[0-9]\\d{4}((19)|(20))[0-9]\\d{9}$";

    public FormValidator checkNotEmpty(String text, String msg) {
        if (valid && TextUtils.isEmpty(text)) {
            showToast(msg); valid = false;
        }
        return this;
    }

    public FormValidator checkMatches(String text, String regex, String msg) {
        // text must not be null while valid is still true, because matches is called on it.
        if (valid && !text.matches(regex)) {
            showToast(msg); valid = false;
        }
        return this;
    }

    public FormValidator checkCondition(boolean cond, String msg) {
        if (valid && !cond) {
            showToast(msg); valid = false;
        }
        return this;
    }

    public boolean isValid() {
        return valid;
    }

    private void showToast(String msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}

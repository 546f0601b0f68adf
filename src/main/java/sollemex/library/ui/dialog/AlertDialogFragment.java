/*
 * Shows an AlertDialog built from a Builder that onCreateDialog reads back from the saved-state
 * bundle. When there is no saved state, or no builder stored under the key, it falls back to the
 * plain DialogFragment dialog.
 */
package sollemex.library.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class AlertDialogFragment extends DialogFragment {
    private static final String SAVED_BUILDER_KEY = "2wzone:savedBuilder";
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null bundle skips the lookup entirely, so a first-time creation always reaches the
        // superclass branch below.
        Builder builder = savedInstanceState != null ? (Builder) savedInstanceState.getParcelable(SAVED_BUILDER_KEY) : null;
        return builder != null ? builder.build(getActivity()) : super.onCreateDialog(savedInstanceState);
    }

    public static class Builder{
        String title;

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public AlertDialog build(Context context){
            AlertDialog.Builder builder= new AlertDialog.Builder(context);
            // Only a non-null title is applied, so a builder with no title gives an untitled
            // dialog.
            if (title!=null){
                builder.setTitle(title);
            }
            return builder.create();
        }
    }
}

/*
 * Base class for fragments hosted by PopupActivity. In onCreate it hands the host's back and right
 * buttons to setup hooks that subclasses can override, and by default it leaves back presses to
 * the host.
 */
package sollemex.library.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ImageButton;

public abstract class PopupFragment extends Fragment implements BackPressHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the host is a PopupActivity; its setContentView has already run, so both
        // buttons exist.
        setupBackButton(getPopupActivity().getBackButton());
        setupRightButton(getPopupActivity().getRightButton());
    }

    protected void setupBackButton(ImageButton backButton) {
    }

    protected void setupRightButton(Button rightButton) {
    }

    public PopupActivity getPopupActivity() {
        return (getActivity() instanceof PopupActivity) ? (PopupActivity) getActivity() : null;
    }

    public void setTitleText(String titleText) {
        PopupActivity popupActivity = getPopupActivity();
        if (popupActivity != null) popupActivity.setTitleText(titleText);
    }

    @Override
    public boolean handleBackPress() {
        // Returning false makes PopupActivity fall back to its default back handling, which
        // finishes it.
        return false;
    }
}

/*
 * Hosts a list from ListFragment inside a PopupActivity, whose title, right button and back button
 * the fragment sets up. onCreate hands the activity's buttons to the initButton and
 * initImageButton hooks. It reads them from getPopupActivity without a null check, so the host
 * must be a PopupActivity. onCreateView sets the title before the list view is built and page 1 is
 * requested.
 */
package sollemex.library.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import sollemex.library.ui.view.PullDownView;

public abstract class ListPopupFragment<T> extends ListFragment<T>
        implements AdapterView.OnItemClickListener, BackPressHandler, PullDownView.OnPullDownListener {

    protected final String title;

    public ListPopupFragment(String title, boolean hasFooter, boolean pagingEnabled) {
        super(hasFooter, pagingEnabled);
        this.title = title;
    }

    protected void initImageButton(ImageButton backButton) {}
    protected void initButton(Button button) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initButton(getPopupActivity().getRightButton());
        initImageButton(getPopupActivity().getBackButton());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(this.title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public PopupActivity getPopupActivity() {
        // Returns null when the fragment is detached or hosted by any other activity.
        return getActivity() instanceof PopupActivity ? (PopupActivity)getActivity() : null;
    }

    public void setTitle(String title) {
        PopupActivity popupActivity = getPopupActivity();
        if (popupActivity != null) {
            popupActivity.setTitleText(title);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Returns false for every back press; a subclass can override this to handle it.
        return false;
    }
}

/*
 * Hosts one fragment inside a layout with a title bar, a back button and an optional right button.
 * The fragment's class name comes from the launch intent. onCreate first copies any saved state
 * back into the intent, then sets up the bar, builds the fragment by reflection and puts it in the
 * content area. Back presses reach that fragment's handleBackPress before the default handling.
 * onSaveInstanceState copies the intent extras into the saved bundle, so a recreated instance
 * rebuilds from the same arguments. The static start helpers wrap a caller's Bundle into the
 * launch intent.
 */
package sollemex.library.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import sollemex.library.R;

public class PopupActivity extends BaseActivity {

    /**
     * When this extra is absent or empty, the right button stays invisible.
     */
    public static final String RIGHT_BUTTON_TEXT_EXTRA = "popup.rightButtonText";
    /**
     * Fully qualified class name; the class needs an accessible no-argument constructor, must
     * implement BackPressHandler, and must extend the support Fragment because of the cast in
     * onCreate.
     */
    public static final String FRAGMENT_EXTRA = "popup.fragment";

    /**
     * 结果:右侧按钮被按下。
     * 默认右侧按钮隐藏。当传入右侧按钮文字时显示。当右侧按钮被按下时回传该结果
     */
    public static final int RESULT_RIGHT_BUTTON = 1001;

    /**
     * Set once in onCreate and read by onBackPressed, toString and ActivityStack's fragment
     * matching.
     */
    protected BackPressHandler fragment;
    protected ImageButton backButton;
    protected TextView titleView;
    protected Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Putting the saved bundle back into the intent means every later getIntent read, here and
        // in the hosted fragment, sees the arguments stored by onSaveInstanceState.
        if (savedInstanceState != null) {
            getIntent().putExtras(savedInstanceState);
        }
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_popup);

        titleView = (TextView) findViewById(R.id.title_tv);
        backButton = (ImageButton) findViewById(R.id.back_but);
        rightButton = (Button) findViewById(R.id.right_but);

        Intent intent = getIntent();
        String rightButtonText = intent.getStringExtra(RIGHT_BUTTON_TEXT_EXTRA);

        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (rightButtonText == null || "".equals(rightButtonText)) {
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            rightButton.setText(rightButtonText);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's onActivityResult receives RESULT_RIGHT_BUTTON with no data
                    // intent.
                    setResult(RESULT_RIGHT_BUTTON);
                    finish();
                }
            });
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going through onBackPressed gives the fragment the same chance to consume the
                // click as a hardware back press.
                PopupActivity.this.onBackPressed();
            }
        });

        // replace swaps out whatever fragment already sits in content_rl, including one the
        // fragment manager restored during super.onCreate.
        this.fragment = createFragment();
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_rl, (Fragment) fragment);
            transaction.commit();
        }
    }

    public BackPressHandler getFragment() {
        return fragment;
    }

    /**
     * A missing extra makes Class.forName fail on null. An unknown class, or one without an
     * accessible no-argument constructor, surfaces as a RuntimeException. A class that is not a
     * BackPressHandler fails the cast with ClassCastException.
     */
    private BackPressHandler createFragment() {
        Intent intent = getIntent();
        String fragmentClassName = intent.getStringExtra(FRAGMENT_EXTRA);
        try {
            Class<?> aClass = Class.forName(fragmentClassName);
            return (BackPressHandler) aClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each call resets the shared resource configuration to defaults, so settings such as the
     * user's font scale do not affect this screen's resources.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public String toString() {
        if (fragment == null) {
            return super.toString();
        } else {
            // Produces, for example, "PopupActivity:WebViewFragment$" followed by the fragment's
            // hash code.
            return "PopupActivity:" + fragment.getClass().getSimpleName() + "$" + fragment.hashCode();
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment returns true the activity stays open; otherwise the default behaviour
        // finishes it.
        if (fragment.handleBackPress()) return;
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Together with the restore step in onCreate, this keeps all launch arguments across
        // process death and recreation.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            outState.putAll(extras);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * arguments must contain FRAGMENT_EXTRA; the hosted fragment reads its other settings from the
     * same extras through getActivity().getIntent().
     */
    public static void start(Context context, Bundle arguments) {
        Intent intent = new Intent(context, PopupActivity.class);
        intent.putExtras(arguments);
        context.startActivity(intent);
    }

    /**
     * The result code is RESULT_RIGHT_BUTTON or whatever the hosted fragment sets before
     * finishing.
     */
    public static void startForResult(Activity activity, Bundle arguments, int requestCode) {
        Intent intent = new Intent(activity, PopupActivity.class);
        intent.putExtras(arguments);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Launching through the fragment delivers the result to that fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, Bundle arguments, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PopupActivity.class);
        intent.putExtras(arguments);
        fragment.startActivityForResult(intent, requestCode);
    }
}

/*
 * Hosts one fragment chosen by the integer "tag" extra: 1 shows the message fragment and 2 the
 * person-center fragment. start and startForResult are the entry points that put this extra.
 * onCreate lays the window under a translucent status bar, sizes a placeholder view to the system
 * status-bar height, then swaps the fragment in. Activity results are forwarded to that fragment.
 */
package com.soldario.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldario.fragment.MsgFragment;
import com.soldario.fragment.PersonCenterFragment;

public class SingleFragmentActivity extends AppCompatActivity {

    public static final int TAG_MSG = 1;// 消息
    public static final int TAG_PERSON_CENTER = 2;// 个人中心
    private int tag;
    private View statusBarView; // 状态栏
    private Fragment currentFragment; // 当前显示的fragment（用于activity回调）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent flag is added before super.onCreate, so content draws beneath the status
        // bar and the statusBar view takes up that space.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_person_center);

        statusBarView = findViewById(R.id.statusBar);

        // Looks up the platform's status_bar_height dimension by name. When it is not found the id
        // is 0, and the placeholder collapses to zero height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            statusBarView.getLayoutParams().height = statusBarHeight;
        } else {
            statusBarView.getLayoutParams().height = 0;
        }

        // Defaults to 0 when the extra is absent; 0 matches neither case, so no fragment is added.
        tag = getIntent().getIntExtra("tag", 0);
        switch (tag) {
            case TAG_MSG:// 消息
                switchFragment(new MsgFragment());
                break;
            case TAG_PERSON_CENTER:// 个人中心
                switchFragment(new PersonCenterFragment());
                break;
        }
    }

    public static final void start(Context context, int tag) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
    }

    public static final void startForResult(Activity activity, int tag, int requestCode) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra("tag", tag);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 切换到某个fragment作为activity的body
     *
     * @param fragment 目标fragment
     */
    private void switchFragment(Fragment fragment) {
        // The fragment is kept so onActivityResult can forward results to it.
        currentFragment = fragment;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content, fragment);
        // commitAllowingStateLoss lets the replace run even after state has been saved, but that
        // change may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The support library routes results that a fragment requested itself; every result also
        // goes to the hosted fragment, not only those it requested.
        super.onActivityResult(requestCode, resultCode, data);
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    public int getTag() {
        return tag;
    }

    public View getStatusBarView() {
        return statusBarView;
    }
}

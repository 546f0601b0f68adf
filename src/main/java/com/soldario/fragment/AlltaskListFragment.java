/*
 * Hosts either the accepted-task view (AccepTaskFragment) or the launched-task view
 * (LaunchTaskFragment) in R.id.content, switched by one image that works as a two-half toggle. A
 * tap on the left half selects the accept tab and a tap on the right half selects the launch tab;
 * a touch that moves 6 px or more on either axis is ignored. The fragment's arguments can choose
 * the first tab and a child tab that is passed on to LaunchTaskFragment. currentTab keeps a
 * repeated selection from rebuilding the child fragment.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldario.app.R;

public class AlltaskListFragment extends Fragment {

    private Fragment currentFragment = null;
    private ImageView changeTaskView;
    /**
     * Starts at -1 so the first selection always builds and shows a child fragment.
     */
    private int currentTab = -1;

    public static final int TAB_ACCEPT = 1;
    public static final int TAB_LAUNCH = 2;

    public static final String TAB_KEY = "tab";
    public static final String CHILD_TAB_KEY = "child_tab";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alltask_list, container, false);

        changeTaskView = (ImageView) root.findViewById(R.id.changeTaskIV);
        changeTaskView.setOnTouchListener(new View.OnTouchListener() {
            // The down position is kept on the listener object between ACTION_DOWN and ACTION_UP.
            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a near-stationary touch counts as a tap: both axes must move less
                        // than 6 px.
                        if (Math.abs(downX - event.getX()) < 6
                                && Math.abs(downY - event.getY()) < 6) {
                            // Compares the down point with half the view's width; with width 200,
                            // downX 80 selects accept and downX 150 selects launch.
                            if (downX <= (changeTaskView.getRight() - changeTaskView.getLeft() ) / 2) {
                                selectTab(TAB_ACCEPT);
                            }
                            if (downX > (changeTaskView.getRight() - changeTaskView.getLeft() ) / 2) {
                                selectTab(TAB_LAUNCH);
                            }
                        }
                        break;
                }
                // Returning true for every event, ACTION_DOWN included, keeps the view receiving
                // the rest of the gesture, so ACTION_UP arrives.
                return true;
            }
        });
        Bundle arg =getArguments();
        if(arg != null){
            // A missing key reads as 0, which matches neither TAB_ACCEPT nor TAB_LAUNCH, so no
            // child fragment is created in that case.
            int tab=arg.getInt(TAB_KEY);
            int childTab =arg.getInt(CHILD_TAB_KEY);
            selectTabAndChild(tab,childTab);
        }else {
            selectTab(TAB_ACCEPT);
        }
        return root;
    }

    private void showCurrentFragment() {
        if (currentFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.content, currentFragment);
            // Lets the replace go through even after the host's state is saved, at the cost that
            // the change may not survive a state restore.
            ft.commitAllowingStateLoss();
        }
    }

    private void selectTab(int tab) {
        selectTabAndChild(tab,-1);
    }

    /**
     * childTab only reaches LaunchTaskFragment, where -1 means no child argument; the accept
     * branch ignores it.
     */
    public void selectTabAndChild(int tab ,int childTab){
        if (currentTab != tab) {
            if (tab == TAB_ACCEPT) { // 我接受的任务
                currentFragment = new AccepTaskFragment();
                changeTaskView.setImageResource(R.drawable.btn2);
                showCurrentFragment();
            }
            if (tab == TAB_LAUNCH) {// 我发布的任务
                currentFragment = new LaunchTaskFragment();
                if(childTab!=-1){
                    Bundle arg= new Bundle();
                    // The child index is stored under the same TAB_KEY name that this fragment
                    // reads from its own arguments.
                    arg.putInt(TAB_KEY,childTab);
                    currentFragment.setArguments(arg);
                }
                changeTaskView.setImageResource(R.drawable.btn1);
                showCurrentFragment();
            }
            // Recorded even when tab matches neither constant, so a later call with that value is
            // skipped.
            currentTab = tab;
        }
    }
}

/*
 * Hosts four lists of tasks the lawyer launched, one per task state, in a ViewPager below a row of
 * four tab labels and a sliding indicator line. Tab clicks only move the pager. The pager's
 * page-selected callback then calls selectTab, which recolours and scales the labels, so clicks
 * and swipes highlight tabs the same way. The indicator follows scrolling pixel by pixel. The
 * starting tab comes from the "tab" argument, or is the first tab when no arguments are set.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldario.app.R;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class LaunchTaskFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key for the starting tab. Its value is used both as a pager index and as a
     * selectTab case, so it should be one of the four TAB_ constants.
     */
    public static final String TAB_ARG_KEY = "tab";
    /**
     * TAB_ values are page indexes and must match the order in which initPages adds the pages.
     */
    public static final int TAB_FIRST = 0;//未接单
    public static final int TAB_SECOND = 1;//已接单未完成
    public static final int TAB_THIRD = 2;//代理中
    public static final int TAB_FOURTH = 3;//已结束


    private View indicatorLine;                 //调整页面顶部的指示器
    private TextView tab1View;
    private TextView tab2View;        //已接的
    private TextView tab3View;        //代理中
    private TextView tab4View;        //已结束
    private ViewPager viewPager;

    private List<Fragment> pages;
    private int tabWidth;                       //每个标签的宽度
    /**
     * -1 matches no tab, so the first selectTab call always repaints.
     */
    private int selectedTab = -1;               //记录选中的页面

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_launch_task, container, false);
        tab1View = (TextView) v.findViewById(R.id.tab_1);
        tab2View = (TextView) v.findViewById(R.id.tab_2);
        tab3View = (TextView) v.findViewById(R.id.tab_3);
        tab4View = (TextView) v.findViewById(R.id.tab_4);
        tab1View.setOnClickListener(this);
        tab2View.setOnClickListener(this);
        tab3View.setOnClickListener(this);
        tab4View.setOnClickListener(this);
        // Must run before the arguments are read, because it creates the pager that setCurrentItem
        // uses.
        initViews(v);
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0, the first tab, when the key is absent.
            int tab = args.getInt(TAB_ARG_KEY);
            viewPager.setCurrentItem(tab);
            // selectTab is also called directly, so the labels get highlighted without relying on
            // the pager's callback.
            selectTab(tab);
        } else {
            viewPager.setCurrentItem(TAB_FIRST);
            selectTab(TAB_FIRST);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // Only the pager moves here; the highlight follows when its page-selected callback calls
        // selectTab.
        switch (v.getId()) {
            case R.id.tab_1: {
                viewPager.setCurrentItem(TAB_FIRST);
                break;
            }
            case R.id.tab_2: {
                viewPager.setCurrentItem(TAB_SECOND);
                break;
            }
            case R.id.tab_3: {
                viewPager.setCurrentItem(TAB_THIRD);
                break;
            }
            case R.id.tab_4: {
                viewPager.setCurrentItem(TAB_FOURTH);
                break;
            }
        }
    }

    private void initViews(View v) {
        indicatorLine = v.findViewById(R.id.line);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        initPages();
        // The adapter serves the prebuilt fragments from pages and uses the child fragment
        // manager, so the lists are nested inside this fragment.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                Log.d("getCount", "getCount=" + pages.size());
                return pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }
        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Each tab gets an equal share of the display width. A 1080-pixel display over four pages
        // gives 270 pixels, which is also the indicator's width.
        tabWidth = display.getWidth() / pages.size();
        indicatorLine.getLayoutParams().width = tabWidth;
        indicatorLine.requestLayout();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offset is page position plus scroll fraction, times tab width. Halfway from page
                // 1 to page 2 with 270-pixel tabs gives (1 + 0.5) * 270 = 405 pixels.
                float x = ((position + positionOffset) * tabWidth);
                // Zero duration moves the line at once, so it tracks the finger.
                ViewPropertyAnimator.animate(indicatorLine).translationX(x).setDuration(0);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initPages() {
        pages = new ArrayList<>();
        // Order must match TAB_FIRST through TAB_FOURTH. The first argument is the task state sent
        // to the server.
        pages.add(LaunchTaskListFragment.newInstance("NO_RECEIVE",LaunchTaskListFragment.TYPE_LAUNCH_TASK));//待接单
        pages.add(LaunchTaskListFragment.newInstance("RECEIVE_ORDER",LaunchTaskListFragment.TYPE_LAUNCH_TASK));// 已接单 代理中
        pages.add(LaunchTaskListFragment.newInstance("EXECUTING",LaunchTaskListFragment.TYPE_LAUNCH_TASK));//已接单 代理中
        pages.add(LaunchTaskListFragment.newInstance("FINISH",LaunchTaskListFragment.TYPE_LAUNCH_TASK));//已结束


    }

    public void selectTab(int current) {
        // A call for the tab already selected does nothing.
        if (selectedTab != current) {
            selectedTab = current;
            // Every label goes back to gray and normal size before the chosen one is tinted and
            // grown to 1.1.
            tab1View.setTextColor(getResources().getColor(R.color.gray));
            tab2View.setTextColor(getResources().getColor(R.color.gray));
            tab3View.setTextColor(getResources().getColor(R.color.gray));
            tab4View.setTextColor(getResources().getColor(R.color.gray));
            ViewPropertyAnimator.animate(tab1View).scaleX(1f).scaleY(1f).setDuration(200);
            ViewPropertyAnimator.animate(tab2View).scaleX(1f).scaleY(1f).setDuration(200);
            ViewPropertyAnimator.animate(tab3View).scaleX(1f).scaleY(1f).setDuration(200);
            ViewPropertyAnimator.animate(tab4View).scaleX(1f).scaleY(1f).setDuration(200);
            // A value outside 0..3 is still recorded as selected, but leaves every label reset and
            // none highlighted.
            switch (current) {
                case TAB_FIRST: {
                    tab1View.setTextColor(0xff33aa9d);
                    ViewPropertyAnimator.animate(tab1View).scaleX(1.1f).scaleY(1.1f).setDuration(200);
                    break;
                }
                case TAB_SECOND: {
                    tab2View.setTextColor(0xff33aa9d);
                    ViewPropertyAnimator.animate(tab2View).scaleX(1.1f).scaleY(1.1f).setDuration(200);
                    break;
                }
                case TAB_THIRD: {
                    tab3View.setTextColor(0xff33aa9d);
                    ViewPropertyAnimator.animate(tab3View).scaleX(1.1f).scaleY(1.1f).setDuration(200);
                    break;
                }
                case TAB_FOURTH: {
                    tab4View.setTextColor(0xff33aa9d);
                    ViewPropertyAnimator.animate(tab4View).scaleX(1.1f).scaleY(1.1f).setDuration(200);
                    break;
                }
            }
        }
    }
}

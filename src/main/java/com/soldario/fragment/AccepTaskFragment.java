/*
 * Shows four task lists (executing, to evaluate, finished, invalid) in a ViewPager under four text
 * tabs and a sliding indicator line. A tab click only sets the pager page; the pager's
 * page-selected callback then calls updateTabSelection to recolour and scale the tabs, and its
 * scroll callback moves the indicator. onCreateView must find the tabs before setupViewPager runs,
 * and initFragments must fill the list before the adapter counts it and before the screen width is
 * divided by its size. selectedTab is shared between the initial call and the callbacks, so each
 * tab is restyled once per change.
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

public class AccepTaskFragment extends Fragment implements View.OnClickListener {

    private TextView tabTreatment, tabEvaluated, tabCompleted, tabInvalidOrder;
    private View indicatorLine;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private int tabWidth;
    /**
     * Starts at -1 so the first updateTabSelection(0) passes the change check and highlights a
     * tab.
     */
    private int selectedTab = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_accep_task, container, false);

        tabTreatment = (TextView) root.findViewById(R.id.tab_treatment);
        tabEvaluated = (TextView) root.findViewById(R.id.tab_evaluated);
        tabCompleted = (TextView) root.findViewById(R.id.tab_completed);
        tabInvalidOrder = (TextView) root.findViewById(R.id.tab_invalid_order);

        tabTreatment.setOnClickListener(this);
        tabEvaluated.setOnClickListener(this);
        tabCompleted.setOnClickListener(this);
        tabInvalidOrder.setOnClickListener(this);

        // Runs after the tab lookups because the page listener it registers calls
        // updateTabSelection, which uses all four tabs.
        setupViewPager(root);

        viewPager.setCurrentItem(0);
        // Called directly so the first tab is highlighted without relying on a page-change
        // callback for the page already shown.
        updateTabSelection(0);
        return root;
    }

    @Override
    public void onClick(View v) {
        // The indexes 0..3 must match the order in which initFragments adds the lists.
        switch (v.getId()) {
            case R.id.tab_treatment:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_evaluated:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_completed:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab_invalid_order:
                viewPager.setCurrentItem(3);
                break;

        }
    }

    private void setupViewPager(View root) {
        indicatorLine = root.findViewById(R.id.line);
        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        initFragments();
        // getItem hands back the instance already built in fragments instead of creating a new one
        // per position.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                Log.d("getCount", "getCount=" + fragments.size());
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Each tab gets an equal share of the screen width: 1080 px over 4 lists gives 270 px for
        // the indicator and for each step of its movement.
        tabWidth = display.getWidth() / fragments.size();
        indicatorLine.getLayoutParams().width = tabWidth;
        indicatorLine.requestLayout();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows the drag: position 1 with offset 0.5 and tabWidth 270
                // gives 1.5 × 270 = 405 px.
                float transX = (position + positionOffset) * tabWidth;
                // Duration 0 moves the line at once, so it tracks the finger instead of trailing
                // behind.
                ViewPropertyAnimator.animate(indicatorLine).translationX(transX).setDuration(0);
            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initFragments() {
        // Each list is built with a state key and TaskListFragment.taskListType; the order here
        // defines the page indexes used by onClick and updateTabSelection.
        fragments = new ArrayList<>();
        fragments.add(TaskListFragment.newInstance("EXECUTING", TaskListFragment.taskListType));
        fragments.add(TaskListFragment.newInstance("TO_EVALUATE", TaskListFragment.taskListType));
        fragments.add(TaskListFragment.newInstance("FINISH", TaskListFragment.taskListType));
        fragments.add(TaskListFragment.newInstance("INVALID", TaskListFragment.taskListType));
    }

    private void updateTabSelection(int position) {
        // Skips repeat calls for the same page; otherwise every tab is reset to gray at scale 1
        // before the selected one is coloured and scaled to 1.1. A position outside 0..3 leaves
        // all four tabs gray.
        if (selectedTab != position) {
            selectedTab = position;
            tabTreatment.setTextColor(getResources().getColor(R.color.gray));
            tabEvaluated.setTextColor(getResources().getColor(R.color.gray));
            tabCompleted.setTextColor(getResources().getColor(R.color.gray));
            tabInvalidOrder.setTextColor(getResources().getColor(R.color.gray));
            ViewPropertyAnimator.animate(tabTreatment).scaleX(1).scaleY(1).setDuration(200);
            ViewPropertyAnimator.animate(tabEvaluated).scaleX(1).scaleY(1).setDuration(200);
            ViewPropertyAnimator.animate(tabCompleted).scaleX(1).scaleY(1).setDuration(200);
            ViewPropertyAnimator.animate(tabInvalidOrder).scaleX(1).scaleY(1).setDuration(200);
            switch (position) {
                case 0:
                    tabTreatment.setTextColor(0xFF33AA9D);
                    ViewPropertyAnimator.animate(tabTreatment).scaleX(1.1f).scaleY(1.1f).setDuration(200);
                    break;
                case 1:
                    tabEvaluated.setTextColor(0xFF33AA9D);
                    ViewPropertyAnimator.animate(tabEvaluated).scaleX(1.1f).scaleY(1.1f).setDuration(200);
                    break;
                case 2:
                    tabCompleted.setTextColor(0xFF33AA9D);
                    ViewPropertyAnimator.animate(tabCompleted).scaleX(1.1f).scaleY(1.1f).setDuration(200);
                    break;
                case 3:
                    tabInvalidOrder.setTextColor(0xFF33AA9D);
                    ViewPropertyAnimator.animate(tabInvalidOrder).scaleX(1.1f).scaleY(1.1f).setDuration(200);
                    break;
            }
        }
    }
}

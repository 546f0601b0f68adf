/*
 * Shows three order pages in a ViewPager with a tab strip above it, through one anonymous
 * LoopPagerAdapter that both supplies the pages and builds the tabs. The adapter creates each page
 * lazily as a child fragment, caches it in the shared fragments array, and removes it and clears
 * its slot on recycle. When a page becomes active it sets menu visibility and the user-visible
 * hint. Each tab view holds a title, a ProgressBarDrawable slider that follows the scroll offset,
 * and a click listener that moves the pager to that tab.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldario.app.R;

import sollemex.library.ui.drawable.ProgressBarDrawable;
import sollemex.library.ui.pager.LoopPagerAdapter;
import sollemex.library.ui.view.ViewPagerIndicator;

public class OrderListFragment extends Fragment{
	private ViewPager viewPager;
	private ViewPagerIndicator indicator;
	private LoopPagerAdapter adapter;
	private Fragment[] fragments;
	/**
	 * Built from the host activity in initViews and used only by createView to inflate the tab
	 * views.
	 */
	private LayoutInflater inflater;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_order_list, container, false);
		initViews(root);
		return root;
	}

	private void initViews(View root) {
		// The array length is the page count returned by getItemCount, so only positions 0 to 2
		// are ever asked for.
		fragments = new Fragment[3];
		inflater = LayoutInflater.from(getActivity());
		viewPager = (ViewPager) root.findViewById(R.id.order_type_viewpager);
		indicator = (ViewPagerIndicator) root.findViewById(R.id.order_type_indicator);

		adapter = new LoopPagerAdapter() {
			@Override
			public void onItemActivated(int position, Object object, ViewGroup container) {
				showFragment(position, (Fragment) object, container);
			}
			@Override
			public void recycleItem(int position, Object object, ViewGroup container) {
				destroyFragment(position, (Fragment) object, container);
			}
			@Override
			public Object bindItem(int position, Object object, ViewGroup container) {
				return instantiateFragment(position, (Fragment) object, container);
			}
			@Override
			public boolean isLooping() {
				return false;
			}
			@Override
			public int getItemCount() {
				return fragments.length;
			}
			public Fragment instantiateFragment(int position, Fragment oldItem, ViewGroup container) {
				// A page is created and added only when its slot is empty. A later bind for the
				// same position returns the cached fragment without a new transaction.
				if (fragments[position] == null) {
					if (position == 0)
						fragments[position] = new AccepTaskFragment();
					else if (position == 1)
						fragments[position] = new AccepTaskFragment();
					else if (position == 2)
						fragments[position] = new AccepTaskFragment();
					else if (position == 3)
						fragments[position] = new AccepTaskFragment();
					// The child fragment manager ties the pages to this fragment's lifecycle. The
					// page is added into the container whose id the pager passes in.
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.add(container.getId(), fragments[position]);
					transaction.commit();
				}
				return fragments[position];
			}

			// Runs a separate child transaction that removes only the given fragment, and empties its
			// slot so that instantiateFragment creates and adds the page again.
			public void destroyFragment(int position, Fragment oldItem, ViewGroup container) {
				FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
				transaction.remove(oldItem);
				transaction.commit();
				fragments[position] = null;
			}

			public void showFragment(int position, Fragment oldItem, ViewGroup container) {
				// The other page is picked by the low bit of position XOR 1. For position 0 this
				// gives 1, for position 1 it gives 0, and for position 2 it gives 3 & 1 = 1.
				int oldPosition = ((position) ^ 1) & 1;
				fragments[oldPosition].setMenuVisibility(false);
				fragments[oldPosition].setUserVisibleHint(false);
				fragments[position].setMenuVisibility(true);
				fragments[position].setUserVisibleHint(true);
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// A view matches a page only when it is that fragment's root view. Until the
				// fragment has created its view, getView returns null and nothing matches.
				return ((Fragment) object).getView() == view;
			}
			public boolean isTabEnabled() {
				return true;
			}
			@Override
			public View createView(final int position) {
				// attachToRoot is false, so the tab view is returned unattached while its layout
				// params come from the indicator.
				View tabView = inflater.inflate(R.layout.tab_viewpage_up_order, indicator, false);

				TextView tabTitle = ((TextView) tabView.findViewById(R.id.tab_title_textview_order));
				if (position == 0) {
					tabTitle.setText("全部订单");
				} else if(position == 1) {
					tabTitle.setText("处理中");
				} else if(position == 2) {
					tabTitle.setText("待评价");
				} else if(position == 3) {
					tabTitle.setText("已完成");
				}
				// Every tab gets its own ProgressBarDrawable. onItemScrolled casts the slider
				// background back to that type, so it must not be replaced.
				tabView.findViewById(R.id.tab_slider_order).setBackground(new ProgressBarDrawable(0xffcae1ff));
				// position is final, so each tab's listener keeps its own index. A click on tab 2
				// calls setCurrentItem(2).
				tabView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPager.setCurrentItem(position);
					}
				});
				return tabView;
			}
			
			@Override
			public void onItemScrolled(View tabView, int position, boolean selected, float positionOffset) {
				TextView tabTitle = (TextView) tabView.findViewById(R.id.tab_title_textview_order);
				ProgressBarDrawable pbd = (ProgressBarDrawable) tabView.findViewById(R.id.tab_slider_order).getBackground();
				pbd.setProgress(positionOffset);
				// positionOffset goes straight to the slider drawable. The selected tab's text
				// gets the first colour and every other tab gets the second.
				tabTitle.setTextColor(selected ? 0xff21bbfb : 0xff444444);
			}
		};
		// The pager gets the adapter and is moved to page 0 before the indicator is given the same
		// adapter to build its tabs.
		adapter.attachToViewPager(viewPager);
		viewPager.setCurrentItem(0);
		indicator.setAdapter(adapter);
	}
}

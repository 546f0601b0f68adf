/*
 * Shows a lawyer's practice details: card number, institution, address, a tree of major domains,
 * trade tags and a grid of practice images. loadPractice fetches the data with JsonRequest and
 * passes it to showPractice, which fills the views once they exist and the practice has an id.
 * Loading starts in onCreateView if the fragment is already flagged visible, in setUserVisibleHint
 * when it becomes visible, and in onActivityResult after the edit screen returns OK for request 1.
 * The edit button passes the current data to the edit activity through MemoryCache, which
 * onDestroy clears.
 */
package com.soldario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldario.app.EditProfessionalInfoActivity;
import com.soldario.app.R;
import com.soldario.entity.Major;
import com.soldario.entity.Practice;
import com.soldario.entity.Trades;
import com.soldario.util.MemoryCache;
import com.soldario.util.PrefsUtils;
import com.soldario.view.TreeView;
import com.soldario.view.WrapViewGroup;
import com.soldario.view.pinchimageview.PinchViewActivity;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class ProfessionalFragment extends Fragment {
	//执业
	private TextView practiceCardNoText, institutionText, workAddressText, editText;
	private WrapViewGroup majorDomainGroup, tradeNameGroup;

	private LinearLayout majorDomainLayout;
	private GridView practiceGrid;

	private Practice practice;
	private List<Major> lawyerMajors;
	private List<Trades> tradeList;
	private String practiceImgs;

	/**
	 * 5 dp converted to pixels once, when the fragment object is built.
	 */
	private int tagPadding = DensityUtil.dip2px(5);

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null parent, the layout params of the layout's root are dropped.
		View root = inflater.inflate(R.layout.fragment_practiceinfo, null);

		practiceCardNoText = (TextView) root.findViewById(R.id.practiceCardNoTV);
		institutionText = (TextView) root.findViewById(R.id.institutionTV);
		majorDomainGroup =(WrapViewGroup) root.findViewById(R.id.majorDomainWrapViewGroup);
		tradeNameGroup = (WrapViewGroup) root.findViewById(R.id.tradeNameWrapViewGroup);
		majorDomainLayout = (LinearLayout) root.findViewById(R.id.majorDomainLL);
		workAddressText = (TextView) root.findViewById(R.id.workAddressTV);
		editText = (TextView) root.findViewById(R.id.editTV);
		practiceGrid = (GridView) root.findViewById(R.id.professionalGV);
		
		// Loads at once only if the fragment is already flagged visible. Otherwise
		// setUserVisibleHint starts the load later.
		if (getUserVisibleHint()) {
			loadPractice();
		}
		return root;
	}
	
	/**
	 * Stores the lists and repaints every section. A null practice changes nothing at all. Before
	 * onCreateView, practiceCardNoText is null, so only the fields are stored. With an empty
	 * practice id the texts, majors, trades and images keep their old content, but the edit button
	 * is still wired.
	 */
	public void showPractice(final Practice practice, List<Major> lawyerMajors, List<Trades> lawyerTradeList, final String practiceImgs) {
		if (practice != null) {
			this.practice = practice;
			this.lawyerMajors = lawyerMajors;
			this.tradeList = lawyerTradeList;

			if (practiceCardNoText != null){
				if (!TextUtils.isEmpty(practice.getPracticeId())){
					practiceCardNoText.setText(TextUtils.isEmpty(practice.getPracticeCardNo())?"":practice.getPracticeCardNo());
					institutionText.setText(TextUtils.isEmpty(practice.getInstitution())?"":practice.getInstitution());
					// "|" is stripped before the work address is appended, so "A|B" plus "C" shows
					// "ABC". A missing area or address shows as nothing.
					workAddressText.setText((TextUtils.isEmpty(practice.getServiceArea())?"":practice.getServiceArea().replace("|", ""))+(TextUtils.isEmpty(practice.getWorkAddress())?"":practice.getWorkAddress()));

					if (lawyerMajors != null) {
						// Old trees are removed first, so repeated loads replace the content
						// rather than append to it.
						majorDomainLayout.removeAllViews();
						for (Major pmajor : lawyerMajors) {
							TreeView majorTree = new TreeView(getActivity());
							majorTree.setPadding(0, 0, 0, 0);
							majorTree.setIsExpand(true);
							majorTree.setTitle(pmajor.getName());
							// A top-level major with children gets nested trees. A leaf gets one
							// tag with its fruit text directly under its title.
							if (pmajor.getChildren() != null && pmajor.getChildren().size() != 0) {
								addMajorTree(majorTree, pmajor.getChildren());
							} else {
						//最小的专业按容器分布
								majorTree.addChildView(createFruitTag(pmajor.getFruitText()));
							}
							majorDomainLayout.addView(majorTree);
						}
					}

					if (tradeList != null) {
						// Cleared first for the same reason as the major trees.
						tradeNameGroup.removeAllViews();
						for (Trades trades : tradeList) {
							tradeNameGroup.addView(createFruitTag(trades.getTradeName()));
						}
					}

					if (!TextUtils.isEmpty(practiceImgs)) {
						// Image names are comma-separated, so "a.jpg,b.jpg" gives two grid cells,
						// each loaded from the fixed upload URL prefix plus the name.
						final String[] imgs = practiceImgs.split(",");
						practiceGrid.setAdapter(new BaseAdapter() {
							@Override
							public int getCount() {
								return imgs.length;
							}

							@Override
							public Object getItem(int position) {
								return imgs[position];
							}

							@Override
							public long getItemId(int position) {
								return position;
							}

							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								ImageViewHolder holder;
								// Rows are recycled through a holder kept in the view tag, so
								// findViewById runs only when a new row is inflated.
								if (convertView == null) {
									convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_practice_image_show, parent, false);
									holder = new ImageViewHolder();
									holder.image = (ImageView) convertView.findViewById(R.id.practiceImgIV);
									convertView.setTag(holder);
								} else {
									holder = (ImageViewHolder) convertView.getTag();
								}
								final String url = "http://images.lawapp.example/static/uploadImg/" + imgs[position];
								Glide.with(getContext()).load(url).into(holder.image);
								// The listener is set again on every bind and captures this holder
								// and url, so a recycled row opens the image it now shows.
								final ImageViewHolder clickHolder = holder;
								holder.image.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										PinchViewActivity.start(getActivity(), clickHolder.image, url);
									}
								});
								return convertView;
							}
							class ImageViewHolder {
								ImageView image;
							}
						});
					}
				}
				editText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The data travels through MemoryCache under fixed keys rather than in the
						// intent. practice and practiceImgs are the values captured when
						// showPractice ran, while lawyerMajors is read from the field at click
						// time.
						MemoryCache.getInstance().put("practice", practice);
						MemoryCache.getInstance().put("lawyerMajors", ProfessionalFragment.this.lawyerMajors);
						MemoryCache.getInstance().put("tradeList", tradeList);
						MemoryCache.getInstance().put("practiceImgs", practiceImgs);
						Intent intent = new Intent(getActivity(), EditProfessionalInfoActivity.class);
						// Started through the host activity rather than this fragment, so the code
						// 1 result arrives here only when forwarded, as
						// PersonCenterFragment.onActivityResult does for its current child.
						getActivity().startActivityForResult(intent, 1);
					}
				});
			}
		}
	}

	/**
	 * Recurses depth first. A major with children becomes a nested TreeView that is filled before
	 * it is attached, and a leaf becomes a tag. A null list adds nothing.
	 */
	private void addMajorTree(TreeView parentTree, List<Major> majors) {
		if (majors != null) {
			for (Major m : majors) {
				if (m.getChildren() != null && m.getChildren().size() != 0){
					TreeView treeView = new TreeView(getContext());
					treeView.setTitle(m.getName());
					addMajorTree(treeView, m.getChildren());
					parentTree.addChildView(treeView);
				}else {
					parentTree.addChildView(createFruitTag(m.getFruitText()));
				}
			}
		}
	}

	/**
	 * Builds a wrap-content tag with tagPadding on every side and the checked colour and
	 * background. From Marshmallow the getColor overload that takes a theme is used.
	 */
	private TextView createFruitTag(String fruitText) {
		TextView fruitTag = new TextView(getContext());
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fruitTag.setPadding(tagPadding, tagPadding, tagPadding, tagPadding);
		fruitTag.setLayoutParams(lparams);
		fruitTag.setText(fruitText);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			fruitTag.setTextColor(getContext().getResources().getColor(R.color.fruitCheckedColor, null));
		} else {
			fruitTag.setTextColor(getContext().getResources().getColor(R.color.fruitCheckedColor));
		}
		fruitTag.setBackgroundResource(R.drawable.bg_fruit_checked);

		return fruitTag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			loadPractice();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The whole cache is emptied, not only the four keys the edit button put in.
		MemoryCache.getInstance().clear();
	}
	
	private void loadPractice(){
		JsonRequest.create("/lawyer/interface/lawyer-practice-info").
				addParam("lawyerId", PrefsUtils.getLawyerId())
		.setSuccessListener(new ActionListener(){
			// onAction passes this listener's fields to showPractice, so a null practice there
			// leaves the screen unchanged.
			Practice practice;
			List<Major> lawyerMajors;
			List<Trades> tradeList;
			String practiceImgs;

			@Override
			public void onAction() {
				showPractice(practice, lawyerMajors, tradeList, practiceImgs);

			}
		})
		.start();
	}
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible is false before the view is attached, so a hint that arrives before
		// onCreateView does not load. onCreateView then reads the hint that super has stored by
		// that time.
		if (isVisibleToUser && isVisible()) {
			loadPractice();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}

/*
 * Runs a profile screen with four tabs under a toolbar and swaps a child fragment into the content
 * frame for whichever tab is chosen. onCreateView binds the views, registers this class as click
 * listener, resets the tab icons and opens the default tab. switchTab repaints every tab in its
 * plain state, highlights the chosen one, sets the title and replaces the child fragment. The firm
 * tab also fetches the lawyer's office with JsonRequest and passes the result to the firm
 * fragment. currentTab stops the tab that is already shown from being reloaded, and
 * currentFragment receives forwarded activity results.
 */
package com.soldario.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldario.app.R;
import com.soldario.entity.LawyerOffice;
import com.soldario.util.PrefsUtils;
import com.soldario.view.RoundImageView;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.http.MessageHandler;

public class PersonCenterFragment extends Fragment implements View.OnClickListener {
	/**
	 * Index of the tab opened on creation. As onClick maps them, 1 is user info, 2 professional, 3
	 * firm and 4 the self tab.
	 */
	private static final int DEFAULT_TAB = 1;
	private RoundImageView avatarImage;
	private RelativeLayout picLayout;
	private ImageView backButton;
	private TextView nameText;
	private TextView simpleInfoText;

	private TextView userInfoTab;
	private TextView selfTab;
	private TextView professionalTab;
	private TextView firmInfoTab;

	private TextView titleText;
	private FrameLayout contentLayout;

	private UserInfoFragment userInfoFragment;
	private ProfessionalFragment professionalFragment;
	private FirmInfoFragment firmInfoFragment;

	/**
	 * Last office delivered by loadLawyerOffice, written only in its success callback.
	 */
	private LawyerOffice lawyerOffice;

	/**
	 * Starts at 0, which no tab uses, so the first switchTab(DEFAULT_TAB) passes the same-tab
	 * check.
	 */
	private int currentTab = 0;
	/**
	 * Child fragment now in the content frame. It stays null until a switch reaches one of the
	 * four cases.
	 */
	private Fragment currentFragment = null;

	/**
	 * Captured from getActivity in onCreateView and used for toasts, including those raised from
	 * request callbacks.
	 */
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		context = getActivity();
		View root = inflater.inflate(R.layout.fragment_personcenter, container, false);

		// The layout's toolbar becomes the activity's action bar with its title hidden. The cast
		// requires the host to be an AppCompatActivity.
		Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

		avatarImage = (RoundImageView) root.findViewById(R.id.personalCenterPicTV);
		picLayout = (RelativeLayout) root.findViewById(R.id.picRL);
		backButton = (ImageView) root.findViewById(R.id.backIV);
		nameText = (TextView) root.findViewById(R.id.personalNameTv);
		simpleInfoText = (TextView) root.findViewById(R.id.simpleInfoTV);

		userInfoTab = (TextView) root.findViewById(R.id.userInfoTV);
		selfTab = (TextView) root.findViewById(R.id.selfTV);
		professionalTab = (TextView) root.findViewById(R.id.professionalTV);
		firmInfoTab = (TextView) root.findViewById(R.id.firmInfoTV);

		titleText = (TextView) root.findViewById(R.id.titleTV);
		contentLayout = (FrameLayout) root.findViewById(R.id.contentFL);

		picLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		userInfoTab.setOnClickListener(this);
		selfTab.setOnClickListener(this);
		professionalTab.setOnClickListener(this);
		firmInfoTab.setOnClickListener(this);
		avatarImage.setOnClickListener(this);

		updateTabIcons();
		switchTab(DEFAULT_TAB);
		return root;
	}

	@Override
	public void onClick(View v) {
		// Tab ids map to switchTab indices 1, 4, 2 and 3. Any other id falls through without
		// action.
		switch (v.getId()) {
			case R.id.backIV:
				// Back closes the whole host activity, not just this fragment.
				getActivity().finish();
				break;
			case R.id.userInfoTV:
				switchTab(1);
				break;
			case R.id.selfTV:
				switchTab(4);
				break;
			case R.id.professionalTV:
				switchTab(2);
				break;
			case R.id.firmInfoTV:
				switchTab(3);
				break;
		}
	}

	/**
	 * Puts all four tabs in their unselected look: the drawables ending in 0 and black text.
	 * switchTab then overrides a single tab.
	 */
	private void updateTabIcons() {
		Drawable userInfoImage,  selfImage, professionalImage, firmInfoImage;
		// From Lollipop the getDrawable overload that takes a theme is called with a null theme.
		// Older versions use the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			userInfoImage = getResources().getDrawable(R.drawable.userinfo0, null);
			selfImage = getResources().getDrawable(R.drawable.self0 , null);
			professionalImage = getResources().getDrawable(R.drawable.professionalinfo0, null);
			firmInfoImage = getResources().getDrawable(R.drawable.firm_information_0, null);
		} else {
			userInfoImage = getResources().getDrawable(R.drawable.userinfo0);
			selfImage = getResources().getDrawable(R.drawable.self0);
			professionalImage = getResources().getDrawable(R.drawable.professionalinfo0);
			firmInfoImage = getResources().getDrawable(R.drawable.firm_information_0);
		}

		// setCompoundDrawables draws nothing for a drawable without bounds, so each icon is first
		// sized to its minimum width and height.
		userInfoImage.setBounds(0, 0, userInfoImage.getMinimumWidth(),
				userInfoImage.getMinimumHeight());

		selfImage.setBounds(0, 0, selfImage.getMinimumWidth(),
				selfImage.getMinimumHeight());

		professionalImage.setBounds(0, 0, professionalImage.getMinimumWidth(),
				professionalImage.getMinimumHeight());

		firmInfoImage.setBounds(0, 0, firmInfoImage.getMinimumWidth(),
				firmInfoImage.getMinimumHeight());

		userInfoTab.setCompoundDrawables(null, userInfoImage, null, null);
		userInfoTab.setTextColor(Color.BLACK);
		selfTab.setCompoundDrawables(null, selfImage, null, null);
		selfTab.setTextColor(Color.BLACK);
		professionalTab.setCompoundDrawables(null, professionalImage, null, null);
		professionalTab.setTextColor(Color.BLACK);
		firmInfoTab.setCompoundDrawables(null, firmInfoImage, null, null);
		firmInfoTab.setTextColor(Color.BLACK);

	}

	/**
	 * Does nothing when index equals currentTab or lies outside 0 to 4. For example, after
	 * switchTab(2) a second switchTab(2) returns at once, while switchTab(3) repaints the tabs and
	 * swaps the fragment.
	 */
	private void switchTab(int index) {
		if (currentTab != index) {
			if (index >= 0 && index <= 4) {
				currentTab = index;
				updateTabIcons();
				switch (index) {
					case 1:
						Drawable userInfoImage;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							userInfoImage = getResources().getDrawable(R.drawable.userinfo1, null);
						} else {
							userInfoImage = getResources().getDrawable(R.drawable.userinfo1);
						}
						userInfoImage.setBounds(0, 0, userInfoImage.getMinimumWidth(),
								userInfoImage.getMinimumHeight());
						userInfoTab.setCompoundDrawables(null, userInfoImage, null, null);
						userInfoTab.setTextColor(Color.rgb(0x00,0xb1,0xab));
						titleText.setText("基本信息");
						// The user info, professional and firm fragments are created on the first
						// visit and reused on later switches.
						if (userInfoFragment == null) {
							userInfoFragment = new UserInfoFragment();
						}
						currentFragment = userInfoFragment;
						break;
					case 4://个人成就
						Drawable selfImage;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							selfImage = getResources().getDrawable(R.drawable.self1, null);
						} else {
							selfImage = getResources().getDrawable(R.drawable.self1);
						}
						selfImage.setBounds(0, 0, selfImage.getMinimumWidth(),
								selfImage.getMinimumHeight());
						selfTab.setCompoundDrawables(null, selfImage, null, null);
						selfTab.setTextColor(Color.rgb(0x00,0xb1,0xab));
						titleText.setText("个人成就");
						// Unlike the other tabs, a new fragment is built on every switch to index
						// 4, so nothing carries over between visits.
						currentFragment = new SelfExperienctFragment();
						break;
					case 2:
						Drawable professionalImage;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							professionalImage = getResources().getDrawable(R.drawable.professionalinfo1, null);
						} else {
							professionalImage = getResources().getDrawable(R.drawable.professionalinfo1);
						}
						professionalImage.setBounds(0, 0, professionalImage.getMinimumWidth(),
								professionalImage.getMinimumHeight());
						professionalTab.setCompoundDrawables(null, professionalImage, null, null);
						professionalTab.setTextColor(Color.rgb(0x00,0xb1,0xab));
						titleText.setText("执业信息");
						if (professionalFragment == null) {
							professionalFragment = new ProfessionalFragment();
						}
						currentFragment = professionalFragment;
						break;
					case 3:
						Drawable firmInfoImage;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							firmInfoImage = getResources().getDrawable(R.drawable.firm_information_1, null);
						} else {
							firmInfoImage = getResources().getDrawable(R.drawable.firm_information_1);
						}
						firmInfoImage.setBounds(0, 0, firmInfoImage.getMinimumWidth(),
								firmInfoImage.getMinimumHeight());
						firmInfoTab.setCompoundDrawables(null, firmInfoImage, null, null);
						firmInfoTab.setTextColor(Color.rgb(0x00,0xb1,0xab));
						titleText.setText("律所信息");
						if (firmInfoFragment == null) {
							firmInfoFragment = new FirmInfoFragment();
						}
						currentFragment = firmInfoFragment;
						// The request starts after firmInfoFragment is known to be non-null, which
						// its success callback needs. The replace below still commits afterwards.
						loadLawyerOffice();
						break;
				}
				if (currentFragment != null) {
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.replace(R.id.contentFL, currentFragment);
					// commitAllowingStateLoss lets the switch go through even after the host has
					// saved its state, though the change may then be lost when that state is
					// restored.
					transaction.commitAllowingStateLoss();
				}
			}
		}
	}

	/**
	 * Requests the head image for the stored lawyer id. On success, a non-empty value that
	 * contains null.small.jpg is ignored, and any other value, including an empty one, is shown as
	 * a toast.
	 */
	private void loadLawyerHead() {
		String lawyerId = PrefsUtils.getLawyerId();
		JsonRequest.create("/lawyer/interface/show-lawyer-head")
				.addParam("lawyerId", lawyerId)
				.setSuccessListener(new ActionListener() {
					String lawyerHeadImg;
					@Override
					public void onAction() {
						if (!TextUtils.isEmpty(lawyerHeadImg) && lawyerHeadImg.contains("null.small.jpg")) {

						} else {
							Toast.makeText(context, lawyerHeadImg, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.start();
	}

	private void loadLawyerOffice() {
		String lawyerId = PrefsUtils.getLawyerId();
		JsonRequest.create("/lawyer/interface/lawyerOffice-info")
				.addParam("lawyerId", lawyerId)
				.setSuccessListener(new ActionListener() {
					// onAction copies this listener's own lawyerOffice field into the fragment,
					// then hands it to firmInfoFragment.bindOffice.
					LawyerOffice lawyerOffice;
					@Override
					public void onAction() {
						PersonCenterFragment.this.lawyerOffice = lawyerOffice;
						firmInfoFragment.bindOffice(lawyerOffice);
					}
				})
				.setErrorListener(new MessageHandler() {
					@Override
					public boolean handle(String msg, String code) {
						showToast("获取律师事务所信息失败" + msg + ":" + code);
						return false;
					}
				})
				.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the child fragment shown at that moment. ProfessionalFragment, for
		// instance, reloads on request code 1 with RESULT_OK.
		currentFragment.onActivityResult(requestCode, resultCode, data);
	}

	private void showToast(String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}

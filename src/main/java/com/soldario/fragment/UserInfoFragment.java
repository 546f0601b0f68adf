/*
 * Shows the lawyer's base profile: identity, contact, education with an authentication icon and
 * image, state and registration time. loadLawyerInfo fetches it, stores it in MyApplication and
 * hands it to showLawyer, which fills the views and wires the edit and image taps. Loading happens
 * when the view is created while visible, when the fragment becomes visible, and after the edit or
 * phone screens return. Edit opens EditUserInfoActivity with the lawyer in MyApplication's session
 * object, and change phone opens EditPhoneActivity.
 */
package com.soldario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldario.MyApplication;
import com.soldario.app.EditPhoneActivity;
import com.soldario.app.EditUserInfoActivity;
import com.soldario.app.R;
import com.soldario.entity.Lawyer;
import com.soldario.util.PrefsUtils;
import com.soldario.view.pinchimageview.PinchViewActivity;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;

public class UserInfoFragment extends Fragment {

    /**
     * Both codes are passed to the host activity's startActivityForResult, and onActivityResult
     * below compares against them.
     */
    private static final int editUserInfoRequestCode = 1;
    private static final int editPhoneRequestCode = 2;

    private TextView nameView;
    private TextView idCardView;
    private TextView phoneView;
    private TextView emailView;
    private TextView educationView;
    private TextView experienceView;
    private TextView govView;
    private TextView lawyerStateView;
    private TextView introduceView;
    private TextView regTimeView;
    private TextView editView;
    private TextView changePhoneView;

    private ImageView educationImageView;
    private ImageView authImageView;

    // 设置数据的时候，如果view没创建，就先记录数据
    private Lawyer lawyer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_userinfo, null);
        nameView = (TextView) view.findViewById(R.id.nameTV);
        idCardView = (TextView) view.findViewById(R.id.IDCardTV);
        phoneView = (TextView) view.findViewById(R.id.phoneTV);
        emailView = (TextView) view.findViewById(R.id.emailTV);
        educationView = (TextView) view.findViewById(R.id.educationTV);
        experienceView = (TextView) view.findViewById(R.id.experienceTV);
        govView = (TextView) view.findViewById(R.id.GovTV);
        lawyerStateView = (TextView) view.findViewById(R.id.lawyerStateTV);
        introduceView = (TextView) view.findViewById(R.id.introduceTV);
        regTimeView = (TextView) view.findViewById(R.id.timeTV);
        editView = (TextView) view.findViewById(R.id.editTV);
        changePhoneView = (TextView) view.findViewById(R.id.changePhoneTV);
        educationImageView = (ImageView) view.findViewById(R.id.educationIV);
        authImageView = (ImageView) view.findViewById(R.id.authIV);

        changePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditPhoneActivity.class);
                getActivity().startActivityForResult(intent, editPhoneRequestCode);
            }
        });

        // Loads only if already visible; otherwise setUserVisibleHint starts the load later.
        if (getUserVisibleHint()) {
            loadLawyerInfo();
        }
        return view;
    }

    /**
     * 显示律师信息
     * */
    public void showLawyer (final Lawyer lawyer) {
        // A null lawyer is ignored. A null nameView means the views are not bound yet, so the
        // lawyer is only stored in the field.
        if (lawyer != null) {
            if (nameView == null) {
                this.lawyer = lawyer;
            } else {
                nameView.setText(lawyer.getLawyerName());
                idCardView.setText(lawyer.getLawyerIdCard());
                phoneView.setText(lawyer.getLawyerPhone());
                emailView.setText(lawyer.getLawyerEmail());
                educationView.setText(lawyer.getLawyerEducationTitle());
                experienceView.setText(lawyer.getHasJudicialTitle());
                govView.setText(lawyer.getHasGovTitle());
                introduceView.setText(lawyer.getLawyerIntroduce());
                lawyerStateView.setText(lawyer.getLawyerStateTitle());
                // Only the exact state "NORMAL" is shown green; any other value, including null,
                // is red.
                if ("NORMAL".equals(lawyer.getLawyerState())) {
                    lawyerStateView.setTextColor(Color.GREEN);
                } else {
                    lawyerStateView.setTextColor(Color.RED);
                }
                regTimeView.setText(lawyer.getStrLawyerRegTime());

                // The listener is replaced on each call and captures this lawyer, so the edit
                // screen receives the most recently shown profile through the session object.
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), EditUserInfoActivity.class);
                        MyApplication.setSessionObject(lawyer);
                        getActivity().startActivityForResult(intent, editUserInfoRequestCode);
                    }
                });
                // The auth icon is set only when an education title exists: "AUTH_ALREADY" shows
                // the yes icon and anything else the no icon. With no title, the icon keeps what
                // it showed before.
                if (!TextUtils.isEmpty(lawyer.getLawyerEducationTitle())) {
                    if ("AUTH_ALREADY".equals(lawyer.getEducationAuth())) {
                        authImageView.setImageResource(R.mipmap.ic_auth_yes);
                    } else {
                        authImageView.setImageResource(R.mipmap.ic_auth_no);
                    }
                }
                // When an education image is present, it is loaded with Glide, and tapping it
                // opens the same URL in PinchViewActivity with the image view passed along.
                if (!TextUtils.isEmpty(lawyer.getLawyerEducationImg())){
                    String imageUrl = "http://images.service.example/" + lawyer.getLawyerEducationImgPath();
                    Glide.with(this).load(imageUrl).into(educationImageView);
                    educationImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String imageUrl = "http://images.service.example/" + lawyer.getLawyerEducationImgPath();
                            PinchViewActivity.start(getActivity(), educationImageView, imageUrl);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // && binds tighter than ||, so the user info code reloads for any result and the phone
        // code only on RESULT_OK. Example: code 1 with RESULT_CANCELED reloads, and code 2 with
        // RESULT_CANCELED does not.
        if (requestCode == editUserInfoRequestCode
                || requestCode == editPhoneRequestCode && resultCode == Activity.RESULT_OK) {
            loadLawyerInfo();
        }
    }

    private void loadLawyerInfo() {
        JsonRequest.request("/lawyer/interface/lawyer-base-info")
                .param("lawyerId", PrefsUtils.getLawyerId())
                .setSuccessListener(new ActionListener() {
                    // Not assigned in this class; onAction publishes whatever it holds to
                    // MyApplication and to the screen.
                    Lawyer lawyer;
                    @Override
                    public void onAction() {
                        MyApplication.setLawyer(lawyer);
                        showLawyer(lawyer);
                    }
                })
                .start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The load check runs before super records the hint. isVisible() is false until the view
        // is shown, so earlier hints are left to onCreateView.
        if (isVisibleToUser && isVisible()) {
            loadLawyerInfo();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}

/*
 * An activity built on BaseActivity that inflates the personal-data layout and looks up its rows
 * (photo, qualification, phone, degree, school, major, personal info, firm, address, case person)
 * and their text views. It only binds the views; no text, listeners or data loading are set up
 * here.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldario.app.R;
import com.soldario.view.CircleImageView;

import sollemex.library.ui.base.BaseActivity;

public class DataPersonalFragment extends BaseActivity {

    private RelativeLayout headPicLayout, qualificationLayout, phoneNumLayout, degreeLayout,graduatedLayout,majorLayout, personalInfoLayout, firmLayout, addressLayout, casePersonLayout;
    private CircleImageView personalDataPic;
    private TextView examineStateTv, phoneNumTv, highestDegreeTv,graduatedTv,majorTv, firmTv, addressTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView, as the Activity lifecycle requires.
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout having been set first, or it returns
        // null.
        setContentView(R.layout.fragment_personal_data);
        // The fields are only filled here; any screen code that uses them must run after onCreate.
        headPicLayout = (RelativeLayout) findViewById(R.id.headPicRL);
        qualificationLayout = (RelativeLayout) findViewById(R.id.professionalQualificationRL);
        phoneNumLayout = (RelativeLayout) findViewById(R.id.phoneNumRL);
        degreeLayout = (RelativeLayout) findViewById(R.id.heightDegreeRL);
        graduatedLayout = (RelativeLayout) findViewById(R.id.graduatedFromRL);
        majorLayout = (RelativeLayout) findViewById(R.id.majorRL);
        personalInfoLayout = (RelativeLayout) findViewById(R.id.personalInfoRL);
        firmLayout = (RelativeLayout) findViewById(R.id.fimlRL);
        addressLayout = (RelativeLayout) findViewById(R.id.addressRL);
        casePersonLayout = (RelativeLayout) findViewById(R.id.casePersonRL);
        personalDataPic = (CircleImageView) findViewById(R.id.personalDataPic);
        examineStateTv = (TextView) findViewById(R.id.examineStateTv);
        phoneNumTv = (TextView) findViewById(R.id.phoneNumTv);
        highestDegreeTv = (TextView) findViewById(R.id.highestDegreeTV);
        graduatedTv = (TextView) findViewById(R.id.graduatedTv);
        majorTv = (TextView) findViewById(R.id.majorTv);
        firmTv = (TextView) findViewById(R.id.FirmTv);
        addressTv = (TextView) findViewById(R.id.addressTv);
    }
}

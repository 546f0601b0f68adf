/*
 * Shows the personal data screen. onCreate inflates the layout, looks up its rows, the round head
 * picture and the value text views, and wires only the back text, which closes the activity. No
 * value is filled in and no row gets a click listener in this class.
 */
package com.soldario.app;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldario.view.CircleImageView;

import sollemex.library.ui.base.BaseActivity;

public class DataPersonalActivity extends BaseActivity {
    /**
     * Row containers looked up in onCreate; they are kept as fields but are given no listeners or
     * content here.
     */
    private RelativeLayout headPicLayout, professionalQualificationLayout, phoneNumLayout, heightDegreeLayout,
            graduatedFromLayout, majorLayout, personalInfoLayout, firmLayout, addressLayout, casePersonLayout;
    private CircleImageView personalDataPic;
    /**
     * Value text views plus the back text. Only backText is used after lookup, to finish the
     * activity.
     */
    private TextView examineStateText, phoneNumText, highestDegreeText, graduatedText,
            majorText, firmText, addressText, backText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout named for the personal data fragment serves as this whole activity's content
        // view, so every id looked up below must exist in it.
        setContentView(R.layout.fragment_personal_data);

        headPicLayout = (RelativeLayout) findViewById(R.id.headPicRL);
        professionalQualificationLayout = (RelativeLayout) findViewById(R.id.professionalQualificationRL);
        phoneNumLayout = (RelativeLayout) findViewById(R.id.phoneNumRL);
        heightDegreeLayout = (RelativeLayout) findViewById(R.id.heightDegreeRL);
        graduatedFromLayout = (RelativeLayout) findViewById(R.id.graduatedFromRL);
        majorLayout = (RelativeLayout) findViewById(R.id.majorRL);
        personalInfoLayout = (RelativeLayout) findViewById(R.id.personalInfoRL);
        firmLayout = (RelativeLayout) findViewById(R.id.fimlRL);
        addressLayout = (RelativeLayout) findViewById(R.id.addressRL);
        casePersonLayout = (RelativeLayout) findViewById(R.id.casePersonRL);

        personalDataPic = (CircleImageView) findViewById(R.id.personalDataPic);
        examineStateText = (TextView) findViewById(R.id.examineStateTv);
        phoneNumText = (TextView) findViewById(R.id.phoneNumTv);
        highestDegreeText = (TextView) findViewById(R.id.highestDegreeTV);
        graduatedText = (TextView) findViewById(R.id.graduatedTv);
        majorText = (TextView) findViewById(R.id.majorTv);
        firmText = (TextView) findViewById(R.id.FirmTv);
        addressText = (TextView) findViewById(R.id.addressTv);
        backText = (TextView) findViewById(R.id.backTV);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

/*
 * Shows a law office's details on a read-only screen and hands the office to an edit screen.
 * bindOffice can run before or after the view exists: it always stores the office, fills the text
 * views only once they have been found, and onCreateView replays it for an office stored earlier.
 * The edit button passes the office through MyApplication's session object and starts the edit
 * activity with request code 1. When onActivityResult gets that code with RESULT_OK, it reads the
 * session object back and rebinds it.
 */
package com.soldario.fragment;

import android.annotation.TargetApi;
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
import android.widget.TextView;

import com.soldario.MyApplication;
import com.soldario.app.EditFirmInfoActivity;
import com.soldario.app.R;
import com.soldario.entity.LawyerOffice;

/**
 * 律所信息
 */

public class FirmInfoFragment extends Fragment {
    private TextView officeName;
    private TextView officeNumber;
    private TextView officeInfo;
    private TextView officeQualification;
    private TextView bankBranch;
    private TextView officeBankCard;
    private TextView stateOwnedLawFirm;
    private TextView editButton;

    /**
     * Last office passed to bindOffice; kept so that a later onCreateView can render it and the
     * edit click sends the current one.
     */
    private LawyerOffice office;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout_* attributes on the XML root are not applied.
        View view = inflater.inflate(R.layout.fragment_firminfo, null);
        officeName = (TextView) view.findViewById(R.id.officeNameTV);
        officeNumber = (TextView) view.findViewById(R.id.officeNumberTV);
        officeInfo = (TextView) view.findViewById(R.id.officeInfoTV);
        officeQualification = (TextView) view.findViewById(R.id.officeQualificationTV);
        bankBranch = (TextView) view.findViewById(R.id.officeBankTV);
        officeBankCard = (TextView) view.findViewById(R.id.officeBankCardTV);
        stateOwnedLawFirm = (TextView) view.findViewById(R.id.stateOwnedLawFirmTV);

        editButton = (TextView)view.findViewById(R.id.editTV);
        // Covers bindOffice having been called before the view existed: the stored office is drawn
        // now.
        if (office != null) {
            bindOffice(office);
        }
        return view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void bindOffice(LawyerOffice office) {
        if (office != null) {
            this.office = office;
            // officeName stands for the whole set of views: null means onCreateView has not run
            // yet, so only the office is stored.
            if (officeName != null) {
                // An office with an empty id leaves the text fields unchanged but still wires the
                // edit button.
                if (!TextUtils.isEmpty(office.getOfficeId())) {
                    officeName.setText(TextUtils.isEmpty(office.getOfficeName()) ? "" : office.getOfficeName());

                    // Concatenation turns whatever getOfficeNumber returns into a string before
                    // display.
                    officeNumber.setText("" + office.getOfficeNumber());

                    officeInfo.setText(TextUtils.isEmpty(office.getOfficeInfo()) ? "" : office.getOfficeInfo());
                    officeQualification.setText(TextUtils.isEmpty(office.getOfficeQualification()) ? "" : office.getOfficeQualification());
                    bankBranch.setText(office.getBankBranch());
                    officeBankCard.setText(TextUtils.isEmpty(office.getOfficeBankCard()) ? "" : office.getOfficeBankCard());
                    stateOwnedLawFirm.setText(office.getStateOwnedLawFirmTitle());
                }

                // Each bind replaces the listener. The click reads the field, not the parameter,
                // so it sends the office bound last.
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), EditFirmInfoActivity.class);
                        // The office reaches the edit activity through the session object, not
                        // through intent extras.
                        MyApplication.setSessionObject(FirmInfoFragment.this.office);
                        // Started from the host activity with request code 1, the code that
                        // onActivityResult checks for.
                        getActivity().startActivityForResult(intent, 1);
                    }
                });
            }

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A null result intent is treated as no result, even with RESULT_OK.
        if (result != null && requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Object object = MyApplication.getSessionObject();
            // instanceof also rejects a null session object.
            if (object instanceof LawyerOffice) {
                office = (LawyerOffice) object;
                bindOffice(office);
            }
        }
    }
}

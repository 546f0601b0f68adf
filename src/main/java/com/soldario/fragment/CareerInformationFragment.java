/*
 * Popup screen for career information: it inflates the layout, sets the popup title, and binds the
 * phone info text, the send-code and next buttons, and the inputs for verification code, real
 * name, ID number, professional number and vocational details. Nothing here reads the inputs,
 * sends a code or moves to a next step.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldario.app.R;

import sollemex.library.ui.base.PopupFragment;

public class CareerInformationFragment extends PopupFragment{
    private TextView phoneNumInfoTv, nextTv, sendMsgTv;
    private EditText msgCodeEt, realNameEt, idCodeEt, professionalNumEt, vocationalEt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_career_information, container, false);
        // The title is passed to the PopupFragment host through setTitleText.
        setTitleText("职业信息");
        phoneNumInfoTv = (TextView) root.findViewById(R.id.phoneNuminfoTV);
        nextTv = (TextView) root.findViewById(R.id.nextTV);
        sendMsgTv = (TextView) root.findViewById(R.id.sendMsgTV);
        msgCodeEt = (EditText) root.findViewById(R.id.msgCodeET);
        realNameEt = (EditText) root.findViewById(R.id.reallyNameET);
        idCodeEt = (EditText) root.findViewById(R.id.IDCodeET);
        professionalNumEt = (EditText) root.findViewById(R.id.professionalNumET);
        vocationalEt = (EditText) root.findViewById(R.id.VocationalET);
        // The layout's android:onClick names CareerInformationActivity's handler, which the popup host lacks.
        sendMsgTv.setOnClickListener(null);
        // Clears the next button's listener too; under standard Android behaviour both views stay
        // clickable, but a tap now does nothing.
        nextTv.setOnClickListener(null);
        return root;
    }
}

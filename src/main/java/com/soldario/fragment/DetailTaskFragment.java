/*
 * Popup that shows a task's details: it inflates the layout, sets the title and binds the text
 * views and the customer's head image. The call-customer view is the only one given a listener; it
 * opens a ConvienceServiceDialog with a message option and a phone option. The phone option opens
 * the dialer with a fixed tel: number, and both options close the dialog.
 */
package com.soldario.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldario.app.R;
import com.soldario.view.CircleImageView;
import com.soldario.view.ConvienceServiceDialog;

import sollemex.library.ui.base.PopupFragment;

public class DetailTaskFragment extends PopupFragment {

    /**
     * Bound in onCreateView but given no text here; whatever fills them must run after the view is
     * created.
     */
    private TextView taskTitleTv, taskStateTv, serviceTypeTv, additionalServicesTv, orderTimeTv, orderMoneyTv, vouchersTv, actualPaymentTv, nameTv, contactWayTv, contextTv, pushServiceContractTv, completeTv, callCustomerTv;
    private CircleImageView headPicView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_task_detail, container, false);
        setTitleText("任务详情");
        taskTitleTv = (TextView) root.findViewById(R.id.taskTitledetailTv);
        taskStateTv = (TextView) root.findViewById(R.id.taskStatedetailTv);
        serviceTypeTv = (TextView) root.findViewById(R.id.ServiceTypedetailTv);
        additionalServicesTv = (TextView) root.findViewById(R.id.AdditionalServicesdetailTv);
        orderTimeTv = (TextView) root.findViewById(R.id.orderTimedetailTv);
        orderMoneyTv = (TextView) root.findViewById(R.id.orderMoneyTV);
        vouchersTv = (TextView) root.findViewById(R.id.vouchersTV);
        actualPaymentTv = (TextView) root.findViewById(R.id.actualPaymentTV);
        nameTv = (TextView) root.findViewById(R.id.nameTv);
        contactWayTv = (TextView) root.findViewById(R.id.contactWayTV);
        contextTv = (TextView) root.findViewById(R.id.contextTv);
        pushServiceContractTv = (TextView) root.findViewById(R.id.pushServiceContractTV);
        completeTv = (TextView) root.findViewById(R.id.complateTV);
        callCustomerTv = (TextView) root.findViewById(R.id.callCustomer);
        headPicView = (CircleImageView) root.findViewById(R.id.headPicDetail);
        // Builds a new dialog on each tap, so it has no state carried over from earlier taps.
        callCustomerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConvienceServiceDialog.Builder(getActivity()).setMsgListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The message option only closes the dialog.
                        dialogInterface.dismiss();
                    }
                }).setPhoneListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call, so it needs no call permission.
                        Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10000000000"));
                        startActivity(intent);
                        // The dialog is dismissed after the dialer starts, so the popup is back in
                        // view when the user returns.
                        dialogInterface.dismiss();
                    }
                }).create().show();
            }
        });
        return root;
    }
}

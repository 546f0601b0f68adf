/*
 * Shows a task detail screen and lets the user contact the customer. onCreate looks up the task's
 * text views and head picture without filling them. It then makes the call-customer view open a
 * ConvienceServiceDialog. The dialog's message action only dismisses it; its phone action opens
 * the dialer with a fixed number and then dismisses the dialog.
 */
package com.soldario.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldario.view.CircleImageView;
import com.soldario.view.ConvienceServiceDialog;

import sollemex.library.ui.base.BaseActivity;

public class DetailTaskActivity extends BaseActivity {
    /**
     * Text views of the detail layout. callCustomerButton is a TextView used as a button and is
     * the only one given a listener.
     */
    private TextView taskTitleText, taskStateText, serviceTypeText, additionalServicesText,
            orderTimeText, orderMoneyText, vouchersText, actualPaymentText, nameText,
            contactWayText, contextText, pushServiceContractText, completeText, callCustomerButton;
    private CircleImageView headPicImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_task_detail);

        taskTitleText = (TextView) findViewById(R.id.taskTitledetailTv);
        taskStateText = (TextView) findViewById(R.id.taskStatedetailTv);
        serviceTypeText = (TextView) findViewById(R.id.ServiceTypedetailTv);
        additionalServicesText = (TextView) findViewById(R.id.AdditionalServicesdetailTv);
        orderTimeText = (TextView) findViewById(R.id.orderTimedetailTv);
        orderMoneyText = (TextView) findViewById(R.id.orderMoneyTV);
        vouchersText = (TextView) findViewById(R.id.vouchersTV);
        actualPaymentText = (TextView) findViewById(R.id.actualPaymentTV);
        nameText = (TextView) findViewById(R.id.nameTv);
        contactWayText = (TextView) findViewById(R.id.contactWayTV);
        contextText = (TextView) findViewById(R.id.contextTv);
        pushServiceContractText = (TextView) findViewById(R.id.pushServiceContractTV);
        completeText = (TextView) findViewById(R.id.complateTV);
        callCustomerButton = (TextView) findViewById(R.id.callCustomer);
        headPicImage = (CircleImageView) findViewById(R.id.headPicDetail);

        callCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built inside the click handler, so every tap creates a new one.
                new ConvienceServiceDialog.Builder(DetailTaskActivity.this)
                        .setMsgListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPhoneListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_DIAL opens the dialer with the number filled in and
                                // leaves placing the call to the user, so this intent needs no
                                // call permission.
                                Intent intent = new Intent(
                                        Intent.ACTION_DIAL, Uri
                                        .parse("tel:13800000000"));
                                startActivity(intent);
                                // Dismissed after startActivity, so the dialog is already closed
                                // when the user comes back from the dialer.
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });
    }
}

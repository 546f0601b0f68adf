/*
 * Shows the Mine tab and sends each of its five rows to a screen: the person center opens through
 * SingleFragmentActivity with its tag, while income, invoice, feedback and about each start their
 * own activity. onCreateView makes this fragment the click listener of all five rows, and onClick
 * picks the screen by the clicked view's id.
 */
package com.soldario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldario.app.AboutLvGeActivity;
import com.soldario.app.AdaviceBackActivity;
import com.soldario.app.InvoiceActivity;
import com.soldario.app.MyIncomeActivity;
import com.soldario.app.R;
import com.soldario.app.SingleFragmentActivity;

/**
 * 我的：个人中心、我的收入、申请开票、意见反馈、关于
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        view.findViewById(R.id.personCenterTV).setOnClickListener(this);
        view.findViewById(R.id.myIncomeTV).setOnClickListener(this);
        view.findViewById(R.id.invoiceTV).setOnClickListener(this);
        view.findViewById(R.id.adviceBackTV).setOnClickListener(this);
        view.findViewById(R.id.aboutTV).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the five rows registered in onCreateView call this listener, so each id has a case
        // and no other view reaches here.
        switch (v.getId()) {
            case R.id.personCenterTV: // 个人中心
                // The person center has no activity of its own; it is a fragment hosted by
                // SingleFragmentActivity and chosen by this tag.
                SingleFragmentActivity.start(getActivity(), SingleFragmentActivity.TAG_PERSON_CENTER);
                break;
            case R.id.myIncomeTV: // 我的收入
                startActivity(new Intent(getActivity(), MyIncomeActivity.class));
                break;
            case R.id.invoiceTV: // 申请开票
                startActivity(new Intent(getActivity(), InvoiceActivity.class));
                break;
            case R.id.adviceBackTV: // 意见反馈
                startActivity(new Intent(getActivity(), AdaviceBackActivity.class));
                break;
            case R.id.aboutTV: // 关于
                startActivity(new Intent(getActivity(), AboutLvGeActivity.class));
                break;
        }
    }
}

/*
 * Lets the user search bank branches by name and return one to the caller. A tap on the search
 * control sends the typed name to the search-bank endpoint, and the success listener replaces
 * bankBranches and notifies the adapter, which renders each entry as province, city and branch
 * name. Tapping a row asks for confirmation in a dialog. It then puts the chosen BankBranch under
 * the extra "bank" in the activity's own launching intent and finishes with RESULT_OK. A progress
 * dialog is shown when a search starts and dismissed by the request's finish listener.
 */
package com.soldario.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.entity.BankBranch;
import com.soldario.util.DimenUtil;
import com.soldario.util.KeyboardUtil;
import com.soldario.util.ToastUtils;

import sollemex.library.http.FinishListener;
import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;

import java.util.ArrayList;
import java.util.List;

public class ChoseBankActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText searchEditText;
    private ListView bankListView;

    /**
     * Backing list shared with the adapter. Only searchBank's success listener replaces its
     * contents, and row clicks index into it by position.
     */
    private List<BankBranch> bankBranches = new ArrayList<>();
    /**
     * Created while the activity object is constructed, before onCreate, so the adapter and its
     * padding already exist when initViews attaches it.
     */
    private BaseAdapter adapter = new BankBranchAdapter();

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_bank);

        initViews();
    }

    private void initViews() {
        searchEditText = (EditText) super.findViewById(R.id.searchET);
        bankListView = (ListView) super.findViewById(R.id.bankLV);

        bankListView.setAdapter(adapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final BankBranch branch = bankBranches.get(i);
                // Position i indexes bankBranches directly because the adapter shows the list in
                // the same order. The dialog shows the branch name. Only the positive button
                // returns a result; the negative one just closes the dialog.
                new AlertDialog.Builder(ChoseBankActivity.this).setMessage(branch.getBankBranchName()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The result goes back in the same intent that started this activity, so
                        // any extras the caller put there are returned along with "bank".
                        getIntent().putExtra("bank", branch);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIV:
                finish();
                break;
            case R.id.searchTV:
                // The keyboard toggle runs before the emptiness check, so it happens even when no
                // search is started.
                KeyboardUtil.toggleSoftInput(this, view);
                String bankBranchName = searchEditText.getText().toString();
                // Only the emptiness test uses the trimmed text; the untrimmed name is what gets
                // sent. So "  city bank " goes out with its spaces, while "   " starts no search.
                if (!TextUtils.isEmpty(bankBranchName.trim())) {
                    searchBank(bankBranchName);
                }

                break;
        }
    }

    private void searchBank(String bankBranchName) {
        showProgress("查询中...");
        JsonRequest.create("/lawyer/interface/search-bank").addParam("bankBranchName",bankBranchName)
                .setSuccessListener(new ActionListener() {
                    // Not assigned anywhere in this listener's code; onAction handles it being
                    // null as well as empty.
                    List<BankBranch> bankBranchs;
                    @Override
                    public void onAction() {
                        // 清空数据,更新列表
                        if (bankBranchs == null || bankBranchs.size() == 0) {
                            ToastUtils.showToast("没有查询到相关银行");
                        }
                        // Old rows are cleared even when nothing was found, so a search with no
                        // match empties the list instead of keeping earlier results.
                        bankBranches.clear();
                        if (bankBranchs != null) {
                            bankBranches.addAll(bankBranchs);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }).setFinishListener(new FinishListener() {
            @Override
            public void onFinish() {
                dismissProgress();
            }
        }).start();
    }


    /**
     * Creates the dialog on first use and reuses it afterwards. The message and the outside-touch
     * setting are applied only at creation, so later calls keep the first message.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ChoseBankActivity.this);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing if showProgress was never called.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private class BankBranchAdapter extends BaseAdapter {
        /**
         * 15dp converted to pixels once per adapter and applied to all four sides of every row.
         */
        private int padding = DimenUtil.dpToPx(15f);

        @Override
        public int getCount() {
            return bankBranches.size();//行数
        }

        @Override
        public Object getItem(int position) {
            return bankBranches.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, since the list entries carry no stable key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new row in code: a vertical layout holding a location line above
            // a branch-name line.
            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(padding, padding, padding, padding);
            TextView bankProviceTV = new TextView(parent.getContext());
            TextView bankBranchNameTV = new TextView(parent.getContext());

            BankBranch bankBranch  = bankBranches.get(position);
            String province = bankBranch.getBankProvice();
            String city = bankBranch.getBankCity();

            // Province and city are joined by two spaces, e.g. province "A" and city "B" show as
            // "A  B". A null part appears as "null" through Java string concatenation.
            bankProviceTV.setText(province + "  " + city);
            bankBranchNameTV.setText(bankBranches.get(position).getBankBranchName());

            linearLayout.addView(bankProviceTV);
            linearLayout.addView(bankBranchNameTV);
            return linearLayout;
        }
    }

}

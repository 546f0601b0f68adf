/*
 * Main screen listing tasks matched to the lawyer, with a banner for the lawyer's audit state, an
 * order on/off toggle and a customer-service call button. Tasks load page by page, and the match
 * id of the first task on page 1 is saved to preferences. The lawyer held by MyApplication is read
 * by refreshStatus and by item clicks. At view creation the banner reflects the cached lawyer; the
 * base-info request then stores a fresh copy and calls refreshStatus again. The toggle asks the
 * server for the opposite order status, and only on success updates the icon, orderOn and the
 * stored status, and stops or starts the data service.
 */
package com.soldario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.MyApplication;
import com.soldario.adapter.MainPageTaskAdapter;
import com.soldario.app.R;
import com.soldario.app.WebViewActivity;
import com.soldario.entity.Lawyer;
import com.soldario.entity.Task;
import com.soldario.service.GetDataService;
import com.soldario.util.DimenUtil;
import com.soldario.util.JsonUtils;
import com.soldario.util.PhoneUtils;
import com.soldario.util.PrefsUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.FinishListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.base.BaseActivity;
import sollemex.library.ui.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 程序主页面：项目匹配列表
 */
public class MainPageFragment extends Fragment implements View.OnClickListener, PullDownView.OnPullDownListener {

    private PullDownView pullDownView;
    private TextView callButton;
    private MainPageTaskAdapter adapter;
    private ImageView orderToggleIV;
    private TextView promptText;
    /**
     * Mirrors the lawyer's order status and is false only for NO_ORDER. refreshStatus and a
     * successful toggle keep it in step with the icon.
     */
    private boolean orderOn = true;

    private List<Task> tasks = new ArrayList<>();
    /**
     * Last page loaded; load-more asks for the next one. It changes only on success, so a failed
     * load is retried with the same page.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_page, container, false);
        pullDownView = (PullDownView) view.findViewById(R.id.pullDownView);
        callButton = (TextView) view.findViewById(R.id.callTV);
        orderToggleIV = (ImageView) view.findViewById(R.id.clickChangeIV);
        promptText = (TextView) view.findViewById(R.id.promptTV);
        // The adapter shares the tasks list, which each load changes in place.
        adapter = new MainPageTaskAdapter(getActivity(), tasks);

        pullDownView.setOnPullDownListener(this);
        ListView listView = pullDownView.getListView();
        listView.setDivider(null);
        // Row gap is 10 dp, converted to pixels for this device.
        listView.setDividerHeight(DimenUtil.dipToPx(getActivity(), 10.0F));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped task goes into the session object as well as into the POST body.
                // position - 1 gives its index, so position 1 reads tasks.get(0).
                MyApplication.setSessionObject(tasks.get(position - 1));
                Map<String, String> body = new HashMap<>();
                body.put("lawyerId", MyApplication.getLawyer().getLawyerId());
                body.put("taskMatchId", tasks.get(position - 1).getTaskMatchId());
                body.put("taskType", tasks.get(position - 1).getTaskType());
                // Request code 1, although onActivityResult reloads on any RESULT_OK without
                // checking the code.
                WebViewActivity.startWebViewActivityForResult(getActivity(), 1, "项目详情", "POST"
                        , "https://www.legalservice.example/lawyer/interface/task-info", body, true);
            }
        });

        // 主页面响铃接单按钮监听
        orderToggleIV.setOnClickListener(this);
        callButton.setOnClickListener(this);

        pullDownView.setAutoLoadMore(true, 1);
        loadTasks(1);
        // Runs against the lawyer already cached in MyApplication, before loadLawyerInfo's reply
        // replaces it. A lawyer must already be stored there, since refreshStatus calls methods on
        // it.
        refreshStatus();
        loadLawyerInfo();
        return view;
    }

    //加载律师基本信息
    public void loadLawyerInfo() {
        JsonRequest.create("/lawyer/interface/lawyer-base-info")
                .addParam("lawyerId", PrefsUtils.getLawyerId())
                .setSuccessListener(new ActionListener() {
                    // Not assigned in this code; onAction stores it as the current lawyer, so
                    // later reads see the fresh copy.
                    Lawyer lawyer;

                    @Override
                    public void onAction() {
                        MyApplication.setLawyer(lawyer);
                        refreshStatus();
                    }
                }).start();
    }

    // 刷新当前审核状态
    public void refreshStatus() {
        // 获取当前审核状态
        switch (MyApplication.getLawyer().getLawyerState()) {
            // Each state maps to banner text, and only NORMAL hides the banner. Any unlisted state
            // shows the abnormal-state text. A null state would throw, because a switch on a null
            // String raises NullPointerException.
            case "PENDING_AUDIT":
                promptText.setText("待审核");
                promptText.setVisibility(View.VISIBLE);
                break;
            case "NORMAL":
                promptText.setText("审核通过");
                promptText.setVisibility(View.GONE);
                break;
            case "FREEZE":
                promptText.setText("冻结");
                promptText.setVisibility(View.VISIBLE);
                break;
            case "REMOVE":
                promptText.setText("注销");
                promptText.setVisibility(View.VISIBLE);
                break;
            case "IMPERFECT_INFO":
                promptText.setText("个人信息待完善");
                promptText.setVisibility(View.VISIBLE);
                break;
            default:
                promptText.setText("审核状态异常");
                promptText.setVisibility(View.VISIBLE);
                break;
        }
        // Any status other than NO_ORDER, including null, counts as taking orders.
        if ("NO_ORDER".equals(MyApplication.getLawyer().getLawyerOrderStatus())) {
            orderOn = false;
            orderToggleIV.setImageResource(R.drawable.xiuxi);
        } else {
            orderOn = true;
            orderToggleIV.setImageResource(R.drawable.qiangdan);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callTV: {
                // 打电话
                PhoneUtils.callPhone((BaseActivity) getActivity(), JsonUtils.getCustomerServicePhone());
                break;
            }
            case R.id.clickChangeIV: {
                toggleOrderStatus();
                break;
            }
        }
    }

    //切换状态
    private void toggleOrderStatus() {
        // Clicks stay blocked until the finish listener re-enables them, so a second tap cannot
        // send a request while the first is pending.
        orderToggleIV.setClickable(false);
        // Asks for the opposite of the current state. The icon, stored status and orderOn change
        // only in the success listener.
        if (orderOn) {// 如果当前是开的
            // 调用方法更改状态
            JsonRequest.create("/lawyer/interface/update-order-status")
                    .addParam("lawyerId", PrefsUtils.getLawyerId())
                    .addParam("lawyerOrderStatus", "NO_ORDER")
                    .setSuccessListener(new ActionListener() {
                        @Override
                        public void onAction() {
                            orderToggleIV.setImageResource(R.drawable.xiuxi);
                            MyApplication.getLawyer().setLawyerOrderStatus("NO_ORDER");
                            // Flips to false, matching the NO_ORDER just stored.
                            orderOn = !orderOn;
                            if (GetDataService.getBinder() != null) {
                                // The service is stopped only when a binder exists; without one,
                                // the status still changes.
                                GetDataService.getBinder().stop();
                            }
                        }
                    }).setFinishListener(new FinishListener() {
                @Override
                public void onFinish() {
                    orderToggleIV.setClickable(true);
                }
            }).start();
        } else {// 如果当前是关的
            // 调用方法更改状态
            JsonRequest.create("/lawyer/interface/update-order-status")
                    .addParam("lawyerId", PrefsUtils.getLawyerId())
                    .addParam("lawyerOrderStatus", "YES_ORDER")
                    .setSuccessListener(new ActionListener() {
                        @Override
                        public void onAction() {
                            orderToggleIV.setImageResource(R.drawable.qiangdan);
                            MyApplication.getLawyer().setLawyerOrderStatus("YES_ORDER");
                            // Flips to true, matching the YES_ORDER just stored.
                            orderOn = !orderOn;
                            if (GetDataService.getBinder() != null) {
                                GetDataService.getBinder().start();
                            }
                        }
                    }).setFinishListener(new FinishListener() {
                @Override
                public void onFinish() {
                    orderToggleIV.setClickable(true);
                }
            }).start();
        }
    }

    private void loadTasks(final int page) {
        JsonRequest.create("/lawyer/interface/task-match-list")
                .addParam("lawyerId", PrefsUtils.getLawyerId())
                .addParam("page", "" + page)
                .setSuccessListener(new ActionListener() {
                    List<Task> rows;
                    int total;

                    @Override
                    public void onAction() {
                        if (page == 1) {
                            tasks.clear();
                            // Page 1's first task match id is saved under NEW_TASK_ID_KEY. An
                            // empty or null first page leaves the saved id untouched.
                            if (rows != null && rows.size() != 0) {
                                PrefsUtils.putString(PrefsUtils.NEW_TASK_ID_KEY, rows.get(0).getTaskMatchId());
                            }
                        }
                        currentPage = page;
                        // A null rows is handled as an empty page and ends the list in the check
                        // below.
                        if (rows != null) {
                            tasks.addAll(rows);
                        }
                        adapter.notifyDataSetChanged();
                        // setMore re-enables loading after a refresh, even if an earlier load had
                        // reached the end. A reply with no rows ends the list.
                        if (tasks.size() >= total || rows == null || rows.size() == 0) {
                            pullDownView.setNoMore();
                        } else {
                            pullDownView.setMore();
                        }
                    }
                }).setFinishListener(new FinishListener() {
            @Override
            public void onFinish() {
                pullDownView.finishLoadMore();
                pullDownView.finishRefresh();
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        loadTasks(1);
    }

    @Override
    public void onLoadMore() {
        loadTasks(currentPage + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any OK result reloads page 1.
        if (resultCode == Activity.RESULT_OK) {
            loadTasks(1);
        }
    }
}

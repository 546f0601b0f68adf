/*
 * Shows one paged list of tasks filtered by a task state. It fetches from the accepted-task or the
 * launched-task endpoint, chosen by the type argument. Pull-down refresh, onResume and becoming
 * the visible page all load page 1, which replaces the list; load-more asks for the page after the
 * last one loaded and appends it. Tapping a row opens the task detail in a web view. If the
 * fragment is marked visible when its view is created, a runnable also re-renders the rows every
 * minute without fetching.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldario.MyApplication;
import com.soldario.adapter.LaunchTaskAdapter;
import com.soldario.app.R;
import com.soldario.app.WebViewActivity;
import com.soldario.entity.LaunchTask;
import com.soldario.util.DateUtils;
import com.soldario.util.PrefsUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.FinishListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务列表页
 */
public class LaunchTaskListFragment extends Fragment implements PullDownView.OnPullDownListener {

    /**
     * The type picks the endpoint in loadTasks: TYPE_TASK_LIST gets the accepted list, and any
     * other value gets the launched list.
     */
    public static final int TYPE_TASK_LIST = 1;
    public static final int TYPE_LAUNCH_TASK = 2;
    private PullDownView pullDownView;
    private List<LaunchTask> tasks;

    private LaunchTaskAdapter adapter;
    /**
     * Last page loaded successfully. Because it is set only on success, load-more after a failed
     * request asks for the same page again.
     */
    private int currentPage;
    private String taskState;
    private int taskType;
    private Handler handler = new Handler();

    /**
     * onCreateView reads the arguments back under these same keys.
     */
    public static final LaunchTaskListFragment newInstance(String taskState, int taskType) {
        LaunchTaskListFragment f = new LaunchTaskListFragment();
        Bundle args = new Bundle();
        args.putString("taskState", taskState);
        args.putInt("type", taskType);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_list, container, false);
        pullDownView = (PullDownView) view.findViewById(R.id.pullDownView);
        // The adapter keeps this list, so loadTasks changes it in place and then only notifies.
        tasks = new ArrayList<>();
        adapter = new LaunchTaskAdapter(getActivity(),tasks);
        pullDownView.getListView().setAdapter(adapter);
        pullDownView.getListView().setDivider(null);
        pullDownView.getListView().setDividerHeight(2);
        pullDownView.setAutoLoadMore(true, 1);
        pullDownView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> params = new HashMap<>();
                params.put("lawyerId", MyApplication.getLawyer().getLawyerId());
                // Subtracts one from the list position to index tasks: position 1 reads
                // tasks.get(0).
                params.put("taskId", tasks.get(position-1).getTaskId());
                WebViewActivity.startWebViewActivity(getActivity(), "任务详情", "POST", "https://www.legalservice.example/lawyer/interface/task-detail", params, true);
            }
        });
        pullDownView.setOnPullDownListener(this);
        Bundle bundle = getArguments();
        // With no arguments, taskState stays null and taskType stays 0, which selects the
        // launched-task endpoint.
        if (bundle != null) {
            taskState = bundle.getString("taskState");
            taskType = bundle.getInt("type");
        }
        // Only a fragment already marked visible loads and starts the timer here; other pages load
        // through onResume and setUserVisibleHint.
        if (getUserVisibleHint()) {
            loadTasks(1);
            // Removes the runnable from an earlier view before a new one is created, so the old
            // timer stops.
            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("LaunchTaskListFragment", "notifyDataSetChanged():" + DateUtils.formatDate(System.currentTimeMillis(),"HH:mm:ss"));
                    adapter.notifyDataSetChanged();
                    // Reposts itself every 60 * 1000 ms to re-render rows without fetching. It is
                    // removed in onDestroy, or when a new view replaces it.
                    handler.postDelayed(this, 60 * 1000);
                }
            };
            // The first run happens right away; after that the runnable reposts itself.
            handler.post(refreshRunnable);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, in addition to any load started in onCreateView.
        onRefresh();
    }

    /**
     * Held in a field so that onDestroy and a later onCreateView can remove it.
     */
    Runnable refreshRunnable;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    private void loadTasks(final int page) {
        String url;

        if (taskType == TYPE_TASK_LIST) {
            url = "/lawyer/interface/lawyer-task-list";//接受的任务列表
        } else {
            url = "/lawyer/interface/lawyer-launch-task";//发起的任务列表
        }

        JsonRequest.create(url)
                .addParam("lawyerId", PrefsUtils.getLawyerId())
                .addParam("taskState", taskState)
                .addParam("page", "" + page)
                .setSuccessListener(new ActionListener() {
                    // rows and total are not assigned in this code. onAction reads them as the
                    // page's tasks and the overall task count.
                    List<LaunchTask> rows;
                    int total;

                    @Override
                    public void onAction() {
                        // Page 1 replaces the list; any other page appends to it.
                        if (page == 1) {
                            tasks.clear();
                        }
                        currentPage = page;
                        tasks.addAll(rows);
                        adapter.notifyDataSetChanged();
                        // Stops further loading once total is reached or an empty page arrives, and
                        // allows it again otherwise (a reload after the end was reached).
                        if (tasks.size() >= total || rows.size() == 0) {
                            pullDownView.setNoMore();
                        } else {
                            pullDownView.setMore();
                        }
                    }
                }).setFinishListener(new FinishListener() {
            @Override
            public void onFinish() {
                // Ends both the load-more and the refresh indicators, whichever one started the
                // request.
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() skips loading before the view exists, while tasks and the adapter are still
        // null; onCreateView covers that case.
        if (isVisibleToUser && isVisible()) {
            loadTasks(1);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}

/*
 * Shows a paged list of tasks for the lawyer id in PrefsUtils, filtered by the taskState and type
 * given to newInstance. PullDownView's refresh and load-more gestures call onRefresh and
 * onLoadMore. Both go through loadPage, which appends a page or, for page 1, replaces the list.
 * Page 1 is also requested when the view is created while visible, on every resume and whenever
 * the fragment becomes visible. A handler runnable redraws rows once a minute, and tapping a row
 * opens its details in WebViewActivity.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldario.MyApplication;
import com.soldario.adapter.TaskListAdapter;
import com.soldario.app.R;
import com.soldario.app.WebViewActivity;
import com.soldario.entity.Task;
import com.soldario.util.PrefsUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.FinishListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListFragment extends Fragment implements PullDownView.OnPullDownListener {
    private TaskListAdapter taskAdapter;
    private String taskState;
    private int type;

    public static final int taskListType = 1;
    public static final int launchTaskType = 2;

    private PullDownView pullDownView;
    private List<Task> tasks;
    private int currentPage;

    // 自动刷新时间
    private Handler handler = new Handler();
    private Runnable refreshRunnable;

    /**
     * Arguments travel in a Bundle for onCreateView to read. Without them, taskState stays null
     * and type stays 0, which loadPage treats like launchTaskType.
     */
    public static final TaskListFragment newInstance(String taskState, int type) {
        TaskListFragment f = new TaskListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("taskState", taskState);
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_list, container, false);

        pullDownView = (PullDownView) view.findViewById(R.id.pullDownView);
        tasks = new ArrayList<Task>();
        taskAdapter = new TaskListAdapter(getActivity(), tasks);
        pullDownView.getListView().setAdapter(taskAdapter);
        pullDownView.getListView().setDivider(null);
        pullDownView.getListView().setDividerHeight(2);
        pullDownView.enableAutoLoadMore(true, 1);
        pullDownView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("lawyerId", MyApplication.getLawyer().getLawyerId());
                // position - 1 skips one leading row of the list, so position 1 opens
                // tasks.get(0).
                params.put("taskMatchId", tasks.get(position - 1).getTaskMatchId());
                params.put("taskType", tasks.get(position - 1).getTaskType());

                WebViewActivity.startWebViewActivity(getActivity(), "任务详情", "POST", "http://www.service.example/lawyer/interface/lawyer-task-info", params, true);
            }
        });
        pullDownView.setOnPullDownListener(this);
        // Arguments are read before the first loadPage below, which sends taskState and uses type.
        Bundle bundle = getArguments();
        if (bundle != null) {
            taskState = bundle.getString("taskState");
            type = bundle.getInt("type");
        }

        if (getUserVisibleHint()) {
            loadPage(1);
            // Redraws the rows every 60 s (1000 * 60 ms) without a new request. It reposts itself
            // until onDestroy removes it, or a new view replaces it here.
            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
            }
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    taskAdapter.notifyDataSetChanged();
                    handler.postDelayed(this, 1000 * 60);
                }
            };
            handler.post(refreshRunnable);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * type picks the endpoint: taskListType asks for the task list, and any other value asks for
     * launched tasks.
     */
    private void loadPage (final int page) {
        JsonRequest.request(type == taskListType ? "/lawyer/interface/lawyer-task-list" : "/lawyer/interface/lawyer-launch-task")
                .param("lawyerId", PrefsUtils.getLawyerId())
                .param("taskState", taskState)
                .param("page", page + "")
                .setSuccessListener(new ActionListener() {
                    int total;
                    List<Task> rows;

                    @Override
                    public void onAction() {
                        // Page 1 clears the list so a refresh replaces rows. currentPage moves
                        // only on success, so a failed load-more retries the same page next time.
                        if (page == 1) {
                            tasks.clear();
                        }
                        currentPage = page;
                        tasks.addAll(rows);
                        taskAdapter.notifyDataSetChanged();
                        // Stops load-more once the list reaches total or a page comes back empty.
                        // Example: with total 25 and 10 rows per page, sizes 10 and 20 keep
                        // "more", and 25 sets "no more".
                        if (tasks.size() >= total || rows.size() == 0) {
                            pullDownView.setNoMore();
                        } else {
                            pullDownView.setMore();
                        }
                    }
                })
                .setFinishListener(new FinishListener() {
                    @Override
                    public void onFinish() {
                        // Both indicators are cleared because the same request serves refresh and
                        // load-more.
                        pullDownView.notifyLoadMoreFinished();
                        pullDownView.notifyRefreshFinished();
                    }
                })
                .start();
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        loadPage(currentPage + 1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() is false before the view exists, so a hint that arrives earlier is left to
        // the getUserVisibleHint check in onCreateView.
        if (isVisibleToUser && isVisible()) {
            loadPage(1);
        }
    }
}

/*
 * Shows the lawyer's account messages in a pull-down list loaded page by page, and marks a message
 * read when it is tapped. loadMessages fetches one page for the stored lawyer id; page 1 replaces
 * the list and later pages append to it, so pull-to-refresh asks for page 1 and load-more for
 * currentPage + 1. After every change the unread count is recounted from the loaded messages and
 * shown on MainActivity's message tab.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldario.adapter.AccountMessageAdapter;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.util.PrefsUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.FinishListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.view.PullDownView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息：账户消息列表，点击标为已读
 */
public class MsgFragment extends Fragment implements PullDownView.OnPullDownListener {

    private PullDownView pullDownView;
    private AccountMessageAdapter adapter;
    /**
     * The same list object is shared with the adapter, so it is cleared and filled in place rather
     * than replaced.
     */
    private List<Map<String, Object>> messages = new ArrayList<>();
    /**
     * Last page that loaded successfully; only the success callback advances it, so a failed
     * load-more asks for the same page again next time.
     */
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg, container, false);
        pullDownView = (PullDownView) view.findViewById(R.id.pullDownView);
        adapter = new AccountMessageAdapter(getActivity(), messages);
        pullDownView.getListView().setAdapter(adapter);
        pullDownView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1: the list has the pull-down header row
                Map<String, Object> message = messages.get(position - 1);
                // Only unread messages send a request; tapping a message already read does
                // nothing.
                if ("UNREAD".equals(message.get("messageState"))) {
                    markRead(message);
                }
            }
        });
        pullDownView.setOnPullDownListener(this);
        pullDownView.setAutoLoadMore(true, 1);
        loadMessages(1);
        return view;
    }

    private void loadMessages(final int page) {
        JsonRequest.create("/lawyer/interface/lawyer-message-list")
                .addParam("lawyerId", PrefsUtils.getLawyerId())
                .addParam("page", "" + page)
                .setSuccessListener(new ActionListener() {
                    List<Map<String, Object>> rows;
                    int total;

                    @Override
                    public void onAction() {
                        // A refresh drops the old rows first; without this, page 1 would be
                        // appended after the stale list and duplicate it.
                        if (page == 1) {
                            messages.clear();
                        }
                        currentPage = page;
                        messages.addAll(rows);
                        adapter.notifyDataSetChanged();
                        // Stops further loading when all messages are held or a page comes back
                        // empty; for example, with total 25 and 25 rows loaded, 25 >= 25 calls
                        // setNoMore, while 20 loaded calls setMore.
                        if (messages.size() >= total || rows.size() == 0) {
                            pullDownView.setNoMore();
                        } else {
                            pullDownView.setMore();
                        }
                        showUnreadCount();
                    }
                }).setFinishListener(new FinishListener() {
            @Override
            public void onFinish() {
                // Both indicators are ended because the same request serves both refresh and
                // load-more.
                pullDownView.finishLoadMore();
                pullDownView.finishRefresh();
            }
        }).start();
    }

    // 标为已读
    private void markRead(final Map<String, Object> message) {
        JsonRequest.create("/lawyer/interface/update-message-status")
                .addParam("msgId", message.get("msgId").toString())
                .addParam("messageState", "READED")
                .setSuccessListener(new ActionListener() {
                    @Override
                    public void onAction() {
                        // The local copy changes only after the request succeeds, so a failed
                        // request leaves the message unread in the list and in the count.
                        message.put("messageState", "READED");
                        adapter.notifyDataSetChanged();
                        showUnreadCount();
                    }
                }).start();
    }

    // 未读数显示在主页面的消息标签上
    private void showUnreadCount() {
        // Counts the loaded pages only; unread messages on pages not yet loaded are not included.
        int count = 0;
        for (Map<String, Object> message : messages) {
            if ("UNREAD".equals(message.get("messageState"))) {
                count++;
            }
        }
        // The count is shown only when the host is MainActivity; in any other host, or when
        // detached and getActivity is null, it is skipped.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setMessageCount(count);
        }
    }

    @Override
    public void onRefresh() {
        loadMessages(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one that loaded; onAction sets currentPage only on
        // success.
        loadMessages(currentPage + 1);
    }
}

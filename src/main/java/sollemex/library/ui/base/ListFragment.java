/*
 * Shows a list of rows loaded page by page from an HTTP endpoint. A subclass supplies loadPage,
 * usually by calling fetchPage, and getItemView. onCreateView builds either a plain ListView or a
 * PullDownView, depending on pagingEnabled, and loads page 1. With paging, a pull to refresh
 * reloads page 1 and load-more asks for the page after currentPage. fetchPage posts the request
 * and, on success, merges the rows into items, which the inner adapter reads.
 */
package sollemex.library.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import sollemex.library.R;
import sollemex.library.http.ActionListener;
import sollemex.library.http.FinishListener;
import sollemex.library.http.HttpRequest;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

public abstract class ListFragment<T> extends Fragment implements AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {
    protected LayoutInflater inflater;
    protected PullDownView pullDownView;
    protected ListView listView;
    protected BaseAdapter adapter;
    protected List<T> items = new ArrayList<T>();
    /**
     * The last page whose rows were merged. It is 0 until the first success and moves only on
     * success, so a failed load-more asks for the same page again.
     */
    protected int currentPage = 0;

    /**
     * Clears both the refresh and the load-more indicators because the same listener serves both
     * kinds of load.
     */
    final FinishListener loadingListener = new FinishListener() {
        @Override
        public void onFinish() {
            pullDownView.notifyLoadMoreComplete();
            pullDownView.notifyRefreshComplete();
        }
    };

    protected final boolean hasFooter;
    protected final boolean pagingEnabled;

    public ListFragment(boolean hasFooter, boolean pagingEnabled) {
        this.hasFooter = hasFooter;
        this.pagingEnabled = pagingEnabled;
    }

    protected int getDividerHeight() {
        return 2;
    }
    /**
     * Runs on each successful page before its rows are merged. A subclass can filter or change
     * them; the default returns them unchanged.
     */
    protected List<T> processRows(List<T> rows) {
        return rows;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.adapter = new ListAdapter();
        // The first page is requested as soon as the view exists, so loadPage must work before
        // onCreateView returns.
        View v = pagingEnabled ? createPullDownView(container) : createSimpleView(container);
        loadPage(1);
        return v;
    }

    private View createSimpleView(ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_simple_list, container, false);
        this.adapter = new ListAdapter();
        this.listView = (ListView)v.findViewById(R.id.simpleListView);
        this.listView.setAdapter(adapter);
        listView.setDividerHeight(getDividerHeight());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListFragment.this.onItemClick(parent, view, position, id);
            }
        });
        return v;
    }

    private View createPullDownView(ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        this.pullDownView = (PullDownView)v.findViewById(R.id.pullDownView);
        this.pullDownView.getListView().setAdapter(adapter);
        this.pullDownView.setOnPullDownListener(this);
        this.pullDownView.getListView().setDivider(null);
        this.pullDownView.getListView().setDividerHeight(getDividerHeight());
        this.pullDownView.setShowHeader();
        if (hasFooter) {
            this.pullDownView.setShowFooter();
        } else {
            this.pullDownView.setHideFooter();
        }
        this.pullDownView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shift by one to skip the pull-down header row
                ListFragment.this.onItemClick(parent, view, position - 1, id);
            }
        });
        pullDownView.enableAutoFetchMore(hasFooter, 1);
        return v;
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        loadPage(currentPage + 1);
    }

    /**
     * arguments are read as name, value pairs, so they must hold an even number of strings; an odd
     * count reads past the end of the array. Example: ("type", "2") adds type=2 before page is
     * added.
     */
    protected void fetchPage(String url, final int page, String... arguments) {
        JsonRequest request = HttpRequest.post(url);
        for (int i = 0; i < arguments.length; i += 2) {
            request.param(arguments[i], arguments[i+1]);
        }
        request.param("page", Integer.toString(page));
        request.setSuccessListener(new ActionListener() {
            List<T> rows;
            @Override
            public void onAction() {
                rows = processRows(rows);
                // Page 1 replaces the list, which makes a refresh drop old rows; later pages are
                // appended.
                if (page == 1) {
                    items.clear();
                }
                currentPage = page;
                items.addAll(rows);
                adapter.notifyDataSetChanged();
                // An empty page tells the pull-down view there is nothing more to load.
                if (pagingEnabled && rows.size() == 0) {
                    pullDownView.setNoMore();
                }
            }
        });
        // Without paging there is no PullDownView to reset, so no finish listener is set.
        if (pagingEnabled) {
            request.setFinishListener(loadingListener);
        }
        request.start();
    }

    protected void addItem(T item) {
        this.items.add(item);
        this.adapter.notifyDataSetChanged();
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);
    protected abstract void loadPage(int page);

    /**
     * Row ids are their positions, and each row's view comes from the subclass's getItemView.
     */
    public class ListAdapter extends BaseAdapter {
        @Override public int getCount() {
            return items == null ? 0 : items.size();
        }
        @Override public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }
        @Override public long getItemId(int position) {
            return position;
        }
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }
    }
}

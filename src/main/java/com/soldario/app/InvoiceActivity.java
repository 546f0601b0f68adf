/*
 * Lists invoice claims in two tabs, pending and handled, each a PageFragmet that loads pages from
 * one list endpoint filtered by its handleState argument. Pulling to refresh reloads page 1, and
 * load-more asks for the page after currentPage. Tapping an item opens a detail web page for a
 * result; the host forwards any activity result to both pages, and each page then reloads page 1.
 * InvoiceAdapter shows each claim's task name, invoice type and amount, with the amount in red.
 */
package com.soldario.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldario.MyApplication;
import com.soldario.entity.Invoice;
import com.soldario.util.PrefsUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.FinishListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.logging.Logger;
import sollemex.library.ui.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请开票
 */
public class InvoiceActivity extends AppCompatActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tab titles; their order matches pages, and their length sets the page count.
     */
    private String[] pageTitles = new String[]{"待处理", "已处理"};
    /**
     * Each page gets its handle state through its arguments, and instantiateItem may replace these
     * instances.
     */
    private PageFragmet[] pages = new PageFragmet[]{new PageFragmet("WAIT_HANDLE"), new PageFragmet("HANDLED")};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        initViews();
    }

    private void initViews() {
        tabLayout = (TabLayout) super.findViewById(R.id.tablayout);
        viewPager = (ViewPager) super.findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the manager hands back the restored page, which then takes the
                // place of the new one in pages.
                return pages[position] = (PageFragmet) super.instantiateItem(container, position);
            }

            @Override
            public int getCount() {
                return pageTitles.length;
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles[position];
            }
        });
        // Tabs take their labels from getPageTitle and follow the pager position.
        tabLayout.setupWithViewPager(viewPager);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIV:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail page is started from the activity, so its result reaches every page only
        // through this forwarding.
        for(PageFragmet page : pages){
            page.onActivityResult(requestCode, resultCode,data);
        }
    }

    @SuppressLint("ValidFragment")
    public static class PageFragmet extends Fragment {
        private PullDownView pullDownView;
        private BaseAdapter adapter;
        /**
         * Last page that loaded successfully; load-more requests currentPage + 1.
         */
        private int currentPage = 1;
        private List<Invoice> invoices = new ArrayList<Invoice>();
        /**
         * Set to true after the first visible-hint load and not reset in this class, so
         * setUserVisibleHint loads at most once per page instance.
         */
        private boolean loading = false;

        private String handleState;

        /**
         * No-argument constructor used when the framework recreates the fragment; its state then
         * comes back from the arguments.
         */
        public PageFragmet() {
        }

        PageFragmet(String handleState) {
            this.handleState = handleState;
            // Arguments survive recreation, and onCreate reads handleState back from them.
            Bundle arguments = new Bundle();
            arguments.putString("handleState", handleState);
            setArguments(arguments);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            handleState = getArguments().getString("handleState");
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_invoice_list, container, false);
            pullDownView = (PullDownView) rootView.findViewById(R.id.invoiceLV);
            // The adapter shares the invoices list, so clear and addAll show after
            // notifyDataSetChanged.
            adapter = new InvoiceAdapter(invoices);
            pullDownView.getListView().setAdapter(adapter);
            pullDownView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("lawyerId", MyApplication.getLawyer().getLawyerId());
                    // The list position is shifted by one before indexing invoices, so list
                    // position 1 opens the first invoice.
                    parameters.put("invoiceClaimId", invoices.get(position - 1).getInvoiceClaimId());
                    WebViewActivity.startWebViewActivityForResult(getActivity(),1, "发票详情", "POST",
                            "http://www.service.example/lawyer/interface/invoice-claim-detail",
                            parameters, true
                    );
                }
            });

            pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
                @Override
                public void onRefresh() {
                    loadInvoices(1);
                }

                @Override
                public void onLoadMore() {
                    loadInvoices(currentPage + 1);
                }
            });

            // Loads on view creation only for the page the user can see; other pages wait for
            // setUserVisibleHint.
            if (getUserVisibleHint()) {
                loadInvoices(1);
            }
            return rootView;
        }

        private void loadInvoices(final int page) {
            JsonRequest.create("/lawyer/interface/invoice-claim-list")
                    .addParam("lawyerId", PrefsUtils.getLawyerId())
                    .addParam("page", page + "")
                    .addParam("handleState", handleState)
                    .setActionListener(new ActionListener() {
                        int total;
                        List<Invoice> data;

                        @Override
                        public void onAction() {
                            // Page 1 replaces the list, while later pages append to it.
                            if (page == 1) {
                                invoices.clear();
                            }
                            // currentPage moves forward only when a response arrives, so a failed
                            // load-more retries the same page.
                            currentPage = page;
                            invoices.addAll(data);
                            adapter.notifyDataSetChanged();
                            // Stops load-more once the total is reached or a page comes back
                            // empty; for example, with total 25, reaching 25 loaded rows calls
                            // setNoMore.
                            if (invoices.size() >= total || data.size() == 0) {
                                pullDownView.setNoMore();
                            } else {
                                pullDownView.setMore();
                            }
                        }
                    }).setFinishListener(new FinishListener() {
                @Override
                public void onFinish() {
                    // Ends both the refresh and the load-more indicators, whichever one started
                    // the request.
                    pullDownView.notifyLoadMoreComplete();
                    pullDownView.notifyRefreshComplete();
                }
            }).execute();

        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            // isVisible is false before the view exists; in that case onCreateView makes the first
            // load.
            if (isVisibleToUser && isVisible() && !loading) {
                loading = true;
                Logger.debug("getData:" + handleState);
                loadInvoices(1);
            }
            super.setUserVisibleHint(isVisibleToUser);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Ignores the request and result codes and always reloads from page 1.
            loadInvoices(1);
        }
    }

    private static class InvoiceAdapter extends BaseAdapter {
        List<Invoice> invoices;

        InvoiceAdapter(List<Invoice> invoices) {
            this.invoices = invoices;
        }

        @Override
        public int getCount() {
            return invoices.size();
        }

        @Override
        public Object getItem(int position) {
            return invoices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when none can be reused, and keeps its text views in a holder
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invoice, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.titleTV);
                holder.contentView = (TextView) convertView.findViewById(R.id.contentTV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Invoice invoice = invoices.get(position);
            holder.titleView.setText(invoice.getTaskName());

            //setText部分文字颜色
            String content = "发票类型:" + invoice.getInvoiceTypeTitle() + "\n开具金额:￥" + invoice.getClaimMoney();
            ForegroundColorSpan fColorSpan = new ForegroundColorSpan(0xffff0000);
            // The span starts after the type label, the type title and the amount label; for
            // example, a 4-character type gives 5 + 4 + 6 = 15, so the red part covers "￥" and the
            // amount.
            int start = "发票类型:".length() + invoice.getInvoiceTypeTitle().length()
                    + "\n开具金额:".length();
            int end = content.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            builder.setSpan(fColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.contentView.setText(builder);
            // Adds 5 pixels plus a 1.2 multiplier between the two content lines.
            holder.contentView.setLineSpacing(5, (float) 1.2);

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView contentView;
        }
    }
}

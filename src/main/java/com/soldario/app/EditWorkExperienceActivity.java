/*
 * Edits one work-experience record, held as a string-keyed map taken from the application session
 * object; a record with no workYearsId counts as new, so the delete action is hidden. Stored start
 * and end times are parsed from "year.month" text into year and month fields. Those fields feed
 * buildStartDates and buildEndDates, which build the year lists for a two-wheel date picker, and
 * every confirmed pick rewrites the fields and rebuilds both lists so that each range stays
 * bounded by the other. Post choices come from a dictionary in a local JSON file. Save and delete
 * send form requests, and on success the activity finishes with RESULT_SAVED or RESULT_DELETED.
 */
package com.soldario.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldario.MyApplication;
import com.soldario.entity.MyDate;
import com.soldario.entity.ServiceEnum;
import com.soldario.util.FileUtil;
import com.soldario.util.JsonUtils;
import com.soldario.util.KeyboardUtil;
import com.soldario.util.MapUtils;
import com.soldario.view.AnimatedPopup;
import com.soldario.view.MyWheelView;
import com.soldario.view.StringListPopup;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑工作经历
 *
 */
public class EditWorkExperienceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, assigned in onCreate so anonymous listeners can pass it to toasts,
     * popups and the keyboard helper.
     */
    private Context context;

    private EditText companyNameEdit;
    private TextView lawyerPostView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView deleteView;
    /**
     * Keys used are workYearsId, companyName, lawyerPost, lawyerPostTitle, startTime and endTime;
     * save sends every key except lawyerPostTitle.
     */
    private Map<String, Object> workData;//当前编辑的工作经历数据
    private String lawyerPostTitle;//当前选择的律师职务
    private List<MyDate> startDates;//开始时间可选范围
    private List<MyDate> endDates;//结束时间可选范围
    /**
     * Stays null if loadLawyerPosts cannot read or parse the dictionary, which showPostPicker
     * checks before opening.
     */
    private List<ServiceEnum> lawyerPosts;
    /**
     * Result codes passed to setResult so the caller can tell a save from a delete.
     */
    public static final int RESULT_SAVED = 1;
    public static final int RESULT_DELETED = 2;
    /**
     * Display text of each bound, either "year.month" or "至今" for an ongoing period.
     */
    private String startTimeText;
    private String endTimeText;

    /**
     * Year-wheel position preselected in startDates, defaulting to the last entry when no stored
     * start matches.
     */
    private int startDateIndex;
    /**
     * These hold a 1-based month; the month wheel position is this value minus the chosen year's
     * first month (1, or the start month in the first year of the end list).
     */
    private int startMonthIndex;
    /**
     * Year-wheel position preselected in endDates, defaulting to the second-to-last entry.
     */
    private int endDateIndex;
    private int endMonthIndex;

    /**
     * Picked bounds that limit the two lists; endYear is Integer.MAX_VALUE for an ongoing end, and
     * buildStartDates then ignores endMonth.
     */
    private int startYear;
    private int endYear;
    private int startMonth;
    private int endMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_workexperience);
        context = this;

        // The views must be bound before initPageData, which writes stored values into them.
        companyNameEdit = (EditText) super.findViewById(R.id.companyNameET);
        lawyerPostView = (TextView) super.findViewById(R.id.lawyerPostTV);
        startTimeView = (TextView) super.findViewById(R.id.startTimeTV);
        endTimeView = (TextView) super.findViewById(R.id.endTimeTV);
        deleteView = (TextView) super.findViewById(R.id.deleteTV);

        initPageData();
        //点击空白区域隐藏键盘
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        // Makes the root child focusable so a touch on a blank area can take focus away from the
        // company name field.
        final View child = contentView.getChildAt(0);
        child.setFocusable(true);
        child.setFocusableInTouchMode(true);
        child.requestFocus();
        child.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //获取焦点
                child.requestFocus();
                KeyboardUtil.hideSoftInput(context, v);
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });
    }

    //初始化页面数据
    private void initPageData() {
        // An absent session object gives an empty map, which makes the screen an add form.
        workData = (Map<String, Object>) MyApplication.getSessionObject();
        if (workData == null) {
            workData = new HashMap<>();
        }
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so adding one gives 1 to 12; for example, March gives 2 + 1
        // = 3.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        // Defaults when no times are stored: starts may range from January 1950, and ends may go
        // up to the current year and month.
        startYear = 1950;
        endYear = currentYear;
        startMonth = 1;
        endMonth = currentMonth;
        // Both month indices begin at the current month, so the picker's month wheel opens at
        // position currentMonth - 1 unless a stored time replaces it.
        startMonthIndex = currentMonth;
        endMonthIndex = currentMonth;
        if (TextUtils.isEmpty(MapUtils.getStringValue("workYearsId", workData))) {
            deleteView.setVisibility(View.GONE);
        } else {
            companyNameEdit.setText(MapUtils.getStringValue("companyName", workData));//公司名
            lawyerPostView.setText(MapUtils.getStringValue("lawyerPostTitle", workData));//职务
            startTimeView.setText(MapUtils.getStringValue("startTime", workData));//开始时间
            endTimeView.setText(MapUtils.getStringValue("endTime", workData));//结束时间
            deleteView.setVisibility(View.VISIBLE);

            startTimeText = MapUtils.getStringValue("startTime", workData);
            endTimeText = MapUtils.getStringValue("endTime", workData);

            //如果有时间则从时间中取出年数
            if(!TextUtils.isEmpty(startTimeText)){
                // split takes a regex, so the dot is escaped; "2015.7" gives startYear 2015 and
                // startMonth 7.
                String[] startTimeStr = startTimeText.split("\\.");
                startYear = Integer.parseInt(startTimeStr[0]);
                startMonth = Integer.parseInt(startTimeStr[1]);
            }
            if(!TextUtils.isEmpty(endTimeText)){
                // An ongoing end stores the Integer.MAX_VALUE sentinel and leaves endMonth at the
                // current month.
                if(endTimeText.contains("至今")){
                    endYear = Integer.MAX_VALUE;
                }else{
                    String[] endTimeStr = endTimeText.split("\\.");
                    endYear = Integer.parseInt(endTimeStr[0]);
                    endMonth = Integer.parseInt(endTimeStr[1]);
                }
            }
        }
        // The order matters: start dates depend on endYear and endMonth, and end dates depend on
        // startYear and startMonth.
        loadLawyerPosts();

        buildStartDates();

        buildEndDates();
    }

    //根据当前结束工作的时间生成开始工作的时间集合
    private void buildStartDates() {
        if (endYear == Integer.MAX_VALUE) {
            // With an ongoing end, the start range is capped at today's year and month.
            startDates = MyDate.getDateRange(1950, Calendar.getInstance().get(Calendar.YEAR),
                    1, Calendar.getInstance().get(Calendar.MONTH) + 1);
        } else{
            startDates = MyDate.getDateRange(1950, endYear,
                    1, endMonth);
        }
        // Defaults to the last year in the range, the one closest to the end bound.
        startDateIndex = startDates.size() - 1;

        //选择时间默认日期选项
        if(!TextUtils.isEmpty(MapUtils.getStringValue("startTime", workData))){
            for(int i = 0; i < startDates.size(); i++){
                if(startYear == startDates.get(i).getYear()){
                    startDateIndex = i;
                    startMonthIndex = startMonth;
                    break;
                }
            }
        }
    }

    //根据当前开始工作的时间生成结束工作的时间集合
    private void buildEndDates() {
        // The end range begins at the chosen start year and month and is given Integer.MAX_VALUE
        // as its upper year; the OK handler treats a picked entry with that year id as ongoing.
        endDates = MyDate.getDateRange(startYear, Integer.MAX_VALUE, startMonth, 12);
        // Default end selection is the entry just before the last one.
        endDateIndex = endDates.size() - 2;

        //选择时间默认日期选项
        if(!TextUtils.isEmpty(MapUtils.getStringValue("endTime", workData))){
            for(int i = 0; i < endDates.size(); i++){
                if(endYear == endDates.get(i).getYear()){
                    endDateIndex = i;
                    endMonthIndex = endMonth;
                    break;
                }
            }
        }
    }

    //加载律师职务
    private void loadLawyerPosts() {
        // Expects a JSON object whose "lawyerPostDict" value is a string holding the post list;
        // any failure is only printed, and lawyerPosts keeps its previous value.
        String data = FileUtil.readFile("data.txt");
        try {
            JSONObject jsonObject = new JSONObject(data);
            lawyerPosts = JsonUtils.parseList(jsonObject.getString("lawyerPostDict"), ServiceEnum.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIV:
                finish();
                break;
            case R.id.companyNameLL:
                // Tapping the company row focuses the name field and calls the keyboard helper
                // with it.
                companyNameEdit.requestFocus();
                KeyboardUtil.hideSoftInput(context, companyNameEdit);
                break;
            case R.id.lawyerPostLL://选择律师职务
                KeyboardUtil.hideSoftInput(this, v);
                showPostPicker(v);
                break;
            case R.id.startTimeLL://选择开始时间
                KeyboardUtil.hideSoftInput(this, v);
                // dateType 1 selects the start list; any other value, here 2, selects the end
                // list.
                showDatePicker(v, 1);
                break;
            case R.id.endTimeLL://选择结束时间
                KeyboardUtil.hideSoftInput(this, v);
                showDatePicker(v, 2);
                break;
            case R.id.deleteTV://删除
                KeyboardUtil.hideSoftInput(this, v);
                // Reached only when deleteTV is visible, which initPageData allows only for a
                // record with a non-empty workYearsId.
                JsonRequest.create("/lawyer/interface/delete-work-years")
                        .addParam("workYearsId", workData.get("workYearsId").toString())
                        .setActionListener(new sollemex.library.http.ActionListener() {
                            boolean success;
                            String message;

                            @Override
                            public void onAction() {
                                // On success the deletion is reported and the activity closes with
                                // RESULT_DELETED; otherwise message is shown and the screen stays
                                // open.
                                if (success) {
                                    showToast("删除成功");
                                    setResult(RESULT_DELETED, getIntent());
                                    finish();
                                } else {
                                    showToast("删除失败:" + message);
                                }
                            }
                        }).execute();
                break;
            case R.id.saveTV://保存
                KeyboardUtil.hideSoftInput(this, v);
                // The company name is copied into the map only here, because the edit field is not
                // tracked while typing.
                if (validateInput()) {
                    workData.put("companyName", companyNameEdit.getText().toString());
                    // For a new record workYearsId is sent as an empty value.
                    JsonRequest.create("/lawyer/interface/save-work-years")
                            .addParam("workYearsId", MapUtils.getStringValue("workYearsId", workData))
                            .addParam("companyName", MapUtils.getStringValue("companyName", workData))
                            .addParam("lawyerPost", MapUtils.getStringValue("lawyerPost", workData))
                            .addParam("startTime", MapUtils.getStringValue("startTime", workData))
                            .addParam("endTime", MapUtils.getStringValue("endTime", workData))
                            .addParam("lawyerId", MyApplication.getLawyer().getLawyerId())
                            .setActionListener(new ActionListener() {
                                // Read in onAction and stored in the map, so the caller reading
                                // the session object sees the saved record's id.
                                Integer workYearsId;

                                @Override
                                public void onAction() {
                                    showToast("保存成功");
                                    workData.put("workYearsId", workYearsId);
                                    // Puts the updated map back as the session object for the
                                    // caller to read after RESULT_SAVED.
                                    MyApplication.setSessionObject(workData);
                                    setResult(RESULT_SAVED, getIntent());
                                    finish();
                                }
                            }).execute();
                }
                break;
        }
    }

    //校验数据
    private boolean validateInput() {
        // Checks run in field order; the first empty displayed text shows its toast and stops. The
        // texts on screen are checked, not the map.
        if (TextUtils.isEmpty(companyNameEdit.getText().toString())) {
            showToast("请输入公司名称");
            return false;
        }
        if (TextUtils.isEmpty(lawyerPostView.getText().toString())) {
            showToast("请选择职位");
            return false;
        }
        if (TextUtils.isEmpty(startTimeView.getText().toString())) {
            showToast("请选择开始时间");
            return false;
        }
        if (TextUtils.isEmpty(endTimeView.getText().toString())) {
            showToast("请输入结束时间");
            return false;
        }
        return true;
    }

    private void showToast(String s) {
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    private void showPostPicker(View anchor) {
        // A null or empty post list shows a toast and opens nothing.
        if (lawyerPosts == null || lawyerPosts.size() == 0) {
            Toast.makeText(context, "暂无职位数据,请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // Names are added in lawyerPosts order, so a clicked row position indexes lawyerPosts
        // directly.
        List<String> data = new ArrayList<>();
        for (ServiceEnum lawyerPost : lawyerPosts) {
            data.add(lawyerPost.getName());
        }
        StringListPopup popup = new StringListPopup(this, data, new StringListPopup.ListReadyListener() {
            @Override
            public void onListReady(final StringListPopup popup, final ListView listView) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the post id for the save request and the title for display and
                        // later reloads.
                        lawyerPostTitle = lawyerPosts.get(position).getName();
                        String lawyerPostId = lawyerPosts.get(position).getId();
                        workData.put("lawyerPost", lawyerPostId);
                        workData.put("lawyerPostTitle", lawyerPostTitle);
                        lawyerPostView.setText(lawyerPostTitle);
                        listView.setSelection(position);
                        popup.dismiss();
                    }
                });
            }
        });
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    //wheelview选择日期
    private void showDatePicker(View anchor, final int dateType) {
        final AnimatedPopup popup = new AnimatedPopup(this);
        popup.init(context, new AnimatedPopup.ViewFactory() {

            @Override
            public View createContent(LayoutInflater inflater) {
                // Two wheels: years from the chosen list, and the months of the year at the
                // selected index.
                final MyWheelView wheelView = new MyWheelView(context, 2, new MyWheelView.WheelDataProvider() {
                    @Override
                    public List<MyWheelView.WheelItem> getOneWheelData() {
                        List<MyWheelView.WheelItem> dateList = new ArrayList();
                        if(dateType == 1){
                            //开始时间
                            for (MyWheelView.WheelItem item : startDates) {
                                dateList.add(item);
                            }
                        }else{
                            //结束时间
                            for (MyWheelView.WheelItem item : endDates) {
                                dateList.add(item);
                            }
                        }

                        return dateList;
                    }

                    @Override
                    public List<MyWheelView.WheelItem> getTwoWheelData(MyWheelView.WheelItem item, int index) {
                        List<MyWheelView.WheelItem> dateList = new ArrayList();
                        if(dateType == 1) {
                            //开始时间月份
                            for (MyWheelView.WheelItem dataTmp : startDates.get(index).getMonthList()) {
                                dateList.add(dataTmp);
                            }
                        }else{
                            //结束时间
                            for (MyWheelView.WheelItem dataTmp : endDates.get(index).getMonthList()) {
                                dateList.add(dataTmp);
                            }
                        }
                        return dateList;
                    }

                    @Override
                    public List<MyWheelView.WheelItem> getThreeWheelData(MyWheelView.WheelItem item, int index) {
                        // Only two wheels exist, so there is no third-wheel data.
                        return null;
                    }
                });
                wheelView.getOkBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyWheelView.WheelItem item = wheelView.getData();
                        if(dateType == 1){
                            //开始时间
                            if((int)item.getOneWheelId() == Integer.MAX_VALUE) {
                                startTimeText = "至今";
                            }else{
                                // Stored as "year.month", the form initPageData parses back.
                                startTimeText = item.getOneWheelName() + "." + item.getTwoWheelName();
                            }
                            startYear = (int)item.getOneWheelId();
                            startMonth = (int)item.getTwoWheelId();
                            workData.put("startTime", startTimeText);
                            startTimeView.setText(startTimeText);

                            // Both lists are rebuilt so the end list starts at the new start, and
                            // the start list stays capped by the current end.
                            buildStartDates();
                            buildEndDates();
                        }else{
                            //结束时间
                            if((int)item.getOneWheelId() == Integer.MAX_VALUE){
                                endTimeText = "至今";
                            }else{
                                endTimeText = item.getOneWheelName() + "." + item.getTwoWheelName();
                            }

                            // An ongoing end sets endYear to Integer.MAX_VALUE, which
                            // buildStartDates reads as "up to now".
                            endYear = (int)item.getOneWheelId();
                            endMonth = (int)item.getTwoWheelId();
                            workData.put("endTime", endTimeText);
                            endTimeView.setText(endTimeText);
                            // Rebuilt in the same order after an end pick, so later pickers open
                            // bounded by the new end.
                            buildStartDates();
                            buildEndDates();
                        }
                        popup.dismiss();
                    }
                });
                // Hides the two wheel caption views.
                wheelView.getOneWheelTV().setVisibility(View.GONE);
                wheelView.getTwoWheelTV().setVisibility(View.GONE);
                //设置默认选项
                if (dateType == 1) {
                    // Subtracts 1 because startMonthIndex is a month from 1 to 12 and every start
                    // year's month list begins at January.
                    wheelView.setOneWheelItem(startDateIndex);
                    wheelView.setTwoWheelItem(startMonthIndex-1);
                }else{
                    wheelView.setOneWheelItem(endDateIndex);
                    // For example, with startMonth 5 and endMonthIndex 8, the first end year
                    // (index 0) gives position 8 - 5 = 3; any later year gives 8 - 1 = 7.
                    wheelView.setTwoWheelItem(endMonthIndex - (endDateIndex == 0 ? startMonth : 1));
                }
                return wheelView;
            }

            @Override
            public View findPopLayout(View contentLayout) {
                return contentLayout.findViewById(R.id.pop_layout);
            }
        });
        // The popup opens anchored at the bottom of the tapped row's window.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}

/*
 * Shows a lawyer's profile in six sections (education, lawsuitCase, workExperience, company,
 * affairs and literature), each with a list, an edit link and an add link. onCreateView binds
 * every view, makes this fragment the click handler, creates empty lists and starts one request
 * for all six lists. On success the lists are refilled, the loading layout is hidden, each section
 * is shown or swapped for its add link, and adapters are bound. Clicking edit or add puts that
 * section's list in MyApplication's session object and opens AddToListActivity with the section's
 * request code. onActivityResult reads a list back from that object.
 */
package com.soldario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.MyApplication;
import com.soldario.adapter.AddToListAdapter;
import com.soldario.app.AddToListActivity;
import com.soldario.app.R;
import com.soldario.util.MapUtils;
import com.soldario.util.PrefsUtils;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.http.MessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelfExperienctFragment extends Fragment implements View.OnClickListener{

    /**
     * Request codes come in pairs per section: odd numbers open AddToListActivity to edit and even
     * numbers to add. onActivityResult maps both codes of a pair back to the same section, so
     * every code from 1 to 12 must stay distinct.
     */
    public static final int educationEditCode = 1;
    public static final int educationAddCode = 2;
    /**
     * Hidden only after a successful load. After a failure it stays on screen and addDataText
     * shows the error message.
     */
    private View initLayout;
    private TextView addDataText;
    /**
     * Shown only when educationList has rows. addEducationView is shown instead when the list is
     * empty, and the other five sections repeat this layout/add-view pairing.
     */
    private View educationLayout;
    private View educationEditView;
    private View addEducationView;
    private ListView educationListView;
    /**
     * Backing list for the education adapter: one map per row, read by key in bindAdapters and
     * replaced in onActivityResult.
     */
    private List<Map<String, Object>> educationList;

    public static final int lawsuitCaseEditCode = 3;
    public static final int lawsuitCaseAddCode = 4;
    private View lawsuitCaseLayout;
    private View lawsuitCaseEditView;
    private View addLawsuitCaseView;
    private ListView lawsuitCaseListView;
    private List<Map<String, Object>> lawsuitCaseList;

    public static final int workExperienceEditCode = 5;
    public static final int workExperienceAddCode = 6;
    private View workExperienceLayout;
    private View workExperienceEditView;
    private View addWorkExperienceView;
    private ListView workExperienceListView;
    private List<Map<String, Object>> workExperienceList;

    public static final int companyEditCode = 7;
    public static final int companyAddCode = 8;
    private View companyLayout;
    private View companyEditView;
    private View addCompanyView;
    private ListView companyListView;
    private List<Map<String, Object>> companyList;	

    public static final int affairsEditCode = 9;
    public static final int affairsAddCode = 10;
    private View affairsLayout;
    private View affairsEditView;
    private View addAffairsView;
    private ListView affairsListView;
    private List<Map<String, Object>> affairsList;

    public static final int literatureEditCode = 11;
    public static final int literatureAddCode = 12;
    private View literatureLayout;
    private View literatureEditView;
    private View addLiteratureView;
    private ListView literatureListView;
    private List<Map<String, Object>> literatureList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selfexperienct, null);
        
        initLayout = view.findViewById(R.id.initFL);
        addDataText = (TextView) view.findViewById(R.id.addDataTV);
        
        educationLayout = view.findViewById(R.id.educationLL);
        educationEditView = view.findViewById(R.id.educationEditTV);
        addEducationView = view.findViewById(R.id.addEducationLL);
        educationListView = (ListView) view.findViewById(R.id.educationLV);

        lawsuitCaseLayout = view.findViewById(R.id.lawsuitCaseLL);
        lawsuitCaseEditView =view.findViewById(R.id.lawsuitCaseEditTV);
        addLawsuitCaseView = view.findViewById(R.id.addLawsuitCaseLL);
        lawsuitCaseListView = (ListView) view.findViewById(R.id.lawsuitCaseLV);

        workExperienceLayout = view.findViewById(R.id.workExperienceLL);
        workExperienceEditView = view.findViewById(R.id.workExperienceEditTV);
        addWorkExperienceView = view.findViewById(R.id.addWorkExperienceLL);
        workExperienceListView = (ListView) view.findViewById(R.id.workExperienceLV);
        
        companyLayout = view.findViewById(R.id.companyLL);
        companyEditView = view.findViewById(R.id.companyEditTV);
        addCompanyView = view.findViewById(R.id.addCompanyLL);
        companyListView = (ListView) view.findViewById(R.id.companyLV);

        affairsLayout = view.findViewById(R.id.affairsLL);
        affairsEditView = view.findViewById(R.id.affairsEditTV);
        addAffairsView = view.findViewById(R.id.addAffairsLL);
        affairsListView = (ListView) view.findViewById(R.id.affairsLV);

        literatureLayout = view.findViewById(R.id.literatureLL);
        literatureEditView = view.findViewById(R.id.literatureEditTV);
        addLiteratureView = view.findViewById(R.id.addLiteratureLL);
        literatureListView = (ListView) view.findViewById(R.id.literatureLV);

        // All twelve edit and add views share this fragment as listener, and onClick tells them
        // apart by view id.
        educationEditView.setOnClickListener(this);
        addEducationView.setOnClickListener(this);
        lawsuitCaseEditView.setOnClickListener(this);
        addLawsuitCaseView.setOnClickListener(this);
        workExperienceEditView.setOnClickListener(this);
        addWorkExperienceView.setOnClickListener(this);
        companyEditView.setOnClickListener(this);
        addCompanyView.setOnClickListener(this);	    
        affairsEditView.setOnClickListener(this);
        addAffairsView.setOnClickListener(this);	   
        literatureEditView.setOnClickListener(this);
        addLiteratureView.setOnClickListener(this);	    	    

        // initLists must run before loadData, because the success callback clears and refills
        // these lists, and a null field would throw there.
        initLists();
        loadData ();

        return view;
    }

    /**
     * Replaces all six list fields with new empty ArrayLists, so any rows loaded before are
     * dropped from the fields.
     */
    public void initLists(){
        educationList = new ArrayList<>();
        lawsuitCaseList = new ArrayList<>();
        workExperienceList = new ArrayList<>();
        companyList = new ArrayList<>();
        affairsList = new ArrayList<>();
        literatureList = new ArrayList<>();
    }

    /**
     * Requests every section in one call, keyed by the lawyer id from PrefsUtils. Nothing on
     * screen changes until the success listener refills the lists or the error listener replaces
     * the prompt text.
     */
    private void loadData() {
        JsonRequest.request("/lawyer/interface/load-lawyer-data")
                .param("lawyerId", PrefsUtils.getLawyerId())
                .setSuccessListener(new ActionListener() {
                    // These fields are not assigned anywhere in this class, and onAction copies
                    // whatever they hold when it runs. Each must therefore be a non-null list by
                    // then, since addAll rejects null.
                    List<Map<String, Object>> loadStuExpList;
                    List<Map<String, Object>> loadLegalCasesList;
                    List<Map<String, Object>> loadWorkYearsList;
                    List<Map<String, Object>> loadCounselorList;
                    List<Map<String, Object>> loadSpeProList;
                    List<Map<String, Object>> loadLiteratureList;                            
                    
                    @Override
                    public void onAction() {
                        // Clearing in place keeps the list objects the fragment already refers to,
                        // and a second load replaces rows instead of appending duplicates.
                        educationList.clear();
                        lawsuitCaseList.clear();
                        workExperienceList.clear();
                        companyList.clear();
                        affairsList.clear();
                        literatureList.clear();
                        educationList.addAll(loadStuExpList);
                        lawsuitCaseList.addAll(loadLegalCasesList);
                        workExperienceList.addAll(loadWorkYearsList);
                        companyList.addAll(loadCounselorList);
                        affairsList.addAll(loadSpeProList);
                        literatureList.addAll(loadLiteratureList);
                        
                        // The loading layout is hidden only here, so it stays over the content
                        // whenever no load has succeeded.
                        initLayout.setVisibility(View.GONE);
                        updateSectionVisibility();
                        // Adapters are created anew on every successful load, each bound to its
                        // list field as it is at that moment.
                        bindAdapters();         
                    }
                })
                .setErrorListener(new MessageHandler() {
                    @Override
                    public boolean handle(String message, String code) {
                        // The loading layout stays, and this text says the data could not be
                        // fetched and asks the user to check the network.
                        addDataText.setText("数据获取失败,请检查网络");
                        return false;
                    }
                }).start();
    }
    /**
     * Toggles each section between its content layout and its add view, based only on whether its
     * list is empty. For example, an empty literatureList hides literatureLayout and shows
     * addLiteratureView, and a list with 3 rows does the reverse. Runs after a load and after
     * every activity result.
     */
    private void updateSectionVisibility() {
        if (educationList.size() == 0) {
            educationLayout.setVisibility(View.GONE);
            addEducationView.setVisibility(View.VISIBLE);
        } else {
            educationLayout.setVisibility(View.VISIBLE);
            addEducationView.setVisibility(View.GONE);
        }
        if (lawsuitCaseList.size() == 0) {
            lawsuitCaseLayout.setVisibility(View.GONE);
            addLawsuitCaseView.setVisibility(View.VISIBLE);
        } else {
            lawsuitCaseLayout.setVisibility(View.VISIBLE);
            addLawsuitCaseView.setVisibility(View.GONE);
        }
        if (workExperienceList.size() == 0) {
            workExperienceLayout.setVisibility(View.GONE);
            addWorkExperienceView.setVisibility(View.VISIBLE);
        } else {
            workExperienceLayout.setVisibility(View.VISIBLE);
            addWorkExperienceView.setVisibility(View.GONE);
        }
        if (companyList.size() == 0) {
            companyLayout.setVisibility(View.GONE);
            addCompanyView.setVisibility(View.VISIBLE);
        } else {
            companyLayout.setVisibility(View.VISIBLE);
            addCompanyView.setVisibility(View.GONE);
        }
        if (affairsList.size() == 0) {
            affairsLayout.setVisibility(View.GONE);
            addAffairsView.setVisibility(View.VISIBLE);
        } else {
            affairsLayout.setVisibility(View.VISIBLE);
            addAffairsView.setVisibility(View.GONE);
        }
        if (literatureList.size() == 0) {
            literatureLayout.setVisibility(View.GONE);
            addLiteratureView.setVisibility(View.VISIBLE);
        } else {
            literatureLayout.setVisibility(View.VISIBLE);
            addLiteratureView.setVisibility(View.GONE);
        }        
    }

    /**
     * Creates one AddToListAdapter per section, with a binder that fills text1 to text3 of a row
     * from keys of that row's map. Every binder hides the row's editView. Company and affairs rows
     * also hide text3. Binders read the list field by index i when a row is drawn.
     */
    private void bindAdapters() {
        educationListView.setAdapter(new AddToListAdapter(getActivity(), educationList, new AddToListAdapter.ItemBinder() {
            @Override
            public void bindView(int i, AddToListAdapter.ViewHolder viewHolder) {
                // Education is the only section that calls toString on map values directly, so
                // schoolName, major and educationTitle must be present or binding throws.
                // graduateTime is concatenated, so a missing value prints as null. Example:
                // graduateTime 2010 with educationTitle X shows "2010年X毕业" (graduated with X in
                // 2010).
                Map<String, Object> map = educationList.get(i);
                viewHolder.text1View.setText(map.get("schoolName").toString());
                viewHolder.text2View.setText(map.get("major").toString());
                viewHolder.text3View.setText(map.get("graduateTime")+"年"+map.get("educationTitle").toString()+"毕业");
                viewHolder.editView.setVisibility(View.GONE);
            }
        }));
        lawsuitCaseListView.setAdapter(new AddToListAdapter(getActivity(), lawsuitCaseList, new AddToListAdapter.ItemBinder() {	    
            @Override
            public void bindView(int i, AddToListAdapter.ViewHolder viewHolder) {
                Map<String, Object> map = lawsuitCaseList.get(i);
                // Uses MapUtils.getStringValue for every field, as do the remaining sections.
                viewHolder.text1View.setText(MapUtils.getStringValue("legalCasesName", map));
                // text2 prefixes the case type with "类型: " (type). text3 joins the case level and
                // the result with "结果:" (result), with no space before it.
                viewHolder.text2View.setText("类型: "+MapUtils.getStringValue("casesTypeName", map));
                viewHolder.text3View.setText(MapUtils.getStringValue("casesLevelName", map)+"结果:"+MapUtils.getStringValue("casesResult", map));
                viewHolder.editView.setVisibility(View.GONE);
            }
        }));
        workExperienceListView.setAdapter(new AddToListAdapter(getActivity(), workExperienceList, new AddToListAdapter.ItemBinder() {	    
            @Override
            public void bindView(int i, AddToListAdapter.ViewHolder viewHolder) {
                Map<String, Object> map = workExperienceList.get(i);
                viewHolder.text1View.setText(MapUtils.getStringValue("companyName", map));
                viewHolder.text2View.setText(MapUtils.getStringValue("lawyerPostTitle", map));
                // The period is start and end joined by a hyphen, e.g. startTime 2015 and endTime
                // 2018 give "2015-2018".
                viewHolder.text3View.setText(MapUtils.getStringValue("startTime", map)+"-"+MapUtils.getStringValue("endTime", map));
                viewHolder.editView.setVisibility(View.GONE);
            }
        }));    
        companyListView.setAdapter(new AddToListAdapter(getActivity(), companyList, new AddToListAdapter.ItemBinder() {	    
            @Override
            public void bindView(int i, AddToListAdapter.ViewHolder viewHolder) {
                Map<String, Object> map = companyList.get(i);
                viewHolder.text1View.setText(MapUtils.getStringValue("counselorName", map));
                viewHolder.text2View.setText(MapUtils.getStringValue("tradeName", map));
                // Company rows use only two lines, so text3 is hidden.
                viewHolder.text3View.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.GONE);
            }
        }));  
        affairsListView.setAdapter(new AddToListAdapter(getActivity(), affairsList, new AddToListAdapter.ItemBinder() {	    
            @Override
            public void bindView(int i, AddToListAdapter.ViewHolder viewHolder) {
                Map<String, Object> map = affairsList.get(i);
                // Affairs rows show the item name and its type name, and text3 is hidden as for
                // company rows.
                viewHolder.text1View.setText(MapUtils.getStringValue("speProName", map));
                viewHolder.text2View.setText(MapUtils.getStringValue("speProTypeName", map));
                viewHolder.text3View.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.GONE);
            }
        }));  
        literatureListView.setAdapter(new AddToListAdapter(getActivity(), literatureList, new AddToListAdapter.ItemBinder() {	    
            @Override
            public void bindView(int i, AddToListAdapter.ViewHolder viewHolder) {
                Map<String, Object> map = literatureList.get(i);
                viewHolder.text1View.setText(MapUtils.getStringValue("literatureTitle", map));
                viewHolder.text2View.setText(MapUtils.getStringValue("majorDomainName", map));
                // text3 shows the literature URL as plain text.
                viewHolder.text3View.setText(MapUtils.getStringValue("literatureUrl", map));
                viewHolder.editView.setVisibility(View.GONE);
            }
        }));      
    }

    @Override
    public void onClick(View v) {
        // Each case stores the section's current list as the session object before starting
        // AddToListActivity, so the activity gets the list of the section that was clicked. Edit
        // and add differ only by request code. Any other id falls to default and does nothing.
        switch(v.getId()) {
            case R.id.educationEditTV:
                MyApplication.setSessionObject(educationList);
                AddToListActivity.start(getActivity(), educationEditCode);
                break;
            case R.id.addEducationLL:
                MyApplication.setSessionObject(educationList);
                AddToListActivity.start(getActivity(), educationAddCode);
                break;
            case R.id.lawsuitCaseEditTV:
                MyApplication.setSessionObject(lawsuitCaseList);
                AddToListActivity.start(getActivity(), lawsuitCaseEditCode);
                break;
            case R.id.addLawsuitCaseLL:
                MyApplication.setSessionObject(lawsuitCaseList);
                AddToListActivity.start(getActivity(), lawsuitCaseAddCode);
                break;	
            case R.id.workExperienceEditTV:
                MyApplication.setSessionObject(workExperienceList);
                AddToListActivity.start(getActivity(), workExperienceEditCode);
                break;
            case R.id.addWorkExperienceLL:
                MyApplication.setSessionObject(workExperienceList);
                AddToListActivity.start(getActivity(), workExperienceAddCode);
                break;
            case R.id.companyEditTV:
                MyApplication.setSessionObject(companyList);
                AddToListActivity.start(getActivity(), companyEditCode);
                break;
            case R.id.addCompanyLL:
                MyApplication.setSessionObject(companyList);
                AddToListActivity.start(getActivity(), companyAddCode);
                break;
            case R.id.affairsEditTV:
                MyApplication.setSessionObject(affairsList);
                AddToListActivity.start(getActivity(), affairsEditCode);
                break;
            case R.id.addAffairsLL:
                MyApplication.setSessionObject(affairsList);
                AddToListActivity.start(getActivity(), affairsAddCode);
                break;	
            case R.id.literatureEditTV:
                MyApplication.setSessionObject(literatureList);
                AddToListActivity.start(getActivity(), literatureEditCode);
                break;
            case R.id.addLiteratureLL:
                MyApplication.setSessionObject(literatureList);
                AddToListActivity.start(getActivity(), literatureAddCode);
                break;	                	
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode picks the section; e.g. 4 (lawsuitCaseAddCode) falls through with 3 to the
        // lawsuitCase branch. resultCode and data are not read, so the list is taken from the
        // session object whatever the outcome.
        switch (requestCode) {
            case educationEditCode:
            case educationAddCode:
                // Replaces the field with the list read back from the session object, then tells
                // that section's adapter to redraw.
                educationList = (List) MyApplication.getSessionObject();
                ((BaseAdapter) educationListView.getAdapter()).notifyDataSetChanged();
                break;
            case lawsuitCaseEditCode:
            case lawsuitCaseAddCode:
                lawsuitCaseList = (List) MyApplication.getSessionObject();
                ((BaseAdapter) lawsuitCaseListView.getAdapter()).notifyDataSetChanged();
                break;
            case workExperienceEditCode:
            case workExperienceAddCode:
                workExperienceList = (List) MyApplication.getSessionObject();
                ((BaseAdapter) workExperienceListView.getAdapter()).notifyDataSetChanged();
                break;
            case companyEditCode:
            case companyAddCode:
                companyList = (List) MyApplication.getSessionObject();
                ((BaseAdapter) companyListView.getAdapter()).notifyDataSetChanged();
                break;
            case affairsEditCode:
            case affairsAddCode:
                affairsList = (List) MyApplication.getSessionObject();
                ((BaseAdapter) affairsListView.getAdapter()).notifyDataSetChanged();
                break;
            case literatureEditCode:
            case literatureAddCode:
                literatureList = (List) MyApplication.getSessionObject();
                ((BaseAdapter) literatureListView.getAdapter()).notifyDataSetChanged();
                break;                
            default:
                break;
        }
        // Runs for every request code, including unknown ones, so section visibility follows the
        // current list sizes.
        updateSectionVisibility();
    }
}

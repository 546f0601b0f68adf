/*
 * Edits one education entry held in a map that the caller passes through the application's session
 * object. onCreate binds the views, then populateForm prefills them when the map has a studyExpId
 * (edit mode) or leaves them blank (create mode), builds the graduation-year list and loads the
 * education dictionary from data.txt. The education and year pickers write into the views, and the
 * education picker also writes into the map. Save copies the typed fields into the map, posts it,
 * stores the map with the returned id back into the session and finishes with RESULT_SAVED. Delete
 * posts the id and finishes with RESULT_DELETED.
 */
package com.soldario.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldario.MyApplication;
import com.soldario.entity.ServiceEnum;
import com.soldario.util.FileUtil;
import com.soldario.util.JsonUtils;
import com.soldario.util.KeyboardUtil;
import com.soldario.util.PrefsUtils;
import com.soldario.view.StringListPopup;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditEducationActivity extends Activity implements View.OnClickListener {

	/**
	 * Result codes given to setResult, so the caller can tell a saved entry from a deleted one.
	 */
	public static final int RESULT_SAVED = 1;
	public static final int RESULT_DELETED = 2;
	private EditText schoolNameInput;
	private EditText majorInput;
	private TextView educationView;
	private TextView yearView;
	private TextView deleteView;
	private Context context;
	private List<ServiceEnum> educationOptions;
	private List<String> yearOptions;
	/**
	 * Keys used here are studyExpId, schoolName, major, educationTitle (display text), education
	 * (id sent to the server) and graduateTime; a non-null studyExpId means edit mode.
	 */
	private Map<String, Object> studyExpData;
	/**
	 * Index into yearOptions of the chosen year; -1 means none yet, and showYearPicker then
	 * replaces it with a default scroll position.
	 */
	private int selectedYearIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_education);
		
		context = this;
		schoolNameInput = (EditText) super.findViewById(R.id.schoolNameET);
		majorInput = (EditText) super.findViewById(R.id.majorET);
		educationView = (TextView) super.findViewById(R.id.educationTV);
		yearView = (TextView) super.findViewById(R.id.yearTV);
		deleteView = (TextView) super.findViewById(R.id.deleteTV);
		
		// Must run after the findViewById calls above, because it writes into those views.
		populateForm();
		//触摸非输入框区关闭键盘
		final View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		// Making the root focusable lets it take focus away from the inputs, here at start and
		// again on every touch below.
		rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rootView.requestFocus();
                KeyboardUtil.hideKeyboard(context, v);
                // Returning false leaves the touch unconsumed, so the usual touch handling still
                // runs after the keyboard is hidden.
                return false;
            }
        });
        
        //修改EditText的颜色
        int editTextColor = educationView.getCurrentTextColor();
        schoolNameInput.setTextColor(editTextColor);
        majorInput.setTextColor(editTextColor);
	}

	@SuppressWarnings("unchecked")
	private void populateForm() {
		
		// The session object must be a Map here, or the cast fails; null means a new entry, so an
		// empty map is used.
		studyExpData = (Map<String, Object>)MyApplication.getSessionObject();
		if(studyExpData == null) {
			studyExpData = new HashMap<String, Object>();
		} 

		yearOptions = new ArrayList<String>();
		// Years run ascending from 1950 to the current year, but never end before 2016; in 2024
		// this gives 75 entries, "1950" at index 0 through "2024" at index 74.
		int startYear = 1950;
		int endYear = Calendar.getInstance().get(Calendar.YEAR);
		if(endYear < 2016) {
			endYear = 2016;
		}
		for(int i = startYear; i <= endYear; i++) {
			yearOptions.add(""+i);
		}
			
		// Edit mode needs schoolName, major, educationTitle and graduateTime all non-null, since
		// each is read with toString.
		if(studyExpData.get("studyExpId") != null) {
			schoolNameInput.setText(studyExpData.get("schoolName").toString());
			majorInput.setText(studyExpData.get("major").toString());
			educationView.setText(studyExpData.get("educationTitle").toString());
			yearView.setText(studyExpData.get("graduateTime").toString());
			deleteView.setVisibility(View.VISIBLE);
			
			//选中年份
			for(int i = 0; i < yearOptions.size(); i++) {
				if(yearOptions.get(i).equals(studyExpData.get("graduateTime").toString())) {
					selectedYearIndex = i;
					break;
				}
			}
		} else {
			deleteView.setVisibility(View.GONE);
		}
		// Parse errors are only printed, so educationOptions stays null when data.txt cannot be
		// read.
		loadDictionaries();
	}

	private void loadDictionaries() {
		//加载枚举数据
		String dataStr = FileUtil.readFile("data.txt");
		
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			educationOptions = JsonUtils.parseList(jsonObj.getString("educationDict"), ServiceEnum.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.schoolNameLL:
			schoolNameInput.requestFocus();
			KeyboardUtil.hideKeyboard(context, schoolNameInput);
			break;
		case R.id.educationLL:
			KeyboardUtil.hideKeyboard(this, view);
			showEducationPicker(view);
			break;
		case R.id.majorLL:
			majorInput.requestFocus();
			KeyboardUtil.hideKeyboard(context, majorInput);
			break;
		case R.id.yearLL:
			KeyboardUtil.hideKeyboard(this, view);
			showYearPicker(view);
			break;
		case R.id.backIV:
			finish();
			break;
		case R.id.deleteTV:
			KeyboardUtil.hideKeyboard(this, view);
			// studyExpId is always present here, because the delete view is visible only in edit
			// mode.
			JsonRequest request = JsonRequest.postJson("/lawyer/interface/delete-study")
					.param("studyExpId", studyExpData.get("studyExpId").toString())
					.setSuccessListener(new ActionListener() {
						boolean success;
						String message;
						@Override
						public void onAction() {
							if(success) {
								showToast("删除成功");
								// The launching intent is passed back unchanged as the result
								// data.
								setResult(RESULT_DELETED, getIntent());
								finish();
							}else {
								showToast("删除失败:"+message);
							}
						}
					});
			request.start();
			break;
		case R.id.saveTV:
			KeyboardUtil.hideKeyboard(this, view);
			if(validateInput()) {
				// The typed values go into the map first, so the request and the map later stored
				// in the session hold the same values.
				studyExpData.put("schoolName", schoolNameInput.getText().toString());
				studyExpData.put("major", majorInput.getText().toString());
				studyExpData.put("graduateTime", yearView.getText().toString());
				
				// getValueOrEmpty sends an empty studyExpId for a new entry; education must
				// already be in the map, either from the prefill or from the education picker.
				JsonRequest saveRequest = JsonRequest.postJson("/lawyer/interface/study-experience")
						.param("studyExpId", getValueOrEmpty("studyExpId"))
						.param("schoolName", studyExpData.get("schoolName").toString())
						.param("major", studyExpData.get("major").toString())
						.param("education", studyExpData.get("education").toString())
						.param("graduateTime", studyExpData.get("graduateTime").toString())
						.param("lawyerId", PrefsUtils.getLawyerId())
						.setSuccessListener(new ActionListener() {
							Integer studyExpId;
							@Override
							public void onAction() {
								showToast("保存成功");
								// Stores the returned id so that the caller receives the entry in
								// edit form.
								studyExpData.put("studyExpId", studyExpId);
								MyApplication.setSessionObject(studyExpData);
								setResult(RESULT_SAVED, getIntent());
								finish();
							}
						});
				saveRequest.start();
			}
			
			break;	
		}
	}
	
	/**
	 * Returns "" when the key is missing or its value is null, because the resulting
	 * NullPointerException is caught.
	 */
	private String getValueOrEmpty(String key) {
		String value = "";
		try {
			value = studyExpData.get(key).toString();
		} catch(Exception e) {
			
		}
		return value;
	}

	/**
	 * Checks run in form order, and only the first empty field's toast is shown.
	 */
	private boolean validateInput() {
		boolean result = true;
		if(TextUtils.isEmpty(schoolNameInput.getText().toString())) {
			showToast("请输入学校名称");
			result = false;
		} else if(TextUtils.isEmpty(educationView.getText().toString())) {
			showToast("请选择学历");
			result = false;
		} else if(TextUtils.isEmpty(majorInput.getText().toString())) {
			showToast("请输入专业名称");
			result = false;
		} else if(TextUtils.isEmpty(yearView.getText().toString())) {
			showToast("请选择毕业年份");
			result = false;
		}
		return result;
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void showEducationPicker(View view) {
		List<String> optionNames = new ArrayList<String>();
		for(ServiceEnum serviceEnum : educationOptions) {
			optionNames.add(serviceEnum.getName());
		}
		
		new StringListPopup(this, optionNames, new StringListPopup.ListReadyListener() {
			@Override
			public void onListReady(final StringListPopup popup, ListView listView) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Names were built in educationOptions order, so the list position indexes
						// the same entry.
						String selectedText = educationOptions.get(position).getName();
						educationView.setText(selectedText);
						
						studyExpData.put("educationTitle", selectedText);
						// education holds the id that save sends, while educationTitle holds the
						// text used to prefill the view.
						studyExpData.put("education", educationOptions.get(position).getId());
						
						popup.dismiss();
					}
				});
			}
		}).showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	private void showYearPicker(View view) {
		new StringListPopup(this, yearOptions, new StringListPopup.ListReadyListener() {
			@Override
			public void onListReady(final StringListPopup popup, ListView listView) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String selectedText = yearOptions.get(position);
						yearView.setText(selectedText);
						selectedYearIndex = position;
						popup.dismiss();
					}
				});
				//Scroll to default value
				if(selectedYearIndex == -1) {
					selectedYearIndex = yearOptions.size()-10;
				}
				listView.setSelection(selectedYearIndex);
			}
		}).showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	

	
}

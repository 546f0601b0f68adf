/*
 * Lists one kind of profile entry (education, work, lawsuit cases, advisory units, special affairs
 * or literature), chosen by the requestCode extra. The entries are a list of maps handed over
 * through MyApplication's session object. Each row's edit button records the row index, puts that
 * row's map in the session object, and opens the matching edit screen. The add button clears the
 * session object and opens the same edit screen with the add code. onActivityResult removes,
 * replaces or appends an entry, puts the list back into the session object and refreshes the rows.
 * Back leaves the list in the session object for the caller that used start().
 */
package com.soldario.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.MyApplication;
import com.soldario.adapter.AddToListAdapter;
import com.soldario.fragment.SelfExperienctFragment;
import com.soldario.util.MapUtils;

import java.util.List;
import java.util.Map;

/**
 * <b>功能描述：添加更多 </b><br>
 * 
 * 
 */

public class AddToListActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	private TextView addTV,titleTV;
	/**
	 * Holds the same list object taken from the session object. Removes, replacements and
	 * additions change it in place, and it is handed back through the session object.
	 */
	private List<Map<String,Object>> dataList;
	private AddToListAdapter adapter;
	/**
	 * Each kind has an edit code and an add code, and either one selects the same labels, row
	 * layout and edit screen.
	 */
	private int requestCode;
	private Context context;
	/**
	 * Index of the row whose edit screen is open. It stays -1 until an edit button is clicked, and
	 * onActivityResult uses it to remove or replace that row.
	 */
	private int selectIndex=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_to_list);
		context=this;
		addTV=(TextView)findViewById(R.id.addTV);
		titleTV=(TextView)findViewById(R.id.titleTV);
		listView=(ListView)findViewById(R.id.listView);
		
		//处理接收参数
		Intent intent=getIntent();
		// Defaults to 0 when the extra is missing.
		requestCode=intent.getIntExtra("requestCode", 0);
		
		switch (requestCode) {
		case SelfExperienctFragment.educationEditCode:
		case SelfExperienctFragment.educationAddCode:
			addTV.setText("添加更多教育经历");
			titleTV.setText("教育经历");
			// This is an unchecked cast, so the caller must store a List<Map<String,Object>> in
			// the session object before calling start().
			dataList=(List<Map<String,Object>>)MyApplication.getSessionObject();
			listView.setAdapter(new AddToListAdapter(AddToListActivity.this, dataList, new AddToListAdapter.ItemBinder() {
				
				@Override
				public void bindView(final int position, AddToListAdapter.ViewHolder holder) {
					final Map<String,Object> map=dataList.get(position);
					// Education rows call toString on the raw map values, so each of these four
					// keys must hold a non-null value. For example, graduateTime 2010 with
					// educationTitle 本科 shows "2010年本科毕业".
					holder.text1View.setText(map.get("schoolName").toString());
					holder.text2View.setText(map.get("major").toString());
					holder.text3View.setText(map.get("graduateTime")+"年"+map.get("educationTitle").toString()+"毕业");
					holder.editView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The index is recorded before launching so the result can be applied
							// to this row.
							selectIndex=position;
							Intent intent=new Intent(context,EditEducationActivity.class);
							startActivityForResult(intent, SelfExperienctFragment.educationEditCode);
							// startActivityForResult returns before the edit activity is created,
							// so this map is already in the session object when the edit screen
							// reads it.
							MyApplication.setSessionObject(map);
						}
					});
				}
			}));
			break;
		case SelfExperienctFragment.workExperienceEditCode:
		case SelfExperienctFragment.workExperienceAddCode:
			addTV.setText("添加更多工作经历");
			titleTV.setText("司法工作经历");
			dataList=(List<Map<String,Object>>)MyApplication.getSessionObject();
			listView.setAdapter(new AddToListAdapter(AddToListActivity.this, dataList, new AddToListAdapter.ItemBinder() {
				
				@Override
				public void bindView(final int position, AddToListAdapter.ViewHolder holder) {
					final Map<String,Object> map=dataList.get(position);
					holder.text1View.setText(MapUtils.getStringValue("companyName", map));
					holder.text2View.setText(MapUtils.getStringValue("lawyerPostTitle", map));
					// Missing values come from MapUtils instead of throwing. For example,
					// startTime "2015" and endTime "2018" show "2015-2018".
					holder.text3View.setText(MapUtils.getStringValue("startTime", map)+"-"+MapUtils.getStringValue("endTime", map));
					holder.editView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							selectIndex=position;
							Intent intent=new Intent(context,EditWorkExperienceActivity.class);
							startActivityForResult(intent, SelfExperienctFragment.workExperienceEditCode);
							MyApplication.setSessionObject(map);
						}
					});
				}
			}));
			break;
		case SelfExperienctFragment.lawsuitCaseEditCode:
		case SelfExperienctFragment.lawsuitCaseAddCode:
			addTV.setText("添加更多诉讼案例");
			titleTV.setText("诉讼案例");
			dataList=(List<Map<String,Object>>)MyApplication.getSessionObject();
			listView.setAdapter(new AddToListAdapter(AddToListActivity.this, dataList, new AddToListAdapter.ItemBinder() {
				
				@Override
				public void bindView(final int position, AddToListAdapter.ViewHolder holder) {
					final Map<String,Object> map=dataList.get(position);
					holder.text1View.setText(MapUtils.getStringValue("legalCasesName", map));
					holder.text2View.setText("类型: "+MapUtils.getStringValue("casesTypeName", map));
					// The level and result are joined without a separator between them, for
					// example level "一审" and result "胜诉" give "一审结果:胜诉".
					holder.text3View.setText(MapUtils.getStringValue("casesLevelName", map)+"结果:"+MapUtils.getStringValue("casesResult", map));
					holder.editView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							selectIndex=position;
							Intent intent=new Intent(context,EditLawsuitCaseActivity.class);
							startActivityForResult(intent, 1);
							MyApplication.setSessionObject(map);
						}
					});
				}
			}));
			break;
		case SelfExperienctFragment.companyEditCode:
		case SelfExperienctFragment.companyAddCode:
			addTV.setText("添加更多顾问单位");
			titleTV.setText("顾问单位");
			dataList=(List<Map<String,Object>>)MyApplication.getSessionObject();
			listView.setAdapter(new AddToListAdapter(AddToListActivity.this, dataList, new AddToListAdapter.ItemBinder() {
				
				@Override
				public void bindView(final int position, AddToListAdapter.ViewHolder holder) {
					final Map<String,Object> map=dataList.get(position);
					holder.text1View.setText(MapUtils.getStringValue("counselorName", map));
					holder.text2View.setText(MapUtils.getStringValue("tradeName", map));
					// Advisory-unit rows have only two lines of text, so the third line is hidden.
					holder.text3View.setVisibility(View.GONE);
					holder.editView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							selectIndex=position;
							Intent intent=new Intent(context,EditCompanyActivity.class);
							startActivityForResult(intent, SelfExperienctFragment.companyEditCode);
							MyApplication.setSessionObject(map);
						}
					});
				}
			}));
			break;
		case SelfExperienctFragment.affairsEditCode:
		case SelfExperienctFragment.affairsAddCode:
			addTV.setText("添加更多专项事务");
			titleTV.setText("专项事务");
			dataList=(List<Map<String,Object>>)MyApplication.getSessionObject();
			listView.setAdapter(new AddToListAdapter(AddToListActivity.this, dataList, new AddToListAdapter.ItemBinder() {
				
				@Override
				public void bindView(final int position, AddToListAdapter.ViewHolder holder) {
					final Map<String,Object> map=dataList.get(position);
					holder.text1View.setText(MapUtils.getStringValue("speProName", map));
					holder.text2View.setText(MapUtils.getStringValue("speProTypeName", map));
					holder.text3View.setVisibility(View.GONE);
					holder.editView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							selectIndex=position;
							Intent intent=new Intent(context,EditAffairsActivity.class);
							startActivityForResult(intent, SelfExperienctFragment.affairsEditCode);
							MyApplication.setSessionObject(map);
						}
					});
				}
			}));
			break;
		case SelfExperienctFragment.literatureEditCode:
		case SelfExperienctFragment.literatureAddCode:
			addTV.setText("添加更多论文专著");
			titleTV.setText("论文专著");
			dataList=(List<Map<String,Object>>)MyApplication.getSessionObject();
			listView.setAdapter(new AddToListAdapter(AddToListActivity.this, dataList, new AddToListAdapter.ItemBinder() {
				
				@Override
				public void bindView(final int position, AddToListAdapter.ViewHolder holder) {
					final Map<String,Object> map=dataList.get(position);
					holder.text1View.setText(MapUtils.getStringValue("literatureTitle", map));
					holder.text2View.setText(MapUtils.getStringValue("majorDomainName", map));
					holder.text3View.setText(MapUtils.getStringValue("literatureUrl", map));
					holder.editView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							selectIndex=position;
							Intent intent=new Intent(context,EditLiteratureActivity.class);
							startActivityForResult(intent, SelfExperienctFragment.literatureEditCode);
							MyApplication.setSessionObject(map);
						}
					});
				}
			}));
			break;
		}
		// With an empty list the add screen opens immediately. If the user returns from it without
		// adding, the list is still empty and onActivityResult closes this screen.
		if(dataList.size()==0)
		{
			MyApplication.setSessionObject(null);
			addTV.performClick();
		}
	}
	
	/** 跳转 */
	public static final void start(Activity activity,int op)
	{
		Intent intent=new Intent(activity, AddToListActivity.class);
		intent.putExtra("requestCode",op);
		activity.startActivityForResult(intent, op);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addTV: // 添加
			// Cleared so the edit screen opens empty instead of showing the last edited row.
			MyApplication.setSessionObject(null);
			switch(requestCode){
			case SelfExperienctFragment.educationEditCode:
			case SelfExperienctFragment.educationAddCode:
				startActivityForResult(new Intent(context,EditEducationActivity.class), SelfExperienctFragment.educationAddCode);
				break;
			case SelfExperienctFragment.workExperienceEditCode:
			case SelfExperienctFragment.workExperienceAddCode:
				startActivityForResult(new Intent(context,EditWorkExperienceActivity.class), SelfExperienctFragment.workExperienceAddCode);
				break;
			case SelfExperienctFragment.lawsuitCaseEditCode:
			case SelfExperienctFragment.lawsuitCaseAddCode:
				startActivityForResult(new Intent(context,EditLawsuitCaseActivity.class), SelfExperienctFragment.lawsuitCaseAddCode);
				break;
			case SelfExperienctFragment.companyEditCode:
			case SelfExperienctFragment.companyAddCode:
				startActivityForResult(new Intent(context,EditCompanyActivity.class), SelfExperienctFragment.companyAddCode);
				break;
			case SelfExperienctFragment.affairsEditCode:
			case SelfExperienctFragment.affairsAddCode:
				startActivityForResult(new Intent(context,EditAffairsActivity.class), SelfExperienctFragment.affairsAddCode);
				break;
			case SelfExperienctFragment.literatureEditCode:
			case SelfExperienctFragment.literatureAddCode:
				startActivityForResult(new Intent(context,EditLiteratureActivity.class), SelfExperienctFragment.literatureAddCode);
				break;
			}
			break;
		case R.id.backIV://返回
			// Puts the possibly changed list into the session object for the caller to read when
			// this screen returns.
			MyApplication.setSessionObject(dataList);
			finish();
			break;
		}
	}
	
	/**处理编辑页面的返回结果*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Map<String,Object> map;
		// Here requestCode is the code the edit screen was started with, which shadows the field.
		// Edit codes act on selectIndex, and add codes append.
		switch (requestCode) {
		case SelfExperienctFragment.educationEditCode:
		case SelfExperienctFragment.lawsuitCaseEditCode:
		case SelfExperienctFragment.workExperienceEditCode:
		case SelfExperienctFragment.companyEditCode:
		case SelfExperienctFragment.affairsEditCode:
		case SelfExperienctFragment.literatureEditCode:
			// A result of 2 removes the selected row, and 1 replaces it with the map the edit
			// screen left in the session object. Any other result code leaves the list unchanged.
			if(resultCode==2)//删除列表对象
			{
				dataList.remove(selectIndex);
			}
			if(resultCode==1)//修改列表对象
			{
				map=(Map<String,Object>)MyApplication.getSessionObject();
				dataList.set(selectIndex, map);
			}
			break;
		case SelfExperienctFragment.educationAddCode:
		case SelfExperienctFragment.lawsuitCaseAddCode:
		case SelfExperienctFragment.workExperienceAddCode:
		case SelfExperienctFragment.companyAddCode:
		case SelfExperienctFragment.affairsAddCode:
		case SelfExperienctFragment.literatureAddCode:
			// An entry is added only when a result intent came back. The new entry itself is read
			// from the session object, not from the intent.
			if(data!=null)//添加
			{
				map=(Map<String,Object>)MyApplication.getSessionObject();
				dataList.add(map);
			}
			break;
		}
		// Written back after every result, so the session object holds the list again rather than
		// the last edited map.
		MyApplication.setSessionObject(dataList);
		// For example, deleting the last row empties the list and closes this screen.
		if(dataList==null || dataList.size()==0)
		{
			finish();
		}
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}
}

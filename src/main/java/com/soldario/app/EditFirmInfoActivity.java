/*
 * Edits the lawyer's firm record, a LawyerOffice taken from the application's session object or
 * newly created when none is set. onCreate binds the views, loads the yes/no and bank dictionaries
 * from data.txt, and prefills the form when the office already has an id. The bank branch comes
 * back from ChoseBankActivity in onActivityResult, the state-owned choice comes from a popup, and
 * the consent image comes from the photo picker and is uploaded through ImageUploader. Each of
 * these writes into the shared office object. Save validates, copies the text inputs into the
 * office, posts it, then stores the office with the returned id back in the session and finishes
 * with RESULT_OK.
 */
package com.soldario.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.soldario.MyApplication;
import com.soldario.entity.Bank;
import com.soldario.entity.BankBranch;
import com.soldario.entity.LawyerOffice;
import com.soldario.entity.ServiceEnum;
import com.soldario.util.FileUtil;
import com.soldario.util.ImageUploader;
import com.soldario.util.JsonUtils;
import com.soldario.util.KeyboardUtil;
import com.soldario.util.PhotoPickerUtils;
import com.soldario.util.PrefsUtils;
import com.soldario.view.StringListPopup;
import com.soldario.view.pinchimageview.PicViewActivity;

import sollemex.library.http.ActionListener;
import sollemex.library.http.HttpRequest;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.base.BaseActivity;
import sollemex.library.ui.validation.FormValidator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class EditFirmInfoActivity extends BaseActivity implements android.view.View.OnClickListener, GalleryFinal.OnHanlderResultCallback {

	private EditText officeNameInput;
	private EditText officeNumberInput;
	private EditText officeQualificationInput;
	private EditText bankCardInput;
	private EditText officeInfoInput;
	private EditText stateOwnedLawFirmInput;
	private TextView stateOwnedLawFirmView;
	private TextView bankView;
	private ImageView consentsImageView;
	private Context context;
	private TextView saveView;
	private FormValidator validator;
	private List<ServiceEnum> yesNoOptions;
	private List<Bank> banks;
	/**
	 * The pickers, the upload callback and save all write into this object, and the save request
	 * reads every parameter from it.
	 */
	private LawyerOffice office;
	
	/**
	 * True from the start of an image upload until onFinished; validateForm refuses to save while
	 * it is set.
	 */
	private boolean imageUploading = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_firm_info);
		
		context = this;
		saveView = (TextView) super.findViewById(R.id.saveTV);
		officeNameInput = (EditText) super.findViewById(R.id.officeNameET);
		officeNumberInput = (EditText) super.findViewById(R.id.officeNumberET);
		officeQualificationInput = (EditText) super.findViewById(R.id.officeQualificationET);
		bankView = (TextView) super.findViewById(R.id.officeBankTV);
		bankCardInput = (EditText)super.findViewById(R.id.officeBankCardET);
		officeInfoInput = (EditText) super.findViewById(R.id.officeInfoET);
		stateOwnedLawFirmInput = (EditText) super.findViewById(R.id.stateOwnedLawFirmET);
		stateOwnedLawFirmView = (TextView) super.findViewById(R.id.stateOwnedLawFirmTV);
		consentsImageView = (ImageView) super.findViewById(R.id.officeConsentsImgIV);
		// The dictionaries load before the form is filled; showStateOwnedPicker relies on
		// yesNoOptions.
		loadDictionaries();
		
		fillOfficeForm();
		
		//触摸非输入框区关闭键盘
		final View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rootView.requestFocus();
                KeyboardUtil.hideKeyboard(context, v);
                return false;
            }
        });
		
	}
	
	private void loadDictionaries() {
		//加载枚举数据
		String dataStr = FileUtil.readFile("data.txt");
		
		try {
			JSONObject jsonObj = new JSONObject(dataStr);
			yesNoOptions = JsonUtils.parseList(jsonObj.getString("yesNoDict"), ServiceEnum.class);
			banks = JsonUtils.parseList(jsonObj.getString("banks"), Bank.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setupValidator() {
		//字段验证
		validator = new FormValidator(context, saveView);
		validator.addEditTextValidator(officeNameInput);
		validator.addEditTextValidator(officeNumberInput).addPattern("^[0-9]+$","人数只能输入数字");
		validator.addEditTextValidator(officeQualificationInput);
		validator.addEditTextValidator(bankCardInput);
		
		validator.validate();
	}
	
	private void fillOfficeForm() {
		// The session object must be a LawyerOffice here, or the cast fails.
		office = (LawyerOffice)MyApplication.getSessionObject();
		// With none, a new empty office makes this a create.
		if(office == null) {
			office = new LawyerOffice();
		}
		// Only an office with a non-empty officeId is prefilled, so a new office starts blank.
		if(office != null && !TextUtils.isEmpty(office.getOfficeId())) {
			officeNameInput.setText(office.getOfficeName());
			officeNumberInput.setText(office.getOfficeNumber());
			officeQualificationInput.setText(office.getOfficeQualification());
			bankView.setText(office.getBankBranch());
			bankCardInput.setText(office.getOfficeBankCard());
			stateOwnedLawFirmView.setText(office.getStateOwnedLawFirmTitle());
			officeInfoInput.setText(office.getOfficeInfo());
			
			// The presence test uses the uploaded file id, while the thumbnail is loaded from
			// urlImgSmall joined to the image host.
			if(!TextUtils.isEmpty(office.getOfficeConsentsImg())) {
				ImageOptions opt = new ImageOptions.Builder()
				.setLoadingDrawableId(R.drawable.loading)
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.build();
				String imageUrl = "http://images.app.example/" + office.getUrlImgSmall();
				x.image().bind(consentsImageView, imageUrl, opt);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.officeNameLL:
			officeNameInput.requestFocus();
			KeyboardUtil.hideKeyboard(context, officeNameInput);
			break;
		case R.id.officeNumberLL:
			officeNumberInput.requestFocus();
			KeyboardUtil.hideKeyboard(context, officeNumberInput);
			break;
		case R.id.officeQualificationLL:
			officeQualificationInput.requestFocus();
			KeyboardUtil.hideKeyboard(context, officeQualificationInput);
			break;
		case R.id.officeBankLL:
			KeyboardUtil.hideKeyboard(context, v);
			// Request code 1; onActivityResult handles the returned branch without checking the
			// request code.
			startActivityForResult(new Intent(context, ChoseBankActivity.class), 1);
			break;
		case R.id.officeBankCardLL:
			bankCardInput.requestFocus();
			KeyboardUtil.hideKeyboard(context, bankCardInput);
			break;
		case R.id.stateOwnedLawFirmLL:
			KeyboardUtil.hideKeyboard(context, v);
			showStateOwnedPicker(v);
			break;
		case R.id.officeInfoLL:
			officeInfoInput.requestFocus();
			KeyboardUtil.hideKeyboard(context, officeInfoInput);
			break;
		case R.id.officeConsentsImgIV:
			KeyboardUtil.hideKeyboard(context, v);
			//Picker
			PhotoPickerUtils.showPhotoPicker(v, (BaseActivity)context);
			break;
		case R.id.officeConsentsImgTV:
			Intent intent = new Intent(context, PicViewActivity.class);
			Rect rect = new Rect();
			// The label's on-screen bounds are passed to the viewer in the "rect" extra.
			EditFirmInfoActivity.super.findViewById(R.id.officeConsentsImgTV).getGlobalVisibleRect(rect);
		    intent.putExtra("rect",rect);
		    startActivity(intent);
			break;
		case R.id.backTV:
			finish();
			break;
		case R.id.saveTV:
			KeyboardUtil.hideKeyboard(context, v);
			// Only the text inputs are copied here; bankId, stateOwnedLawFirm and the image fields
			// were already set on office by the pickers and the upload.
			if(validateForm()) {
				office.setOfficeName(officeNameInput.getText().toString());
				office.setOfficeNumber(officeNumberInput.getText().toString());
				office.setOfficeQualification(officeQualificationInput.getText().toString());
				office.setOfficeBankCard(bankCardInput.getText().toString());
				office.setOfficeInfo(officeInfoInput.getText().toString());
				
				// For a new office, officeId is whatever a fresh LawyerOffice holds, and the
				// server reply supplies the id.
				JsonRequest request = JsonRequest.postJson("/lawyer/interface/save-update-office")
						.param("lawyerId", PrefsUtils.getLawyerId())
						.param("officeName", office.getOfficeName())
						.param("officeNumber", office.getOfficeNumber())
						.param("officeQualification", office.getOfficeQualification())
						.param("bankId", office.getBankId())
						.param("officeBankCard", office.getOfficeBankCard())
						.param("officeInfo", office.getOfficeInfo())
						.param("stateOwnedLawFirm", office.getStateOwnedLawFirm())
						.param("officeConsentsImg", office.getOfficeConsentsImg())
						.param("officeConsentsImgSuffix", office.getOfficeConsentsImgSuffix())
						.param("officeId", office.getOfficeId())
						.setSuccessListener(new ActionListener() {
							boolean success;
							String officeId;
							String message;
							@Override
							public void onAction() {
								if(success) {
									Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
									// Keeping the returned id means that a later save of this
									// office carries it.
									office.setOfficeId(officeId);
									MyApplication.setSessionObject(office);
									setResult(RESULT_OK, getIntent());
									finish();
								} else {
									Toast.makeText(context, "保存失败:" + message, Toast.LENGTH_SHORT).show();
								}
							}
						});
				request.start();
			}
			break;
		}
	}

	/**
	 * Requires the name, the staff number and a state-owned choice, and blocks saving while an
	 * image upload is running; the other fields are not checked here.
	 */
	private boolean validateForm() {
		return new com.soldario.util.FormValidator()
				.checkNotEmpty(officeNameInput.getText().toString(), "请输入事务所名称")
				.checkNotEmpty(officeNumberInput.getText().toString(), "请输入事务所人数")
				.checkNotEmpty(stateOwnedLawFirmView.getText().toString(), "请选择是否国资入库")
				.checkCondition(!this.imageUploading, "图片上传中,请稍后")
				.isValid();
	}

	private void showBankPicker(View view) {
		List<String> optionNames = new ArrayList<String>();
		for(Bank bank : banks) {
			optionNames.add(bank.getBankName());
		}
		
		new StringListPopup(this, optionNames, new StringListPopup.ListReadyListener() {
			@Override
			public void onListReady(final StringListPopup popup, ListView listView) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String selectedText = banks.get(position).getBankName();
						String bankCode = banks.get(position).getBankCode();
						office.setOfficeBankCode(bankCode);
						bankView.setText(selectedText);
						popup.dismiss();
					}
				});
			}
		}).showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	private void showStateOwnedPicker(View view) {
		// Null when loadDictionaries could not load data.txt.
		if(yesNoOptions == null) {
			Toast.makeText(context, "暂无国资入库信息", Toast.LENGTH_SHORT).show();
			return;
		}
		List<String> optionNames = new ArrayList<String>();
		for(ServiceEnum serviceEnum : yesNoOptions) {
			optionNames.add(serviceEnum.getName());
		}
		
		new StringListPopup(this, optionNames, new StringListPopup.ListReadyListener() {
			@Override
			public void onListReady(final StringListPopup popup, ListView listView) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
						// The id is the value sent as stateOwnedLawFirm; the name is kept as the
						// title that is shown and used for prefill.
						String id = yesNoOptions.get(position).getId();
						String name = yesNoOptions.get(position).getName();
						office.setStateOwnedLawFirm(id);
						office.setStateOwnedLawFirmTitle(name);
						stateOwnedLawFirmView.setText(name);
						popup.dismiss();
					}
				});
			}
		}).showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
		// Only the first picked photo is used, so resultList must hold at least one entry.
		final String imagePath = resultList.get(0).getPhotoPath();
		// Set before the upload starts, so that a save tapped during the upload is refused.
		imageUploading = true;
		ImageUploader.uploadImage(imagePath, new ImageUploader.UploadListener() {
			@Override
			public void onLoading(long current, long total) {
				HttpRequest.showLoading(consentsImageView);
			}
			
			@Override
			public void onSuccess(String url, String fileId, String extName) {
				// The server file id and the url's extension are what save sends; both image urls
				// point to the same upload.
				office.setOfficeConsentsImg(fileId);
				office.setUrlImgSmall(url);
				office.setUrlImgBig(url);
				String suffix = FileUtil.getFileExtension(url);
				office.setOfficeConsentsImgSuffix(suffix);
				ImageOptions opt = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.FIT_XY)
				.build();
				// Shows the local file just picked rather than downloading the uploaded copy.
				x.image().bind(consentsImageView, imagePath, opt);
			}

			@Override
			public void onFinished() {
				// Clearing the flag here lets save proceed again.
				imageUploading = false;
			}
			
		});
	}

	@Override
	public void onHanlderFailure(int requestCode, String errorMsg) {
		
	}

	@Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the office unchanged; with RESULT_OK the data must carry a
        // BankBranch under "bank".
        if(resultCode == RESULT_OK){
        	BankBranch bankBranch = data.getParcelableExtra("bank");
        	office.setBankBranch(bankBranch.getBankBranchName());
        	office.setBankId(bankBranch.getBankId());
        	bankView.setText(office.getBankBranch());
        }
    }
	
}

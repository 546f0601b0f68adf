/*
 * Edits the signed-in lawyer's profile: email, education, judicial and government experience,
 * introduction and an education image. onCreate loads option dictionaries from data.txt and then
 * fills the fields from the session Lawyer. Each picker writes the chosen id both into a field
 * used for saving and into that Lawyer object. A photo returned through the gallery callback is
 * uploaded, and its keys are stored the same way, with uploadingImage blocking save meanwhile.
 * Save re-reads the two text fields, runs validateForm and posts every value; on success the
 * edited Lawyer is set back as the session object and the screen finishes.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.soldario.MyApplication;
import com.soldario.entity.Lawyer;
import com.soldario.entity.ServiceEnum;
import com.soldario.util.FileUtil;
import com.soldario.util.FormValidator;
import com.soldario.util.ImageUploader;
import com.soldario.util.JsonUtils;
import com.soldario.util.KeyboardUtil;
import com.soldario.util.PhotoPickerUtils;
import com.soldario.util.PrefsUtils;
import com.soldario.util.ToastUtils;
import com.soldario.view.StringListPopup;

import sollemex.library.http.ActionListener;
import sollemex.library.http.HttpRequest;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener, GalleryFinal.OnHanlderResultCallback {

	private Context context;
	private TextView saveText, judicialText, govText, educationText;
	private EditText emailEdit, introduceEdit;
	private ImageView educationImage;
	/**
	 * Values sent on save. The ids and image key start from the session Lawyer and change through
	 * the pickers and uploads, email is refreshed from its field at save time, and imageSuffix
	 * stays null until an upload succeeds.
	 */
	private String judicialId, govId, email, educationId, educationImgKey, imageSuffix;
	private String introduce;
	/**
	 * Both stay null if the dictionary file fails to parse, and then the pickers show a toast
	 * instead of a list. yesNoOptions serves both the judicial and the government pickers.
	 */
	private List<ServiceEnum> educationOptions, yesNoOptions;
	private Lawyer lawyer;
	/**
	 * True from the start of an upload until its onFinished callback; validateForm refuses to save
	 * while it is set.
	 */
	private boolean uploadingImage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_user_info);
		context = this;
		emailEdit = (EditText) findViewById(R.id.emailET);
		educationText = (TextView) findViewById(R.id.educationTV);
		judicialText = (TextView) findViewById(R.id.experienceTV);
		govText = (TextView) findViewById(R.id.GovTV);
		saveText = (TextView) findViewById(R.id.saveTV);
		introduceEdit = (EditText) findViewById(R.id.introduceET);
		educationImage = (ImageView) findViewById(R.id.educationImgIV);
		// 获取根视图
		final View rootChild = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		rootChild.setFocusable(true);
		rootChild.setFocusableInTouchMode(true);
		rootChild.requestFocus();
		rootChild.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rootChild.requestFocus();
				return false;
			}
		});

		loadDictionaries();
		loadLawyerInfo();
	}

	private void loadLawyerInfo() {
		// Assumes the session object is a Lawyer: the cast fails for any other type, and a null
		// session fails on the next line.
		lawyer = (Lawyer) MyApplication.getSessionObject();
		email = lawyer.getLawyerEmail();
		judicialId = lawyer.getHasJudicial();
		educationId = lawyer.getLawyerEducation();
		govId = lawyer.getHasGov();
		introduce = lawyer.getLawyerIntroduce();
		educationImgKey = lawyer.getLawyerEducationImg();
		// A null or empty email is shown as an empty field.
		emailEdit.setText((TextUtils.isEmpty(email) ? "" : email));
		educationText.setText(lawyer.getLawyerEducationTitle());
		judicialText.setText(lawyer.getHasJudicialTitle());
		govText.setText(lawyer.getHasGovTitle());
		introduceEdit.setText(introduce);
		// The image is fetched only when an image key exists, but its URL is built from the
		// separate path value.
		if (!TextUtils.isEmpty(educationImgKey)) {
			String imageUrl = "http://images.photo-host.example/" + lawyer.getLawyerEducationImgPath();
			Glide.with(this).load(imageUrl).into(educationImage);
		}
	}

	private void loadDictionaries() {
		// Both lists come from one JSON object, under the educationDict and yesNoDict keys. Any
		// failure is only printed, which leaves the lists null on first load.
		String jsonStr = FileUtil.readFile("data.txt");
		try {
			JSONObject json = new JSONObject(jsonStr);
			educationOptions = JsonUtils.parseList(json.getString("educationDict"), ServiceEnum.class);
			yesNoOptions = JsonUtils.parseList(json.getString("yesNoDict"), ServiceEnum.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backTV:
			finish();
			break;
		case R.id.saveTV:
			// 点击保存
			email = emailEdit.getText().toString();
			introduce = introduceEdit.getText().toString();
			if (validateForm()) {
				JsonRequest.create("/lawyer/interface/changer-base-info").addParam("lawyerId", PrefsUtils.getLawyerId()).addParam("lawyerEmail", email).addParam("lawyerEducation", educationId)
						.addParam("hasJudicial", judicialId).addParam("hasGov", govId).addParam("lawyerIntroduce", introduce).addParam("lawyerEducationImg", educationImgKey).addParam("imageSuffix", imageSuffix)
						.setSuccessListener(new ActionListener() {
							boolean success;
							String message;

							@Override
							public void onAction() {
								if (success) {
									Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
									// Stores the Lawyer object that the pickers and the upload
									// have already edited.
									MyApplication.setSessionObject(lawyer);
									setResult(Activity.RESULT_OK, getIntent());
									finish();
								} else {
									Toast.makeText(context, "保存失败:" + message, Toast.LENGTH_SHORT).show();
								}
							}
						}).start();
			}
			break;
		case R.id.emailLL:
			// 点击邮箱
			emailEdit.requestFocus();
			KeyboardUtil.showKeyboard(context, emailEdit);
			break;
		case R.id.educationLL:
			// 点击学历
			hideKeyboard(v);
			showEducationPicker(v);
			break;
		case R.id.experienceLL:
			// 点击司法经验
			hideKeyboard(v);
			showJudicialPicker(v);
			break;
		case R.id.GovLL:
			// 点击政府工作
			hideKeyboard(v);
			showGovPicker(v);
			break;

		case R.id.introduceET:
			introduceEdit.requestFocus();
			KeyboardUtil.showKeyboard(context, introduceEdit);
			break;
		case R.id.educationImgIV:
			hideKeyboard(v);
			PhotoPickerUtils.showPhotoPicker(v, (BaseActivity) context);
			break;
		default:
			break;
		}
	}

	/**
	 * 验证表单数据
	 */
	private boolean validateForm() {
		return new FormValidator().checkNotEmpty(email, "请输入邮箱号")
				.checkMatches(email, "([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$", "请输入正确的邮箱号")
				.checkNotEmpty(educationId, "请选择学历").checkNotEmpty(judicialId, "请选择司法经验").checkCondition(!uploadingImage, "图片上传中,请稍后").isValid();
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard(View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示学历选择框
	 */
	private void showEducationPicker(View parent) {
		if (educationOptions == null) {
			ToastUtils.showToast("暂无学历信息,请稍后");
		} else {
			// Names are added in the same order as the options, so a row position indexes the
			// matching entry: tapping the third row reads educationOptions.get(2).
			List<String> list = new ArrayList<String>();
			for (ServiceEnum item : educationOptions) {
				list.add(item.getName());
			}
			StringListPopup popup = new StringListPopup(this, list, new StringListPopup.ListReadyListener() {

				@Override
				public void onListReady(final StringListPopup popup, ListView listView) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String educationStr = educationOptions.get(position).getName();
							educationText.setText(educationStr);
							// Keeps the id sent on save and the Lawyer object in step, so a
							// successful save stores the same choice in the session.
							educationId = educationOptions.get(position).getId();
							lawyer.setLawyerEducation(educationId);
							lawyer.setLawyerEducationTitle(educationStr);
							popup.dismiss();
						}
					});
				}
			});
			popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}

	}

	/**
	 * 显示司法经验选择框
	 */
	private void showJudicialPicker(View parent) {
		if (yesNoOptions == null) {
			ToastUtils.showToast("暂无司法经验信息,请稍后");
		} else {
			List<String> list = new ArrayList<String>();
			for (ServiceEnum item : yesNoOptions) {
				list.add(item.getName());
			}
			StringListPopup popup = new StringListPopup(this, list, new StringListPopup.ListReadyListener() {

				@Override
				public void onListReady(final StringListPopup popup, ListView listView) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String judicialStr = yesNoOptions.get(position).getName();
							// Same position-to-entry mapping as the education picker, over
							// yesNoOptions.
							judicialId = yesNoOptions.get(position).getId();
							judicialText.setText(judicialStr);
							lawyer.setHasJudicial(judicialId);
							lawyer.setHasJudicialTitle(judicialStr);
							popup.dismiss();
						}
					});
				}
			});
			popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 显示政府工作选择框
	 */
	private void showGovPicker(View parent) {
		if (yesNoOptions == null) {
			ToastUtils.showToast("暂无政府工作信息,请稍后");
		} else {
			List<String> list = new ArrayList<String>();
			for (ServiceEnum item : yesNoOptions) {
				list.add(item.getName());
			}
			StringListPopup popup = new StringListPopup(this, list, new StringListPopup.ListReadyListener() {

				@Override
				public void onListReady(final StringListPopup popup, ListView listView) {
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							String govStr = yesNoOptions.get(position).getName();
							// Reads the same yesNoOptions list as the judicial picker, but writes
							// to govId and to the Lawyer's government fields.
							govId = yesNoOptions.get(position).getId();
							govText.setText(govStr);
							lawyer.setHasGov(govId);
							lawyer.setHasGovTitle(govStr);
							popup.dismiss();
						}
					});
				}
			});
			popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}

	}

	@Override
	public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
		// Only the first picked photo is used, and an empty result list would throw here.
		final String photoPath = resultList.get(0).getPhotoPath();
		// Set before the upload starts, so a save pressed while the upload is in flight fails
		// validateForm.
		uploadingImage = true;
		ImageUploader.uploadImage(photoPath, new ImageUploader.UploadListener() {

			@Override
			public void onLoading(long current, long total) {
				// Runs on every progress callback, showing the loading state over the image view.
				HttpRequest.showLoading(educationImage);
			}

			@Override
			public void onSuccess(String pathKey, String imgKey, String suffix) {
				// Both keys go onto the Lawyer, and the image key and suffix go into the fields
				// sent on save. The preview is bound from the local file path rather than
				// downloaded again.
				lawyer.setLawyerEducationImg(imgKey);
				lawyer.setLawyerEducationImgPath(pathKey);
				educationImgKey = imgKey;
				imageSuffix = suffix;
				ImageOptions imageOptions = new ImageOptions.Builder()
						.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
						.build();
				x.image().bind(educationImage, photoPath, imageOptions);
			}

			@Override
			public void onFinished() {
				// Clears the flag checked by validateForm, so save can go ahead.
				uploadingImage = false;
			}
		});
	}

	@Override
	public void onHanlderFailure(int requestCode, String errorMsg) {

	}

}

/*
 * Creates, edits or deletes one special project for the current lawyer, held as a string-keyed map
 * in the application's session object. onCreate loads that map and, when it has a speProId, fills
 * the name, type and thumbnail; otherwise it hides the delete control. It then reads the type list
 * from the local data file. Picking a type, or uploading a photo through the GalleryFinal
 * callback, writes ids into the map. Save sends the map's values, stores the returned id back in
 * the map and session, and finishes with RESULT_SAVED; a successful delete finishes with
 * RESULT_DELETED.
 */
package com.soldario.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.soldario.MyApplication;
import com.soldario.entity.SpeProType;
import com.soldario.util.FileUtil;
import com.soldario.util.ImageUploader;
import com.soldario.util.JsonUtils;
import com.soldario.util.KeyboardUtil;
import com.soldario.util.MapUtils;
import com.soldario.util.PhotoPickerUtils;
import com.soldario.view.StringListPopup;

import sollemex.library.http.ActionListener;
import sollemex.library.http.HttpRequest;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class EditAffairsActivity extends BaseActivity implements View.OnClickListener, GalleryFinal.OnHanlderResultCallback {
    /**
     * Custom result codes for the caller. 1 equals Activity.RESULT_FIRST_USER and 2 is the next
     * value, so neither collides with RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_SAVED = 1;
    public static final int RESULT_DELETED = 2;
    private EditText speProNameEditText;
    private TextView speProTypeText, deleteText;
    private ImageView speProImageView;

    /**
     * Type list read from data.txt, null if reading or parsing failed. Its order matches the names
     * shown in the picker.
     */
    private List<SpeProType> speProTypes;

    private Context context;

    /**
     * The record being edited. The keys speProId, speProName, speProType, speProTypeName,
     * speProImg, imgUrlSmall and imgSuffix are read and written across load, pick, upload and
     * save.
     */
    private Map<String, Object> speProInfo;

    /**
     * True from the start of an image upload until its onFinished callback; validateInput refuses
     * to save while it is set.
     */
    private boolean isImageUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_affairs);

        context = this;

        speProNameEditText = (EditText) super.findViewById(R.id.speProNameET);
        speProTypeText = (TextView) super.findViewById(R.id.speProTypeTV);
        speProImageView = (ImageView) super.findViewById(R.id.speProImgIV);


        deleteText = (TextView) super.findViewById(R.id.deleteTV);

        // Must run after the views are found, because it writes into the name, type, image and
        // delete views.
        loadSpeProInfo();//加载专项数据
        // The layout's root view is made focusable and takes focus, so no text field starts
        // focused. A touch on it pulls focus back and calls the keyboard toggle. Returning false
        // leaves the touch unconsumed, so the view's normal touch handling still runs.
        final View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                rootView.requestFocus();
                KeyboardUtil.toggleSoftInput(context, view);
                return false;
            }
        });
    }

    /**
     * 加载专项数据
     */
    private void loadSpeProInfo() {
        // Unchecked cast: whatever was last stored in the session is treated as this record's map.
        // Null means no record was passed, so an empty map starts a new one.
        speProInfo = (Map<String, Object>) MyApplication.getSessionObject();
        if (speProInfo == null) {
            speProInfo = new HashMap<String, Object>();
        }
        String speProId = MapUtils.getStringValue("speProId", speProInfo);
        // An empty id marks a new record. Nothing is prefilled and delete is hidden, which also
        // keeps the delete case in onClick from running without an id.
        if (TextUtils.isEmpty(speProId)) {
            deleteText.setVisibility(View.GONE);//新建时隐藏删除按钮
        } else {
            speProNameEditText.setText(MapUtils.getStringValue("speProName", speProInfo));
            speProTypeText.setText(MapUtils.getStringValue("speProTypeName", speProInfo));
            String imgUrl = MapUtils.getStringValue("imgUrlSmall", speProInfo);
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageOptions options = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .setLoadingDrawableId(R.drawable.loading)
                        .build();
                // imgUrlSmall is joined to a fixed image host prefix. FIT_XY stretches the picture
                // to the view, and the loading drawable shows until it arrives.
                x.image().bind(speProImageView, "http://images.app-host.example/" + imgUrl, options);//显示专项图像
            }
            deleteText.setVisibility(View.VISIBLE);//显示删除按钮
        }

        loadSpeProTypes();// 加载分类数据
    }


    /**
     * 加载专项分类数据
     */
    private void loadSpeProTypes() {
        // Reads the bundled JSON text and parses the list under the key speProTypes. Any failure
        // is only printed, which leaves speProTypes unchanged.
        String data = FileUtil.readFile("data.txt");
        try {
            speProTypes = JsonUtils.parseList(new JSONObject(data).getString("speProTypes"), SpeProType.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIV:
                finish();
                break;
            case R.id.speProNameLL:
                speProNameEditText.requestFocus();
                KeyboardUtil.toggleSoftInput(context, speProNameEditText);
                break;
            case R.id.speProTypeLL:
                KeyboardUtil.toggleSoftInput(this, view);
                showSpeProTypePicker(view);
                break;
            case R.id.speProImgIV://更新图片
                KeyboardUtil.toggleSoftInput(this, view);
                // context was set to this activity in onCreate, so the cast to BaseActivity holds.
                PhotoPickerUtils.showPhotoPicker(view, (BaseActivity) context);
                break;
            case R.id.deleteTV:
                KeyboardUtil.toggleSoftInput(this, view);
                // The id is taken straight from the map. This control is visible only when
                // loadSpeProInfo found a non-empty speProId.
                JsonRequest.create("/lawyer/interface/delete-special-project")
                        .addParam("speProId", speProInfo.get("speProId").toString())
                        .setSuccessListener(new ActionListener() {
                            // success and message are read in onAction but not assigned in this
                            // code. A false success shows the failure toast with message appended.
                            boolean success;
                            String message;

                            @Override
                            public void onAction() {
                                if (success) {
                                    showToast("删除成功");
                                    setResult(RESULT_DELETED, getIntent());
                                    finish();
                                } else {
                                    showToast("删除失败:" + message);
                                }
                            }
                        }).start();
                break;
            case R.id.saveTV:
                KeyboardUtil.toggleSoftInput(this, view);
                if (validateInput()) {
                    // The typed name goes into the map before the request, so the map later stored
                    // in the session holds the name that was sent.
                    speProInfo.put("speProName", speProNameEditText.getText().toString());
                    JsonRequest.create("/lawyer/interface/save-special-project")
                            .addParam("speProId", MapUtils.getStringValue("speProId", speProInfo))
                            .addParam("speProName", MapUtils.getStringValue("speProName", speProInfo))
                            .addParam("speProType", MapUtils.getStringValue("speProType", speProInfo))
                            .addParam("speProImg", MapUtils.getStringValue("speProImg", speProInfo))
                            .addParam("imgSuffix", MapUtils.getStringValue("imgSuffix", speProInfo))
                            .addParam("lawyerId", MyApplication.getLawyer().getLawyerId())
                            .setSuccessListener(new ActionListener() {
                                Integer speProId;

                                @Override
                                public void onAction() {
                                    showToast("保存成功");
                                    // The returned id is written back and the whole map becomes
                                    // the session object, so reopening this screen with it treats
                                    // the record as existing.
                                    speProInfo.put("speProId", speProId);
                                    MyApplication.setSessionObject(speProInfo);
                                    setResult(RESULT_SAVED, getIntent());
                                    finish();
                                }
                            }).start();
                }
                break;
        }
    }

    private boolean validateInput() {
        // Checks run in order and only the first failure is reported: name, then type text, then a
        // pending upload. The type check reads the text view, so a type loaded from the session
        // passes without a new pick.
        boolean valid = false;
        if (TextUtils.isEmpty(speProNameEditText.getText().toString())) {
            showToast("请输入专项事务名称");
        } else if (TextUtils.isEmpty(speProTypeText.getText().toString())) {
            showToast("请选择专项事务类型");
        } else if (isImageUploading) {
            showToast("图片上传中,请稍后");
        } else {
            valid = true;
        }
        return valid;
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示专项类型列表
     */
    private void showSpeProTypePicker(View anchor) {
        final List<String> names = new ArrayList<String>();
        // names is built in the same order as speProTypes, so position i in the popup maps to the
        // same entry in both lists.
        for (SpeProType res : speProTypes) {
            names.add(res.getCategoryName());
        }
        StringListPopup typePopup = new StringListPopup(this, names, new StringListPopup.ListReadyListener() {
            @Override
            public void onListReady(final StringListPopup popup, ListView listView) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String name = names.get(i);
                        // The category id is what save sends as speProType; the name is kept for
                        // display and for prefilling on reload.
                        speProInfo.put("speProType", speProTypes.get(i).getCategoryId());
                        speProInfo.put("speProTypeName", name);
                        speProTypeText.setText(name);
                        popup.dismiss();
                    }
                });

            }
        });
        // The anchor only supplies the window; Gravity.BOTTOM with zero offsets places the popup
        // at its bottom edge.
        typePopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
        // Only the first picked photo is used.
        final String photoPath = resultList.get(0).getPhotoPath();
        // Set before the upload starts, so a save tapped meanwhile is refused by validateInput.
        isImageUploading = true;
        ImageUploader.uploadImage(photoPath, new ImageUploader.UploadListener() {
            @Override
            public void onLoading(long current, long total) {
                // Runs on each progress report and passes the image view to
                // HttpRequest.showLoading.
                HttpRequest.showLoading(speProImageView);
            }

            @Override
            public void onSuccess(String imgUrlSmall, String fileId, String imgSuffix) {
                // The file id is what save sends as speProImg. The small URL is what
                // loadSpeProInfo shows on reopen.
                speProInfo.put("speProImg", fileId);
                speProInfo.put("imgUrlSmall", imgUrlSmall);
                speProInfo.put("imgSuffix", imgSuffix);

                ImageOptions options = new ImageOptions.Builder()
                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                        .build();
                // The preview binds the local photo path, so the new image appears without being
                // fetched back from the server.
                x.image().bind(speProImageView, photoPath, options);
            }

            @Override
            public void onFinished() {
                // Cleared here rather than in onSuccess, so the save block ends whenever this
                // callback runs.
                isImageUploading = false;
            }
        });
    }

    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }
}

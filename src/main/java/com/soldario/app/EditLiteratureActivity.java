/*
 * Creates or edits one literature entry (title, major domain, optional image and URL), kept as a
 * string-keyed map taken from the application session object. onCreate binds the views and calls
 * loadLiteratureInfo, which fills the form when the map has a literatureId and then loads the
 * domain list from a local data file. The domain picker, the photo-upload callbacks and the text
 * fields all write into params. Save posts its values, stores the map as the session object and
 * finishes with RESULT_SAVED. Delete posts the id and finishes with RESULT_DELETED on a reported
 * success.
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
import com.soldario.entity.Domains;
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

public class EditLiteratureActivity extends BaseActivity implements View.OnClickListener,
        GalleryFinal.OnHanlderResultCallback {
    /**
     * Result codes passed to setResult along with this activity's own intent, so the caller can
     * tell a save from a delete.
     */
    public static final int RESULT_SAVED = 1;
    public static final int RESULT_DELETED = 2;

    private EditText titleEt;
    private EditText urlEt;
    private TextView majorDomainTv;
    private TextView deleteTv;
    private ImageView imageView;

    /**
     * Parsed from data.txt by loadDomains; it stays null if parsing fails, and the picker then
     * only shows a toast.
     */
    private List<Domains> domains;
    private Context context;
    /**
     * Shared form state: read from the session, updated by the domain picker and the upload
     * callback, and read by save; majorDomainName and imgUrlSmall are kept only for display.
     */
    private Map<String, Object> params;
    /**
     * True from photo selection until the uploader calls onFinished; validateInput refuses to save
     * meanwhile, so literatureImg is not sent early.
     */
    private boolean uploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_literature);

        context = this;

        titleEt = (EditText) super.findViewById(R.id.literatureTitleET);
        urlEt = (EditText) super.findViewById(R.id.literatureUrlET);
        majorDomainTv = (TextView) super.findViewById(R.id.majorDomainTV);
        deleteTv = (TextView) super.findViewById(R.id.deleteTV);
        imageView = (ImageView) super.findViewById(R.id.literatureImgIV);

        // Must follow the findViewById calls because it writes into those views.
        loadLiteratureInfo();

        // 点击屏幕空余的地方，收软键盘
        final View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rootView.requestFocus();
                KeyboardUtil.hideKeyboard(context, v);
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        });
    }

    private void loadLiteratureInfo() {
        // Unchecked cast: the session object is expected to be a Map<String, Object> or null; null
        // means a new entry.
        params = (Map<String, Object>) MyApplication.getSessionObject();
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        // 无ID为新增，隐藏删除；有ID为编辑，回填数据
        if (params.get("literatureId") == null) {
            deleteTv.setVisibility(View.GONE);
        } else {
            titleEt.setText(MapUtils.getStringValue("literatureTitle", params));
            majorDomainTv.setText(MapUtils.getStringValue("majorDomainName", params));
            String imgUrl = MapUtils.getStringValue("imgUrlSmall", params);
            // The stored path is relative and is joined to the image host before loading; an empty
            // path leaves the default image.
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.loading)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                x.image().bind(imageView, "http://images.example/" + imgUrl, options);
            }
            urlEt.setText(MapUtils.getStringValue("literatureUrl", params));
            deleteTv.setVisibility(View.VISIBLE);
        }

        // Runs in both new and edit mode.
        loadDomains();
    }

    /**
     * Reads data.txt and parses its domains array; failures are only printed, leaving domains
     * null.
     */
    private void loadDomains() {
        String data = FileUtil.readFile("data.txt");
        try {
            JSONObject rst = new JSONObject(data);
            domains = JsonUtils.parseList(rst.getString("domains"), Domains.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveTV:
                KeyboardUtil.hideKeyboard(this, v);
                if (validateInput()) {
                    // Copies the typed text into params before sending, so the map stored in the
                    // session matches what was entered.
                    params.put("literatureTitle", titleEt.getText().toString());
                    params.put("literatureUrl", urlEt.getText().toString());
                    // Values are read through MapUtils.getStringValue, and the lawyer id comes
                    // from the logged-in lawyer held by MyApplication.
                    JsonRequest.forUrl("/lawyer/interface/save-literature")
                            .param("literatureId", MapUtils.getStringValue("literatureId", params))
                            .param("literatureTitle", MapUtils.getStringValue("literatureTitle", params))
                            .param("majorDomainId", MapUtils.getStringValue("majorDomainId", params))
                            .param("literatureImg", MapUtils.getStringValue("literatureImg", params))
                            .param("literatureUrl", MapUtils.getStringValue("literatureUrl", params))
                            .param("imgSuffix", MapUtils.getStringValue("imgSuffix", params))
                            .param("lawyerId", MyApplication.getLawyer().getLawyerId())
                            .setSuccessListener(new ActionListener() {
                                Integer literatureId;

                                @Override
                                public void onAction() {
                                    showToast("保存成功");
                                    // Puts the listener's literatureId into the map before storing
                                    // it as the session object, so the saved entry in the session
                                    // carries its id.
                                    params.put("literatureId", literatureId);
                                    MyApplication.setSessionObject(params);
                                    EditLiteratureActivity.this.setResult(RESULT_SAVED, getIntent());
                                    finish();
                                }
                            }).start();
                }
                break;

            case R.id.deleteTV:
                KeyboardUtil.hideKeyboard(this, v);
                JsonRequest.forUrl("/lawyer/interface/delete-literature")
                        .param("literatureId", params.get("literatureId").toString())
                        .setSuccessListener(new ActionListener() {
                            String message;
                            boolean success;

                            @Override
                            public void onAction() {
                                // Branches on the listener's success and message fields; on
                                // failure the activity stays open and shows the message.
                                if (success) {
                                    showToast("删除成功");
                                    EditLiteratureActivity.this.setResult(RESULT_DELETED, getIntent());
                                    finish();
                                } else {
                                    showToast("删除失败:" + message);
                                }
                            }
                        }).start();
                break;

            case R.id.literatureTitleLL:
                titleEt.requestFocus();
                KeyboardUtil.hideKeyboard(context, titleEt);
                break;
            case R.id.majorDomainLL:
                KeyboardUtil.hideKeyboard(this, v);
                showDomainPicker(v);
                break;
            case R.id.literatureImgIV:
                KeyboardUtil.hideKeyboard(this, v);
                PhotoPickerUtils.showPhotoPicker(v, this);
                break;
            case R.id.literatureUrlLL:
                urlEt.requestFocus();
                KeyboardUtil.hideKeyboard(context, urlEt);
                break;
            case R.id.backIV:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Requires a title and a domain, then no upload in progress; the first failed check shows its
     * toast and returns false. URL and image are optional.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(titleEt.getText().toString())) {
            showToast("请输入论文标题");
        } else if (TextUtils.isEmpty(majorDomainTv.getText().toString())) {
            showToast("请选择擅长领域");
        } else if (uploading) {
            showToast("图片上传中,请稍后");
        } else {
            return true;
        }

        return false;
    }

    private void showDomainPicker(View clickedView) {
        if (domains == null || domains.size() == 0) {
            Toast.makeText(this.context, "暂无擅长领域信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // Names are added in domains order, so a clicked list position indexes both list and
        // domains: position 0 stores domains.get(0)'s id with list.get(0)'s name.
        final List<String> list = new ArrayList<String>();
        for (Domains domain : domains) {
            list.add(domain.getMajorDomainName());
        }

        StringListPopup popup = new StringListPopup(this, list, new StringListPopup.ListReadyListener() {
            @Override
            public void onListReady(final StringListPopup popup, final ListView listView) {
                AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String majorDomainId = domains.get(position).getMajorDomainId();
                        String majorDomainName =  list.get(position);
                        // Both id and name go into params: the id is sent on save, and the name is
                        // shown when the entry is edited again.
                        params.put("majorDomainId", majorDomainId);
                        params.put("majorDomainName", majorDomainName);
                        majorDomainTv.setText(majorDomainName);
                        popup.dismiss();
                    }
                };
                listView.setOnItemClickListener(itemListener);
            }
        });

        popup.showAtLocation(clickedView, Gravity.BOTTOM, 0, 0);
    }

    private void showToast(String tip) {
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
        // Only the first selected photo is uploaded.
        final String photoPath = resultList.get(0).getPhotoPath();
        uploading = true;
        ImageUploader.uploadImage(photoPath, new ImageUploader.UploadListener() {
            @Override
            public void onLoading(long current, long total) {
                HttpRequest.showLoading(imageView);
            }

            @Override
            public void onSuccess(String imgUrlSmall, String serverFilename, String extName) {
                // literatureImg holds the server filename sent on save; imgSuffix comes from the
                // extension of imgUrlSmall.
                params.put("literatureImg", serverFilename);
                params.put("imgUrlSmall", imgUrlSmall);
                params.put("imgSuffix", FileUtil.getFileExtension(imgUrlSmall));
                // After an upload the local file is shown with CENTER_CROP, while a stored image
                // loaded in edit mode uses FIT_XY.
                ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).build();
                x.image().bind(imageView, photoPath, options);
            }

            @Override
            public void onFinished() {
                // Clearing the flag here lets a save go through once the uploader reports the
                // upload finished.
                uploading = false;
            }
        });
    }

    /**
     * A failed pick changes nothing, and uploading stays false.
     */
    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }
}

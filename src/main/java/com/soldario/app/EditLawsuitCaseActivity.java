/*
 * Creates or edits one lawsuit case record, kept as a string-keyed map taken from the application
 * session object. onCreate binds the views and calls loadCaseInfo, which fills the form when the
 * map has a legalCasesId and then loads case types and trial levels from a local data file. The
 * two pickers, the photo-upload callbacks and the text fields all write into the same params map.
 * Save copies the fields into it, posts its values, stores the map back as the session object and
 * finishes with RESULT_SAVED. Delete posts the id and finishes with RESULT_DELETED when the
 * response reports success.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.soldario.MyApplication;
import com.soldario.entity.CaseType;
import com.soldario.entity.TrialLevel;
import com.soldario.util.FileUtil;
import com.soldario.util.ImageUploader;
import com.soldario.util.JsonUtils;
import com.soldario.util.KeyboardUtil;
import com.soldario.util.MapUtils;
import com.soldario.util.PhotoPickerUtils;
import com.soldario.view.AnimatedPopup;
import com.soldario.view.MyWheelView;
import com.soldario.view.MyWheelView.WheelItem;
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

public class EditLawsuitCaseActivity extends BaseActivity implements View.OnClickListener,
        GalleryFinal.OnHanlderResultCallback {
    /**
     * Result codes handed to setResult so the starting screen can tell a save from a delete; both
     * pass back this activity's own intent.
     */
    public static final int RESULT_SAVED = 1;
    public static final int RESULT_DELETED = 2;

    private EditText caseNameEt;
    private EditText resultEt;
    private EditText urlEt;
    private TextView caseTypeTv;
    private TextView levelTv;
    private TextView deleteTv;
    private ImageView caseImageIv;

    private List<CaseType> caseTypes;
    private List<TrialLevel> trialLevels;
    /**
     * Last case type and trial level names chosen in the pickers; the same names also go into
     * params under casesTypeName and casesLevelName.
     */
    private String caseTypeName;
    private String levelName;
    private Context context;
    /**
     * Shared form state: read from the session, updated by the pickers and the upload callback,
     * and read by save. Most keys are the server parameter names; casesTypeName, casesLevelName
     * and imgUrlSmall are kept only for display.
     */
    private Map<String, Object> params;
    /**
     * True from the moment a photo is chosen until the uploader calls onFinished; validateInput
     * refuses to save meanwhile, so casesImg is not sent before the server filename is known.
     */
    private boolean uploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_lawsuitcase);

        context = this;

        caseNameEt = (EditText) super.findViewById(R.id.legalCasesNameET);
        resultEt = (EditText) super.findViewById(R.id.casesResultET);
        urlEt = (EditText) super.findViewById(R.id.urlET);
        caseTypeTv = (TextView) super.findViewById(R.id.casesTypeTV);
        levelTv = (TextView) super.findViewById(R.id.casesLevelTV);
        deleteTv = (TextView) super.findViewById(R.id.deleteTV);
        caseImageIv = (ImageView) super.findViewById(R.id.casesImgIV);

        // Must run after the findViewById calls, because it writes into these views and sets the
        // delete button's visibility.
        loadCaseInfo();

        // 点击屏幕空余的地方，收软键盘
        final View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        // Making the root focusable lets it take focus away from the EditTexts on a tap, so no
        // field keeps the cursor once the keyboard is hidden.
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rootView.requestFocus();
                KeyboardUtil.hideKeyboard(context, v);
                // Returning false leaves the touch unconsumed, so the view's normal touch handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });
    }

    private void loadCaseInfo() {
        // Unchecked cast: the session object is expected to be a Map<String, Object> or null; null
        // means a new case, so an empty map is used.
        params = (Map<String, Object>) MyApplication.getSessionObject();
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        // 无ID为新增，隐藏删除；有ID为编辑，回填数据
        if (params.get("legalCasesId") == null) {
            deleteTv.setVisibility(View.GONE);
        } else {
            caseNameEt.setText(MapUtils.getStringValue("legalCasesName", params));
            caseTypeTv.setText(MapUtils.getStringValue("casesTypeName", params));
            levelTv.setText(MapUtils.getStringValue("casesLevelName", params));
            resultEt.setText(MapUtils.getStringValue("casesResult", params));
            // The stored image path is relative, so it is joined to the image host before xUtils
            // loads it, showing the loading drawable until the image arrives.
            String imgUrl = MapUtils.getStringValue("imgUrlSmall", params);
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.loading)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                x.image().bind(caseImageIv, "http://images.example/" + imgUrl, options);
            }
            urlEt.setText(MapUtils.getStringValue("url", params));
            deleteTv.setVisibility(View.VISIBLE);
        }

        // Runs in both new and edit mode, after the form has been filled.
        loadDictionaries();
    }

    /**
     * Reads data.txt and parses its caseTypes and trialLevel arrays. Any parse or read failure is
     * only printed, which leaves the lists null; the pickers then show a toast instead of opening.
     */
    private void loadDictionaries() {
        String data = FileUtil.readFile("data.txt");
        try {
            JSONObject rst = new JSONObject(data);
            caseTypes = JsonUtils.parseList(rst.getString("caseTypes"), CaseType.class);
            trialLevels = JsonUtils.parseList(rst.getString("trialLevel"), TrialLevel.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.deleteTV:
                KeyboardUtil.hideKeyboard(this, v);
                // The id is taken straight from the map with toString. The delete button is
                // visible only when loadCaseInfo found a legalCasesId.
                JsonRequest.forUrl("/lawyer/interface/delete-legal-cases")
                        .param("legalCasesId", params.get("legalCasesId").toString())
                        .setSuccessListener(new ActionListener() {
                            String message;
                            boolean success;

                            @Override
                            public void onAction() {
                                // Branches on the listener's success and message fields; on
                                // failure the activity stays open and the message is shown after
                                // the failure text.
                                if (success) {
                                    showToast("删除成功");
                                    EditLawsuitCaseActivity.this.setResult(RESULT_DELETED, getIntent());
                                    finish();
                                } else {
                                    showToast("删除失败:" + message);
                                }
                            }
                        }).start();
                break;

            case R.id.saveTV:
                KeyboardUtil.hideKeyboard(this, v);
                if (validateInput()) {
                    // The typed text goes into params first, so the map stored in the session
                    // after a save holds what the user entered.
                    params.put("legalCasesName", caseNameEt.getText().toString());
                    params.put("casesResult", resultEt.getText().toString());
                    params.put("url", urlEt.getText().toString());
                    // Each value is read through MapUtils.getStringValue, so values such as the
                    // int casesLevel are sent as strings; the lawyer id comes from the logged-in
                    // lawyer held by MyApplication.
                    JsonRequest.forUrl("/lawyer/interface/save-legalCases")
                            .param("legalCasesId", MapUtils.getStringValue("legalCasesId", params))
                            .param("legalCasesName", MapUtils.getStringValue("legalCasesName", params))
                            .param("casesType", MapUtils.getStringValue("casesType", params))
                            .param("casesLevel", MapUtils.getStringValue("casesLevel", params))
                            .param("casesResult", MapUtils.getStringValue("casesResult", params))
                            .param("casesImg", MapUtils.getStringValue("casesImg", params))
                            .param("url", MapUtils.getStringValue("url", params))
                            .param("imgSuffix", MapUtils.getStringValue("imgSuffix", params))
                            .param("lawyerId", MyApplication.getLawyer().getLawyerId())
                            .setSuccessListener(new ActionListener() {
                                Integer legalCasesId;

                                @Override
                                public void onAction() {
                                    showToast("保存成功");
                                    // Puts the listener's legalCasesId into the map before storing
                                    // it as the session object, so the saved record in the session
                                    // carries its id.
                                    params.put("legalCasesId", legalCasesId);
                                    MyApplication.setSessionObject(params);
                                    EditLawsuitCaseActivity.this.setResult(RESULT_SAVED, getIntent());
                                    finish();
                                }
                            }).start();
                }
                break;

            // Tapping the row moves focus to its field and still hides the keyboard.
            case R.id.legalCasesNameLL:
                caseNameEt.requestFocus();
                KeyboardUtil.hideKeyboard(context, caseNameEt);
                break;
            case R.id.casesTypeLL:
                KeyboardUtil.hideKeyboard(this, v);
                showCaseTypePicker(v);
                break;
            case R.id.casesLevelLL:
                KeyboardUtil.hideKeyboard(this, v);
                showTrialLevelPicker(v);
                break;
            case R.id.casesResultLL:
                resultEt.requestFocus();
                KeyboardUtil.hideKeyboard(context, resultEt);
                break;
            case R.id.casesImgIV:
                KeyboardUtil.hideKeyboard(this, v);
                PhotoPickerUtils.showPhotoPicker(v, this);
                break;
            case R.id.urlLL:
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
     * Checks name, type, level and result in that order; the first empty one shows its toast and
     * returns false. The upload check comes last, so a missing field is reported before a pending
     * upload. URL and image are optional.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(caseNameEt.getText().toString())) {
            showToast("请输入案件名称");
        } else if (TextUtils.isEmpty(caseTypeTv.getText().toString())) {
            showToast("请选择案件类型");
        } else if (TextUtils.isEmpty(levelTv.getText().toString())) {
            showToast("请选择审判级别");
        } else if (TextUtils.isEmpty(resultEt.getText().toString())) {
            showToast("请输入审判结果");
        } else if (uploading) {
            showToast("图片上传中,请稍后");
        } else {
            return true;
        }

        return false;
    }

    private void showToast(String tip) {
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a two-wheel picker over the loaded case types, anchored at the bottom of the window;
     * with no types loaded it only shows a toast.
     */
    private void showCaseTypePicker(View clickedView) {
        if (caseTypes == null || caseTypes.size() == 0) {
            Toast.makeText(this.context, "暂无案件类型信息", Toast.LENGTH_SHORT).show();
            return;
        }

        final AnimatedPopup popup = new AnimatedPopup(this);
        popup.init(this.context, new AnimatedPopup.ViewFactory() {
            @Override
            public View createContent(LayoutInflater inflater) {
                // 两级滚轮：案件大类及其子类
                final MyWheelView wheelView = new MyWheelView(context, 2, new MyWheelView.WheelDataProvider() {
                    @Override
                    public List<WheelItem> getOneWheelData() {
                        List<WheelItem> items = new ArrayList<WheelItem>();
                        // The first wheel lists the case types themselves, in list order, so a
                        // wheel index is also an index into caseTypes.
                        for (WheelItem item : caseTypes) {
                            items.add(item);
                        }

                        return items;
                    }

                    @Override
                    public List<WheelItem> getTwoWheelData(WheelItem item, int selectedIndex) {
                        List<WheelItem> items = new ArrayList<WheelItem>();
                        // Second wheel: children of the type selected on the first wheel; for
                        // example, selectedIndex 2 gives caseTypes.get(2).getChild().
                        for (WheelItem item1 : caseTypes.get(selectedIndex).getChild()) {
                            items.add(item1);
                        }

                        return items;
                    }

                    @Override
                    public List<WheelItem> getThreeWheelData(WheelItem firstItem, int selectedSecondIndex) {
                        // The wheel is built with two levels, so no third-level data is supplied.
                        return null;
                    }
                });

                wheelView.getOkBtn().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the second-level item is saved: its id, cast to String, becomes
                        // casesType and its name becomes the shown and stored type name; the
                        // top-level choice is not kept.
                        WheelItem wheelItem = wheelView.getData();
                        caseTypeName = wheelItem.getTwoWheelName();
                        String caseTypeId = (String) wheelItem.getTwoWheelId();
                        params.put("casesType", caseTypeId);
                        params.put("casesTypeName", caseTypeName);
                        caseTypeTv.setText(caseTypeName);
                        popup.dismiss();
                    }
                });

                // Hides both wheel caption views, leaving only the wheels and the OK button.
                wheelView.getOneWheelTV().setVisibility(View.GONE);
                wheelView.getTwoWheelTV().setVisibility(View.GONE);

                return wheelView;
            }

            @Override
            public View findPopLayout(View parentView) {
                return parentView.findViewById(R.id.pop_layout);
            }
        });

        popup.showAtLocation(clickedView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the trial level names in a list popup. The names are added in trialLevels order, so a
     * clicked position indexes trialLevels directly: position 1 selects trialLevels.get(1).
     */
    private void showTrialLevelPicker(View clickedView) {
        if (trialLevels == null || trialLevels.size() == 0) {
            Toast.makeText(this.context, "暂无审判级别数据,请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> levels = new ArrayList<String>();
        for (TrialLevel level : trialLevels) {
            levels.add(level.getCategoryName());
        }

        StringListPopup popup = new StringListPopup(this, levels, new StringListPopup.ListReadyListener() {
            @Override
            public void onListReady(final StringListPopup popup, final ListView listView) {
                AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        levelName = trialLevels.get(position).getCategoryName();
                        int levelId = trialLevels.get(position).getCategoryId();
                        // casesLevel is stored as an int, unlike the String casesType; save
                        // converts it through getStringValue.
                        params.put("casesLevel", levelId);
                        params.put("casesLevelName", levelName);
                        levelTv.setText(levelName);
                        popup.dismiss();
                    }
                };
                listView.setOnItemClickListener(itemListener);
            }
        });

        popup.showAtLocation(clickedView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
        // Only the first selected photo is used.
        final String photoPath = resultList.get(0).getPhotoPath();
        uploading = true;
        ImageUploader.uploadImage(photoPath, new ImageUploader.UploadListener() {
            @Override
            public void onLoading(long current, long total) {
                // Called on each progress report; it puts the loading indicator on the case image
                // view.
                HttpRequest.showLoading(caseImageIv);
            }

            @Override
            public void onSuccess(String imgUrlSmall, String serverFilename, String extName) {
                // casesImg holds the server filename that save sends; imgUrlSmall is kept for
                // display on a later edit, and imgSuffix is taken from the extension of
                // imgUrlSmall.
                params.put("casesImg", serverFilename);
                params.put("imgUrlSmall", imgUrlSmall);
                params.put("imgSuffix", FileUtil.getFileExtension(imgUrlSmall));
                ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();
                // Shows the local file rather than downloading the uploaded copy.
                x.image().bind(caseImageIv, photoPath, options);
            }

            @Override
            public void onFinished() {
                // Clearing the flag here lets validateInput accept a save again once the uploader
                // reports the upload finished.
                uploading = false;
            }
        });
    }

    /**
     * A failed pick does nothing; uploading is set only on success, so saving is not blocked.
     */
    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {

    }
}

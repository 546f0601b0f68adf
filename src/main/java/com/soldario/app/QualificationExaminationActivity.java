/*
 * Lets a user attach up to three practice-certificate photos, a degree photo and an ID-card photo,
 * uploads each one as soon as it is picked, and then submits the uploaded names in one request.
 * Tapping an image opens a popup that offers the camera or the gallery, and on API 23 and up the
 * camera sits behind a runtime permission check. The request code for that slot travels through
 * GalleryFinal and comes back in onHanlderSuccess, which stores the photo and calls uploadImage.
 * Each slot has its own photo, server path and uploading flag, and the submit handler reads these
 * fields before it sends anything.
 */
package com.soldario.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.soldario.util.ImageUploader;
import com.soldario.util.PrefsUtils;
import com.soldario.view.PhotoPickPopup;

import sollemex.library.http.ActionListener;
import sollemex.library.http.HttpRequest;
import sollemex.library.http.JsonRequest;
import sollemex.library.http.MessageHandler;
import sollemex.library.ui.base.BaseActivity;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class QualificationExaminationActivity extends BaseActivity implements View.OnClickListener,GalleryFinal.OnHanlderResultCallback {

    /**
     * Picker failures are ignored, so the slot keeps its previous photo, path and flag.
     */
    @Override
    public void onHanlderFailure(int requestCode, String errorMsg) {
    }

    private Context context;

    /**
     * These request codes pass through GalleryFinal and choose which slot a returned photo fills.
     * They must stay distinct, because onHanlderSuccess and every upload callback branch on them.
     */
    private static final int REQUEST_PROFESSIONAL_1 = 0x01;
    private static final int REQUEST_PROFESSIONAL_2 = 0x02;
    private static final int REQUEST_PROFESSIONAL_3 = 0x03;
    private static final int REQUEST_DEGREE = 0x04;
    private static final int REQUEST_ID_CODE = 0x05;

    /**
     * Holds the photo last returned by the picker for each slot. uploadImage and its success
     * callback read the local path from here, so the field must be set before uploadImage runs for
     * that slot.
     */
    private PhotoInfo professionalPhoto1;
    private PhotoInfo professionalPhoto2;
    private PhotoInfo professionalPhoto3;
    private PhotoInfo degreePhoto;
    private PhotoInfo idCodePhoto;

    /**
     * Holds the server-side name for each slot, built as objectName + "." + ext when an upload
     * succeeds. An empty string means nothing has been uploaded yet, and the submit checks test
     * for that with TextUtils.isEmpty.
     */
    private String professionalImgPath1 = "";
    private String professionalImgPath2 = "";
    private String professionalImgPath3 = "";
    private String educationImgPath = "";
    private String idCardImgPath = "";

    // 图片上传中的标记，上传未完成时不允许提交
    private boolean professionalUploading1 = false;
    private boolean professionalUploading2 = false;
    private boolean professionalUploading3 = false;
    private boolean educationUploading = false;
    private boolean idCardUploading = false;

    private TextView importCaseTv;
    private ImageView professionalImage1;
    private ImageView professionalImage2;
    private ImageView professionalImage3;
    private ImageView degreeImage;
    private ImageView idCodeImage;
    private Button submitButton;

    private PhotoPickPopup photoDialog;

    public CheckBox agreementCheckBox;
    private TextView agreementTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_qualification_examination);

        context = this;
        initViews();

    }

    /**
     * Reads views from the layout set in onCreate, so it must run after setContentView. The
     * checkbox listener keeps the submit button's enabled state and colour in step with the box.
     */
    private void initViews() {
        importCaseTv = (TextView) super.findViewById(R.id.importIndividualcaseTv);
        professionalImage1 = (ImageView) super.findViewById(R.id.professionalImageIV1);
        professionalImage2 = (ImageView) super.findViewById(R.id.professionalImageIV2);
        professionalImage3 = (ImageView) super.findViewById(R.id.professionalImageIV3);
        degreeImage = (ImageView) super.findViewById(R.id.degreeImageIV);
        idCodeImage = (ImageView) super.findViewById(R.id.IDCodeImageIV);
        submitButton = (Button) super.findViewById(R.id.submitBtn);
        agreementTv = (TextView) super.findViewById(R.id.agreementTV);
        agreementCheckBox = (CheckBox) super.findViewById(R.id.agreementCheckBox);


        agreementTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
        submitButton.setEnabled(false);//让用户在同意了协议之后才能使用这个按钮
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//监听复选框的两种状态
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选中，则按钮可用
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.color.main_color);
                } else {//未选中，按钮不可用
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.color.gray);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each image slot passes its own request code to showPickDialog, so the picked photo can
        // later be routed back to that slot.
        switch (v.getId()) {
            case R.id.importIndividualcaseTv:
                Toast.makeText(context, "导入个人案例", Toast.LENGTH_SHORT).show();
                break;

            case R.id.professionalImageIV1:
                showPickDialog(REQUEST_PROFESSIONAL_1, v);
                break;

            case R.id.professionalImageIV2:
                showPickDialog(REQUEST_PROFESSIONAL_2, v);
                break;

            case R.id.professionalImageIV3:
                showPickDialog(REQUEST_PROFESSIONAL_3, v);
                break;

            case R.id.degreeImageIV:
                showPickDialog(REQUEST_DEGREE, v);
                break;

            case R.id.IDCodeImageIV:
                showPickDialog(REQUEST_ID_CODE, v);

                break;

            case R.id.agreementTV:
                WebViewActivity.startWebViewActivity(this, "注册协议", "GET",
                        "http://www.app-host.example/lawyer/interface/lawyer-register-agreement");
                break;

            case R.id.submitBtn:
                // Because the three paths are concatenated, only one certificate photo is
                // required: "" + "a.jpg" + "" is not empty and passes. The degree photo is never
                // checked, so it is optional.
                if (TextUtils.isEmpty(professionalImgPath1 + professionalImgPath2 + professionalImgPath3)) {
                    Toast.makeText(context, "请添加执业证照片！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(idCardImgPath)) {
                    Toast.makeText(context, "请添加身份证照片！", Toast.LENGTH_SHORT).show();
                }else if (professionalUploading1||professionalUploading2||
                        professionalUploading3||educationUploading||idCardUploading){
                    Toast.makeText(context,"正在上传图片,请稍后！",Toast.LENGTH_SHORT).show();
                }else {
                    // All three certificate slots are joined even when some are empty, so with
                    // only slots 1 and 3 filled the server receives "a.jpg,,c.jpg" and each
                    // position still matches its slot.
                    String professionalImg = professionalImgPath1 + "," + professionalImgPath2 + "," + professionalImgPath3;
                    // Sends every collected name in one request with the lawyer id read from
                    // PrefsUtils. It is reached only after the path checks pass and no upload flag
                    // is set.
                    JsonRequest.request("/lawyer/interface/upload-card-img")
                            .param("lawyerId", PrefsUtils.getLawyerId())
                            .param("practiceImg", professionalImg)
                            .param("educationImg", educationImgPath)
                            .param("lawyerIdCardImg", idCardImgPath)
                            .setSuccessListener(new ActionListener() {
                                boolean success;

                                @Override
                                public void onAction() {
                                    if (success) {
                                        gotoMain();
                                    } else
                                        Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setErrorListener(new MessageHandler() {
                                @Override
                                public boolean handle(String message, String responseCode) {
                                    // Appends the response code and the message to the failure
                                    // text, for example "提交失败500:" followed by the message.
                                    Toast.makeText(context, "提交失败" + responseCode + ":" + message, Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            })
                            .start();
                }

                break;
        }
    }

    /**
     * Builds a fresh popup on every call, replacing any earlier one, and shows it at the bottom of
     * the tapped view's window. Each button listener captures photoType and hands it to
     * GalleryFinal as the request code. The activity itself is cast to the result callback, so
     * results arrive in onHanlderSuccess.
     */
    private void showPickDialog(final int photoType, View v) {
        if (photoDialog != null) {
            photoDialog = null;
        }
        photoDialog = new PhotoPickPopup(context);
        photoDialog.init(context);
        photoDialog.getTakePhotoButton().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                // From API 23 the camera permission must be granted at runtime, so the camera
                // opens only from the permission callback and only when every requested permission
                // was granted. Older versions open it directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    PermissionRequest request = PermissionRequest.forActivity((BaseActivity) context);
                    request.addPermission(Manifest.permission.CAMERA, "调用系统相机权限");
                    request.setCallback(new PermissionRequest.PermissionCallback() {
                        @Override
                        public void onRequestFinished(PermissionRequest request) {
                            if (request.allGranted()) {
                                GalleryFinal.openCamera(photoType, (GalleryFinal.OnHanlderResultCallback) context);
                            } else {
                                Toast.makeText(context, "应用没有拍照授权，请授权！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });
                    request.request();
                } else {
                    GalleryFinal.openCamera(photoType, (GalleryFinal.OnHanlderResultCallback) context);
                }

            }
        });
        photoDialog.getPickPhotoButton().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryFinal.openGallerySingle(photoType, (GalleryFinal.OnHanlderResultCallback) context);
                photoDialog.dismiss();
            }
        });
        photoDialog.getCancelButton().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        photoDialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onHanlderSuccess(int requestCode, List<PhotoInfo> list) {
        switch (requestCode) {
            case REQUEST_PROFESSIONAL_1:
                professionalPhoto1 = list.get(0);
                uploadImage(REQUEST_PROFESSIONAL_1);
                break;
            case REQUEST_PROFESSIONAL_2:
                professionalPhoto2 = list.get(0);
                uploadImage(REQUEST_PROFESSIONAL_2);
                break;
            case REQUEST_PROFESSIONAL_3:
                professionalPhoto3 = list.get(0);
                uploadImage(REQUEST_PROFESSIONAL_3);
                break;
            case REQUEST_DEGREE:
                degreePhoto = list.get(0);
                uploadImage(REQUEST_DEGREE);
                break;

            case REQUEST_ID_CODE:
                idCodePhoto = list.get(0);
                uploadImage(REQUEST_ID_CODE);
                break;
        }
    }

    /**
     * Sets the slot's uploading flag before the transfer starts, so a submit during the upload is
     * refused until onFinished clears the flag. The photo field for photoType must already be set,
     * because its path is read here and again on success.
     */
    private void uploadImage(final int photoType) {
        String imagePath = "";
        if (photoType == REQUEST_PROFESSIONAL_1) {
            imagePath = professionalPhoto1.getPhotoPath();
            professionalUploading1 = true;
        } else if (photoType == REQUEST_PROFESSIONAL_2) {
            imagePath = professionalPhoto2.getPhotoPath();
            professionalUploading2 = true;
        } else if (photoType == REQUEST_PROFESSIONAL_3) {
            imagePath = professionalPhoto3.getPhotoPath();
            professionalUploading3 = true;
        } else if (photoType == REQUEST_DEGREE) {
            imagePath = degreePhoto.getPhotoPath();
            educationUploading = true;
        } else if (photoType == REQUEST_ID_CODE) {
            imagePath = idCodePhoto.getPhotoPath();
            idCardUploading = true;
        }
        ImageUploader.uploadImage(imagePath, new ImageUploader.UploadListener() {

            @Override
            public void onLoading(long current, long total) {
                if (photoType == REQUEST_PROFESSIONAL_1) {
                    HttpRequest.showLoading(professionalImage1);
                } else if (photoType == REQUEST_PROFESSIONAL_2) {
                    HttpRequest.showLoading(professionalImage2);
                } else if (photoType == REQUEST_PROFESSIONAL_3) {
                    HttpRequest.showLoading(professionalImage3);
                } else if (photoType == REQUEST_DEGREE) {
                    HttpRequest.showLoading(degreeImage);
                } else if (photoType == REQUEST_ID_CODE) {
                    HttpRequest.showLoading(idCodeImage);
                }
            }

            @Override
            public void onSuccess(String result, String objectName, String ext) {

                // FIT_XY stretches the preview to fill the whole image view.
                ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();

                // The preview is bound from the local file, not the uploaded object. The path
                // field is written only here, so a failed upload leaves the slot's earlier path in
                // place.
                if (photoType == REQUEST_PROFESSIONAL_1) {
                    professionalImgPath1 = objectName + "." + ext;
                    x.image().bind(professionalImage1, professionalPhoto1.getPhotoPath(), options);
                } else if (photoType == REQUEST_PROFESSIONAL_2) {
                    professionalImgPath2 = objectName + "." + ext;
                    x.image().bind(professionalImage2, professionalPhoto2.getPhotoPath(), options);
                } else if (photoType == REQUEST_PROFESSIONAL_3) {
                    professionalImgPath3 = objectName + "." + ext;
                    x.image().bind(professionalImage3, professionalPhoto3.getPhotoPath(), options);
                } else if (photoType == REQUEST_DEGREE) {
                    educationImgPath = objectName + "." + ext;
                    x.image().bind(degreeImage, degreePhoto.getPhotoPath(), options);
                } else if (photoType == REQUEST_ID_CODE) {
                    idCardImgPath = objectName + "." + ext;
                    x.image().bind(idCodeImage, idCodePhoto.getPhotoPath(), options);
                }
            }

            @Override
            public void onFinished() {
                if (photoType == REQUEST_PROFESSIONAL_1) {
                    professionalUploading1 = false;
                } else if (photoType == REQUEST_PROFESSIONAL_2) {
                    professionalUploading2 = false;
                } else if (photoType == REQUEST_PROFESSIONAL_3) {
                    professionalUploading3 = false;
                } else if (photoType == REQUEST_DEGREE) {
                    educationUploading = false;
                } else if (photoType == REQUEST_ID_CODE) {
                    idCardUploading = false;
                }
            }
        });
    }

    /**
     * Opens the main screen and finishes this activity, so Back does not return to the form.
     */
    private void gotoMain() {

        startActivity(new Intent(this,MainActivity.class));
        this.finish();
    }


}

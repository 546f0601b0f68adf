/*
 * Compresses a local image toward a size limit, then uploads the compressed copy through
 * OssUploader and reports back to an UploadListener. uploadImage applies the 5 MB limit and
 * delegates to compressAndUpload. The compression callback passes the output path to uploadFile.
 * uploadFile names the upload with a fresh random id, keeps the file's extension, and relays
 * progress, success and completion to the listener.
 */
package com.soldario.util;

import com.soldario.upload.OssUploader;

import sollemex.library.utils.AppContext;

import java.io.File;
import java.util.UUID;

/**
 * 上传文件
 *
 */
public class ImageUploader {

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, used by uploadImage as the target size.
     */
    public static final long MAX_SIZE_BYTES = 5 * 1024 * 1024;//最大5M

    public static final void uploadImage(String path, UploadListener listener) {
        compressAndUpload(path, MAX_SIZE_BYTES, listener);
    }


    public static final void compressAndUpload(String path, long needSize, UploadListener listener) {
        final File f = new File(path);
        // The compressed copy goes to the app's cache dir under the same name, ".jpg" swapped for
        // ".compress.jpg", e.g. "a/b.jpg" becomes "<cache>/b.compress.jpg"; the user's file is untouched.
        ImageUtils.compressAsync(f.getPath(), new File(AppContext.getContext().getCacheDir(), f.getName().replace(".jpg", ".compress.jpg")).getPath(), needSize, new ImageUtils.CompressCallback() {
            @Override
            public void onCompressed(String outputFile) {
                uploadFile(outputFile, listener);
            }
        });
    }

    private static final void uploadFile(String filePath, final UploadListener listener) {
        // A random UUID with its dashes removed gives a 32-character hex id, so each upload gets
        // its own name.
        final String fileId = UUID.randomUUID().toString().replace("-", "");
        final String extName = FileUtil.getFileExtension(filePath);

        OssUploader.uploadImage(fileId, extName, filePath, new OssUploader.UploadCallback() {
            @Override
            public void onSuccess() {
                // The path is built locally from the same id and extension. For example, id abc
                // and extension jpg give static/uploadImg/abc.jpg. onFinished comes after
                // onSuccess.
                listener.onSuccess("static/uploadImg/" + fileId + "." + extName, fileId, extName);
                listener.onFinished();
            }

            @Override
            public void onFailure() {
                // On failure only onFinished is called, so a finish without a prior onSuccess
                // marks a failed upload.
                listener.onFinished();
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                listener.onLoading(currentSize, totalSize);
            }
        });
    }


    public interface UploadListener {

        void onSuccess(String path, String fileId, String extName);

        void onLoading(long currentBytes, long totalBytes);

        void onFinished();

    }

}

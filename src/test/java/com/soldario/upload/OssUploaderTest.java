/*
 * Checks the photo upload chain: ImageUploader writes a compressed copy into the cache directory,
 * uploads it, reports progress and the stored name, and calls back on the main thread. Callbacks
 * write into small arrays that the tests await, since they arrive asynchronously. The other tests
 * show that an unreadable path reaches OssUploader's failure callback on the main thread, and that
 * a file holding text rather than image data never reports success.
 */
package com.soldario.upload;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.soldario.TestSupport;
import com.soldario.util.ImageUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Photo uploads of the qualification, profile and achievement editors: ImageUploader → OssUploader → picture host. */
@RunWith(RobolectricTestRunner.class)
public class OssUploaderTest {

    @Test
    public void uploadsTheCompressedCopyThatThePictureHostGivesBack() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, "IMG_1.png");
        // A solid red 64 by 48 PNG gives the uploader a real picture to decode.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Kept to prove afterwards that only the cached copy is written.
        byte[] original = Files.readAllBytes(photo.toPath());

        // done holds the remote name and the thread onFinished ran on; loaded holds the last
        // progress pair.
        final String[] done = new String[2];
        final long[] loaded = new long[2];
        ImageUploader.uploadImage(photo.getPath(), new ImageUploader.UploadListener() {
            @Override
            public void onSuccess(String rs, String name, String extName) {
                done[0] = rs;
            }

            @Override
            public void onLoading(long currentBytes, long totalBytes) {
                loaded[0] = currentBytes;
                loaded[1] = totalBytes;
            }

            @Override
            public void onFinished() {
                done[1] = Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
            }
        });
        TestSupport.await(() -> done[1] != null);
        assertEquals("main", done[1]);
        // The host names the file with 32 hex digits under static/uploadImg and keeps the png
        // extension.
        assertTrue(done[0], done[0].matches("static/uploadImg/[0-9a-f]{32}\\.png"));

        // The compressed copy sits in the cache dir under the photo's own file name; its size has
        // to match the final progress values, and its bytes what the host serves back.
        byte[] sent = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.png").toPath());
        assertTrue(sent.length > 0);
        assertEquals(sent.length, loaded[0]);
        assertEquals(sent.length, loaded[1]);
        assertArrayEquals(sent, get("http://images.app.example/" + done[0]));
        assertArrayEquals(original, Files.readAllBytes(photo.toPath())); // the user's own picture is untouched
    }

    @Test
    public void aFileThatCannotBeReadFailsOnTheMainThread() {
        final String[] result = new String[1];
        // Calls OssUploader directly with a path that does not exist.
        OssUploader.uploadImage("missing", "jpg", "/no/such/file.jpg", new OssUploader.UploadCallback() {
            @Override
            public void onSuccess() {
                result[0] = "success";
            }

            @Override
            public void onFailure() {
                result[0] = Looper.myLooper() == Looper.getMainLooper() ? "failure on main" : "failure elsewhere";
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
            }
        });
        TestSupport.await(() -> result[0] != null);
        assertEquals("failure on main", result[0]);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // decodes files as a device does
    public void aFileThatIsNoPictureFailsItsUpload() throws Exception {
        File note = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.jpg");
        Files.write(note.toPath(), "no picture".getBytes());
        final String[] done = new String[2];
        ImageUploader.uploadImage(note.getPath(), new ImageUploader.UploadListener() {
            @Override
            public void onSuccess(String rs, String name, String extName) {
                done[0] = rs;
            }

            @Override
            public void onLoading(long currentBytes, long totalBytes) {
            }

            @Override
            public void onFinished() {
                done[1] = "finished";
            }
        });
        TestSupport.await(() -> done[1] != null);
        // onFinished still arrives, but onSuccess never ran.
        assertEquals(null, done[0]);
    }

    /**
     * Reads a URL's whole body, used to compare the uploaded bytes with what the host serves.
     */
    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}

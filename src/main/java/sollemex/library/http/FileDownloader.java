/*
 * Downloads a URL's resource into an app cache file, or reports a copy already cached without
 * starting any network task. startTask first asks findCached, which probes each external cache
 * dir, the download cache dir and the internal cache dir in turn for a file whose relative path is
 * the url. A hit is delivered at once through notifyDownloaded; a miss starts a DownloadTask on
 * the thread pool. The task streams the response into a temp file beside the target picked by
 * getTargetFile, reports byte progress to the listener and renames the temp file into place, so a
 * later findCached finds it.
 */
package sollemex.library.http;

import android.os.AsyncTask;
import android.os.Environment;

import sollemex.library.utils.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class FileDownloader extends HttpRequest<FileDownloader> {
    /**
     * Gets start, progress and completion calls; it may be null, and every call site checks for
     * that.
     */
    private DownloadCallback listener;

    @Override
    public AsyncTask createTask() {
        // Delegates to startTask, so the request starts at once and the result is null on a cache
        // hit.
        return startTask();
    }

    protected FileDownloader(String url, ServerConfig serverConfig) {
        super(url, serverConfig, HttpRequest.METHOD_GET);
    }

    /**
     * 设置下载监听器
     */
    public FileDownloader setListener(DownloadCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void start() {
        startTask();
    }

    @Override
    public RequestTask<?> startTask() {
        // On a hit the callbacks run on the caller's thread before this method returns, and no
        // task is returned.
        File downloaded = findCached(this.url);
        DownloadTask task = null;
        if (downloaded != null) {
            notifyDownloaded(downloaded);
        } else {
            task = new DownloadTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return task;
    }

    /**
     * The url is used as a relative child path under each directory, and the first existing file
     * wins; null means nothing is cached.
     */
    public static File findCached(String url) {
        File[] dirs = AppContext.getContext().getExternalCacheDirs();
        File file;
        if (dirs != null) {
            for (File dir : dirs) {
                file = new File(dir, url);
                if (file.exists()) return file;
            }
        }
        File downloadDir = Environment.getDownloadCacheDirectory();
        if (downloadDir != null) {
            file = new File(downloadDir, url);
            if (file.exists()) return file;
        }
        File cacheDir = AppContext.getContext().getCacheDir();
        if (cacheDir != null) {
            file = new File(cacheDir, url);
            if (file.exists()) return file;
        }
        return null;
    }

    /**
     * New downloads go only to the first external cache dir, falling back in the same order as
     * findCached. Returns null when no directory is available.
     */
    private File getTargetFile() {
        File[] dirs = AppContext.getContext().getExternalCacheDirs();
        File file;
        if (dirs != null && dirs.length > 0) {
            // Only index 0 is used even when several external cache dirs exist, so findCached
            // searches more places than downloads are written to.
            file = new File(dirs[0], url);
        } else {
            File downloadDir = Environment.getDownloadCacheDirectory();
            if (downloadDir != null) {
                file = new File(downloadDir, url);
            } else {
                File cacheDir = AppContext.getContext().getCacheDir();
                if (cacheDir != null) {
                    file = new File(cacheDir, url);
                } else {
                    return null;
                }
            }
        }
        return file;
    }

    /**
     * On a network download, the task's onSuccess reports completion to the listener instead of
     * this method.
     */
    private void notifyDownloaded(File file) {
        // No task runs on a cache hit, so the progress dialog is dismissed here.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (listener != null) listener.onComplete(file);
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    private class DownloadTask extends RequestTask<File> {
        @Override
        protected File parse(HttpURLConnection connection) throws IOException {
            return saveToFile(connection);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            reportProgress(values);
        }

        protected File saveToFile(HttpURLConnection connection) throws IOException {
            // HttpURLConnection reports -1 when the length is unknown, so the total passed to
            // onProgress can be -1.
            long total = connection.getContentLength();
            File targetFile = getTargetFile();
            File parent = targetFile.getParentFile();
            // createTempFile below needs the directory to exist.
            parent.mkdirs();
            // The temp file is created in the target's directory, so a partial download never sits
            // under the name findCached looks for.
            File tempFile = File.createTempFile(targetFile.getName(), ".tmp", parent);
            try (InputStream in = connection.getInputStream();
                 FileOutputStream fos = new FileOutputStream(tempFile)) {
                long done = 0;
                int read;
                byte[] buffer = new byte[8192];
                // read returns -1 only at end of stream. For a 20000-byte body, progress might
                // come as 8192, 16384, 20000, but reads may return fewer bytes.
                while ((read = in.read(buffer)) >= 0) {
                    fos.write(buffer, 0, read);
                    done += read;
                    fos.flush();
                    // Each (done, total) pair reaches onProgressUpdate and then
                    // listener.onProgress.
                    publishProgress(done, total);
                }
                fos.flush();
            }
            tempFile.renameTo(targetFile);
            // If the rename failed, this removes the partial temp file. After a successful rename,
            // nothing is left at the temp path.
            tempFile.delete();
            return targetFile;
        }

        @Override
        protected void onPreExecute() {
            // Runs before the background work starts, and only on the network path; a cache hit
            // never calls onStart.
            if (listener != null) listener.onStart();
        }

        protected void reportProgress(Long... values) {
            // values[0] is bytes written so far and values[1] is the content length.
            if (listener != null) listener.onProgress(values[0], values[1]);
        }

        @Override
        protected void onSuccess(File result) {
            if (listener != null) {
                listener.onComplete(result);
            }
        }
    }
}

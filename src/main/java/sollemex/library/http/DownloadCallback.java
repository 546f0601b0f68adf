/*
 * Download lifecycle callbacks with empty defaults, so subclasses override only the events they
 * need.
 */
package sollemex.library.http;

import java.io.File;

/**
 * 下载回调.
 */
public abstract class DownloadCallback {
	public void onStart() {
	}

	public void onProgress(long downloaded, long total) {
	}

	public void onComplete(File file) {
	}
}

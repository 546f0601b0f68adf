/*
 * Collects requests and creates a task for each. A helper AsyncTask then waits for them in order
 * with get(), ignoring their failures, and calls the listener on the UI thread.
 */
package sollemex.library.http;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 批量请求，结束后调用监听器（忽略请求异常）.
 */
public class RequestBatch {

	private FinishListener listener;

	private List<HttpRequest<?>> requests = new ArrayList<HttpRequest<?>>();

	public RequestBatch() {
	}

	public RequestBatch add(HttpRequest<?> request) {
		this.requests.add(request);
		return this;
	}

	public void execute() {
		AsyncTask<?, ?, ?>[] tasks = new AsyncTask<?, ?, ?>[requests.size()];
		int i = 0;
		for (HttpRequest<?> request : requests) {
			// Null requests are skipped, leaving null slots at the end of the array, which waitAll
			// passes over.
			if (request != null) {
				tasks[i++] = request.createTask();
			}
		}
		new AsyncTask<AsyncTask<?, ?, ?>, Long, Object>() {

			@Override
			protected Object doInBackground(AsyncTask<?, ?, ?>... tasks) {
				return waitAll(tasks);
			}

			protected Object waitAll(AsyncTask<?, ?, ?>... tasks) {
				for (AsyncTask<?, ?, ?> task : tasks) {
					if (task != null) {
						try {
							// get blocks the helper's background thread until that task finishes;
							// interruption and failures are ignored, so the listener still runs.
							task.get();
						} catch (InterruptedException | ExecutionException ignore) {
							//ignore
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (listener != null) {
					listener.onFinish();
				}
			}
		}.execute(tasks);
	}

	public RequestBatch setListener(FinishListener listener) {
		this.listener = listener;
		return this;
	}
}

package sollemex.library.http;

/**
 * 请求完成监听.
 */
public interface FinishListener {
	/**
	 * 完成之后调用
	 */
	void onFinish();
}

package sollemex.library.http;

/**
 * 访问http状态错误处理.
 */
public interface StatusHandler {

	/**
	 * 处理状态异常信息
	 */
	boolean handle(int code, String msg);
}

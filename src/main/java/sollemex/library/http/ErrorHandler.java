package sollemex.library.http;

/**
 * 异常处理器.
 */
public interface ErrorHandler<E extends Throwable> {
	/**
	 * 处理异常信息
	 */
	boolean handle(E error);
}

package sollemex.library.http;

/**
 * 服务器消息处理器.
 */
public interface MessageHandler {

	/**
	 * 处理服务器消息
	 */
	boolean handle(String msg, String msgType);
}

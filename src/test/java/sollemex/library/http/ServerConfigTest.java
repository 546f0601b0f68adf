/*
 * Tests how ServerConfig routes server messages, HTTP statuses and exceptions to the handlers
 * registered on it, and what its defaults show. The message and status helpers log their name and
 * input into the shared calls builder, so each assertion reads which handlers ran and in what
 * order. Each test uses an unregistered config from TestConfigs.newConfig, so its handlers stay
 * inside that test.
 */
package sollemex.library.http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import static com.soldario.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How a ServerConfig picks the handler for a server message, an HTTP status and an exception. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    private final StringBuilder calls = new StringBuilder();

    private MessageHandler message(final String name) {
        // The append chain returns the builder, whose length is positive once something is
        // appended, so the lambda logs "name:msg " and returns true.
        return (msg, type) -> calls.append(name).append(':').append(msg).append(' ').length() > 0;
    }

    private StatusHandler status(final String name) {
        return (code, msg) -> calls.append(name).append(':').append(code).append(' ').length() > 0;
    }

    @Test
    public void messageGoesToTheHandlerOfItsTypeElseTheDefault() {
        ServerConfig config = TestConfigs.newConfig(TestConfigs.BASE_URL);
        config.registerMessageHandler("LOGIN", message("login"));
        config.defaultMessageHandler = message("default");
        config.handleMessage("a", "LOGIN");
        config.handleMessage("b", "OTHER");
        config.handleMessage("c", null);
        // An unknown type and a null type both fall back to the default handler.
        assertEquals("login:a default:b default:c ", calls.toString());
    }

    @Test
    public void defaultMessageHandlerShowsTheMessage() {
        assertTrue(TestConfigs.newConfig(TestConfigs.BASE_URL).handleMessage("余额不足", "E1"));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusGoesToItsExactHandlerElseItsHundredsGroup() {
        ServerConfig config = TestConfigs.newConfig(TestConfigs.BASE_URL);
        config.setStatusHandler(404, status("404"));
        config.setGlobalStatusHandler(400, status("4xx"));
        config.handleStatus(404, "Not Found");
        config.handleStatus(403, "Forbidden");
        // An exact handler wins for 404; 403 has none, so it goes to the handler set for 400,
        // which covers its hundreds group.
        assertEquals("404:404 4xx:403 ", calls.toString());
        // 200 matches no exact or group handler, so handleStatus reports it as not handled.
        assertFalse(config.handleStatus(200, "OK"));
    }

    @Test
    public void defaultStatusHandlersShowTheServerError() {
        assertTrue(TestConfigs.newConfig(TestConfigs.BASE_URL).handleStatus(502, "Bad Gateway"));
        // The default status handler shows the status code in a toast.
        assertEquals("服务器连接错误(502)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectErrorHandlerImplementingTheInterfaceIsRegistered() {
        // nothing listens on port 1: the request fails with a ConnectException
        JsonRequest.post("/lawyer/interface/task-match-list", TestConfigs.newConfig("http://127.0.0.1:1")).start();
        // A fresh config already carries a handler for connection failures that shows a network
        // toast.
        await(() -> "网络不太给力哦".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void mostSpecificErrorHandlerWinsAndUnrelatedOnesAreKept() {
        ServerConfig config = TestConfigs.newConfig(TestConfigs.BASE_URL);
        config.registerErrorHandler(new ErrorHandler<IOException>() {
            @Override
            public boolean handle(IOException error) {
                calls.append("io ");
                return true;
            }
        });
        config.registerErrorHandler(new ErrorHandler<IllegalStateException>() {
            @Override
            public boolean handle(IllegalStateException error) {
                calls.append("state ");
                return true;
            }
        });
        // SocketTimeoutException is an IOException, so the io handler takes it.
        config.handleError(new SocketTimeoutException());
        config.handleError(new IllegalStateException());
        config.handleError(new ConnectException());
        assertEquals("io state ", calls.toString());
        // ConnectException is an IOException too, yet calls shows no third entry: the config's own
        // connection-error handler, more specific, takes it and shows its toast.
        assertEquals("网络不太给力哦", ShadowToast.getTextOfLatestToast());
        // No registered handler covers a plain RuntimeException, so handleError returns false.
        assertFalse(config.handleError(new RuntimeException()));
    }
}

package com.soldario;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.WeiXinLoginActivity;
import com.soldario.service.GetDataService;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting for the app's requests, and talking to the stand-in server as a person's phone would. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; the app's requests answer from other threads. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public interface SocketCall {
        void run(ServerSocket socket) throws Exception;
    }

    /** Runs the call with the app's HTTP pointed at a socket of its own (the network as the call plays it), then at the stand-in again. */
    public static void throughSocket(SocketCall call) throws Exception {
        String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
            socket.setSoTimeout(15000);
            call.run(socket);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    /** Waits until the requests queued on the serial executor (JsonRequest.start) have answered, then runs their answers. */
    public static void settle() {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        await(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A lawyer whose career information and photos the stand-in server holds, and whom it has audited, signs in on the launcher by phone and
     * SMS code, as a person would; answers the MainActivity that the sign-in opens, with its lawyer id in the
     * app's prefs.
     */
    public static MainActivity signIn() throws Exception {
        String phone = "13" + (100000000L + (long) (Math.random() * 899999999L));
        post("/lawyer/interface/send-sms", "lawyerPhone", phone);
        String lawyerId = new JSONObject(post("/lawyer/interface/regist-lawyer", "lawyerPhone", phone,
                "validcode", smsCode(phone), "mobileType", "ANDROID")).getJSONObject("lawyer").getString("lawyerId");
        post("/lawyer/interface/save-simple-base", "lawyerId", lawyerId, "lawyerName", "李律师",
                "lawyerIdCard", "110101198001010011", "practiceCardNo", "11101200010000001", "institution", "北京律师事务所");
        post("/lawyer/interface/upload-card-img", "lawyerId", lawyerId, "practiceImg", "p1.jpg",
                "educationImg", "e1.jpg", "lawyerIdCardImg", "i1.jpg");
        post("/stand-in/audit?lawyerId=" + lawyerId + "&lawyerState=NORMAL");
        WeiXinLoginActivity login = Robolectric.setupActivity(WeiXinLoginActivity.class);
        ((EditText) login.findViewById(R.id.phoneET)).setText(phone);
        login.findViewById(R.id.sendMsgTV).performClick();
        settle();
        ((EditText) login.findViewById(R.id.msgCodeET)).setText(smsCode(phone));
        login.findViewById(R.id.loginBtn).performClick();
        await(() -> nextStarted(login) != null);
        Intent next = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
        // The system hands a bound service's binder to its connection; Robolectric needs to be told which one.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, GetDataService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.setupService(GetDataService.class).onBind(service));
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static Intent nextStarted(WeiXinLoginActivity login) {
        Intent next = org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity();
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    /** A POST to the stand-in server, as the app sends it; answers the reply's text. */
    public static String post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return read(c);
    }

    /** The last SMS code the stand-in server sent to this phone (its outbox stands in for the phone's inbox). */
    public static String smsCode(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example/stand-in/sms?phone=" + phone).openConnection();
        return new org.json.JSONObject(read(c)).getString("code");
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}

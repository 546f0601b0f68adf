/*
 * Exercises JsonRequest against the server at TestConfigs.BASE_URL, and exercises its reply parser
 * directly through parse. A request is built with a factory, given params and listeners, then
 * started with execute or start. The reply arrives asynchronously, and on success its fields are
 * copied by name into the listener before onAction runs. Failures go to the error listener or the
 * config's message handler, non-OK statuses go to the status handler, and the finish listener runs
 * after either outcome. Tests wait with await because the answers come later.
 */
package sollemex.library.http;

import com.google.gson.stream.JsonReader;
import com.soldario.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** How a JsonRequest builds its call and maps the server's reply onto its listeners. */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {

    /**
     * Mirrors one element of the reply's rows array; parsing fills these fields by matching names.
     */
    static class Row {
        String taskName;
        String taskMoney;
    }

    /**
     * Receives the elements of the bankBranchs array in the search test.
     */
    static class Bank {
        String bankId;
        String bankBranchName;
    }

    /** Fields are copied by name, typed by the field: List<Row> row by row, int total. */
    static class PageListener implements ActionListener {
        List<Row> rows;
        int total;
        /**
         * Set only in onAction, so tests can wait on it, and a failed request leaves it false.
         */
        boolean done;

        @Override
        public void onAction() {
            done = true;
        }
    }

    static class FailureListener implements MessageHandler {
        String msg, code;
        /**
         * Starts true, yet the failure test expects false even though handle never sets it, so the
         * reply's success value is copied into this listener by name as well.
         */
        boolean success = true;

        @Override
        public boolean handle(String msg, String code) {
            this.msg = msg;
            this.code = code;
            return true;
        }
    }

    @Before
    public void setUp() {
        // Registers a default ServerConfig when none exists, so factories called without a config
        // get a base URL.
        TestConfigs.defaultConfig();
    }

    private static void await(Callable<Boolean> condition) {
        TestSupport.await(condition);
    }

    @Test
    public void successReplyFillsListenerFieldsByName() {
        final PageListener listener = new PageListener();
        JsonRequest.create("/lawyer/interface/task-match-list")
                .addParam("lawyerId", TestConfigs.SEED_LAWYER_ID).addParam("page", "1")
                .setSuccessListener(listener).execute();
        await(() -> listener.done);
        assertTrue(listener.total > 0);
        // Pages hold ten rows, so page one has ten rows, or total rows when there are fewer.
        assertEquals(Math.min(10, listener.total), listener.rows.size());
        assertFalse(listener.rows.get(0).taskName.isEmpty());
        // Money arrives as a string with exactly two decimals, for example "1500.00".
        assertTrue(listener.rows.get(0).taskMoney.matches("\\d+\\.\\d\\d"));
    }

    @Test
    public void failureReplyGoesToTheErrorListenerWithMessageAndCode() {
        final PageListener success = new PageListener();
        final FailureListener failure = new FailureListener();
        JsonRequest.postJson("/lawyer/interface/regist-lawyer")
                .addParam("lawyerPhone", "13900000001").addParam("validcode", "000000")
                .setSuccessListener(success).setErrorListener(failure).start();
        await(() -> failure.msg != null);
        assertEquals("验证码错误", failure.msg);
        assertEquals("FAIL", failure.code);
        assertFalse(failure.success);
        // A failure reply must not reach the success listener.
        assertFalse(success.done);
    }

    @Test
    public void failureWithoutErrorListenerShowsTheServerMessage() {
        JsonRequest.request("/lawyer/interface/changer-phone")
                .addParam("lawyerId", TestConfigs.SEED_LAWYER_ID).addParam("lawyerPhone", "13900000002")
                .addParam("validcode", "000000").start();
        // With no error listener, the config's default message handler shows the server's msg as a
        // toast.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paramsReachTheServerUrlEncodedAndListsAreRead() {
        // A one-element array lets the anonymous listener hand out its field, since captured
        // locals must be effectively final.
        final Object[] found = new Object[1];
        JsonRequest.forUrl("/lawyer/interface/search-bank").addParam("bankBranchName", "海淀 ")
                .setActionListener(new ActionListener() {
                    // Filled by name from the reply's bankBranchs array, even though it is
                    // declared in an anonymous class.
                    List<Bank> bankBranchs;

                    @Override
                    public void onAction() {
                        found[0] = bankBranchs;
                    }
                }).execute();
        await(() -> found[0] != null);
        List<Bank> banks = (List<Bank>) found[0];
        assertFalse(banks.isEmpty());
        for (Bank bank : banks) {
            // Each result must contain the search term, which shows the encoded parameter reached
            // the server's filter.
            assertTrue(bank.bankBranchName.contains("海淀"));
        }
    }

    @Test
    public void nullAndBlankParamsAreLeftOutAndValuesEncoded() {
        JsonRequest r = JsonRequest.create("/p").param("a", "x y").param("b", null).param("c", " ")
                .addParam("d", "中&=");
        // Null and whitespace-only values are dropped, and the rest are form-encoded in UTF-8: the
        // space in "x y" becomes +, 中 becomes %E4%B8%AD, & becomes %26 and = becomes %3D.
        assertEquals("a=x+y&d=%E4%B8%AD%26%3D", r.params.toString());
    }

    @Test
    public void urlIsBaseUrlPlusPathAndGetCarriesTheParams() throws Exception {
        // POST keeps params out of the URL; GET appends them after ?, or after & when the path
        // already has a query, as with x=0.
        assertEquals(new URL(TestConfigs.BASE_URL + "/p"), JsonRequest.post("/p").param("a", "1").toUrl());
        assertEquals(new URL(TestConfigs.BASE_URL + "/p?a=1"), JsonRequest.get("/p").param("a", "1").toUrl());
        assertEquals(new URL(TestConfigs.BASE_URL + "/p?x=0&a=1"), JsonRequest.get("/p?x=0").param("a", "1").toUrl());
    }

    @Test
    public void msgIsTheMessageAndAbsentSuccessCountsAsSuccess() throws Exception {
        // The text here is read from the msg key, and errorCode comes through unchanged.
        JsonRequest.Response failed = parse("{\"success\":false,\"msg\":\"失败\",\"errorCode\":\"E1\"}", null);
        assertFalse(failed.success);
        assertEquals("失败", failed.message);
        assertEquals("E1", failed.errorCode);
        // A reply without a success key counts as success.
        assertTrue(parse("{\"total\":1}", null).success);
    }

    @Test
    public void nullMessageIsSkippedLikeANullMsg() throws Exception {
        JsonRequest.Response r = parse("{\"success\":false,\"message\":null,\"errorCode\":\"E1\"}", null);
        // A JSON null under message leaves the field null rather than turning it into text.
        assertNull(r.message);
        assertEquals("E1", r.errorCode);
    }

    @Test
    public void numericErrorCodeIsRead() throws Exception {
        // A numeric errorCode becomes its decimal string, so 500 becomes "500".
        assertEquals("500", parse("{\"success\":false,\"errorCode\":500}", null).errorCode);
    }

    @Test
    public void jsonNullLeavesTheFieldAndReadsTheRest() throws Exception {
        ActionListener listener = new ActionListener() {
            // Starts non-null so the test can tell that the JSON null was skipped rather than
            // written.
            Object lawyerOffice = "untouched";
            int total;

            @Override
            public void onAction() {
            }
        };
        JsonRequest.Response r = parse("{\"lawyerOffice\":null,\"total\":3,\"message\":\"ok\"}", listener);
        assertTrue(r.success);
        assertEquals("ok", r.message);
        assertEquals("untouched", field(listener, "lawyerOffice"));
        // Reading goes on past the null, so the later keys total and message are still applied.
        assertEquals(3, field(listener, "total"));
    }

    @Test
    public void nonOkStatusGoesToTheStatusHandler() {
        final int[] status = new int[1];
        JsonRequest.create("/no/such/path").setStatusHandler((code, msg) -> {
            status[0] = code;
            return true;
        }).start();
        await(() -> status[0] != 0);
        // The unknown path answers 404, and the status handler receives that code.
        assertEquals(404, status[0]);
    }

    @Test
    public void nonOkStatusWithoutHandlerShowsTheServerErrorToast() {
        JsonRequest.create("/no/such/path").start();
        // Without a status handler, the default handler shows a toast with the status code in
        // parentheses.
        await(() -> "服务器连接错误(404)".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void finishListenerRunsAfterSuccessAndFailure() {
        final int[] finished = new int[1];
        JsonRequest.create("/lawyer/interface/task-match-list").param("lawyerId", TestConfigs.SEED_LAWYER_ID)
                .setFinishListener(() -> finished[0]++).start();
        JsonRequest.create("/no/such/path").setStatusHandler((code, msg) -> true)
                .setFinishListener(() -> finished[0]++).start();
        // The count reaches 2 only if the finish listener fires for both the successful request
        // and the 404 request.
        await(() -> finished[0] == 2);
    }

    private static JsonRequest.Response parse(String json, ActionListener listener) throws Exception {
        JsonRequest request = JsonRequest.create("/p").setSuccessListener(listener);
        // JsonTask is an inner class, so it is created through a request instance; parseObject
        // reads the whole reply and fills that request's success listener, which may be null.
        return request.new JsonTask().parseObject(new JsonReader(new StringReader(json)));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, which here is the anonymous
        // listener that declares the fields.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}

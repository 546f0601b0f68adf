/*
 * Checks that a batch of JsonRequests calls its own listener only after both member requests have
 * run their success listeners. Each listener appends a word to the shared order string, and the
 * batch appends last.
 */
package sollemex.library.http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.soldario.TestSupport.await;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RequestBatchTest {

    @Test
    public void listenerRunsAfterEveryRequestHasAnswered() {
        TestConfigs.defaultConfig();
        final StringBuilder order = new StringBuilder();
        HttpRequest.batch()
                .add(JsonRequest.create("/lawyer/interface/task-match-list").param("lawyerId", TestConfigs.SEED_LAWYER_ID)
                        .setSuccessListener(() -> order.append("tasks ")))
                .add(JsonRequest.create("/lawyer/interface/load-lawyer-data").param("lawyerId", TestConfigs.SEED_LAWYER_ID)
                        .setSuccessListener(() -> order.append("data ")))
                .setListener(() -> order.append("batch"))
                .execute();
        await(() -> order.toString().endsWith("batch"));
        // Three space-separated parts mean both success words came before "batch", whichever
        // request answered first.
        assertEquals(3, order.toString().split(" ").length);
    }
}

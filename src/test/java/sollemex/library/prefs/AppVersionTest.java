/*
 * Checks that checkUpdate, called with true, tells its callback that the server has a newer
 * version and stores that version's name in PrefsStore under KEY_LAST_VERSION_NAME. The test waits
 * because the callback runs asynchronously.
 */
package sollemex.library.prefs;

import com.soldario.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

    @Test
    public void checkUpdateReportsTheServersNewerVersion() {
        List<Boolean> answers = new ArrayList<>();
        AppVersion.checkUpdate(true, answers::add);
        TestSupport.await(() -> !answers.isEmpty());
        assertTrue(answers.get(0));
        assertEquals("1.5.0", PrefsStore.getString(AppVersion.KEY_LAST_VERSION_NAME, null));
    }
}

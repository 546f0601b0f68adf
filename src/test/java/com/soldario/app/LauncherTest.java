package com.soldario.app;

import com.soldario.TestSupport;
import com.soldario.util.FileUtil;
import com.soldario.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensAndSavesTheDictionary() throws Exception {
        Robolectric.setupActivity(WeiXinLoginActivity.class);
        TestSupport.await(() -> PrefsUtils.getBoolean2(PrefsUtils.LOAD_DATA_KEY, false));
        JSONObject data = new JSONObject(FileUtil.readFile(FileUtil.DATA_FILE_NAME));
        assertTrue(data.getJSONArray("provices").length() > 0);
    }
}

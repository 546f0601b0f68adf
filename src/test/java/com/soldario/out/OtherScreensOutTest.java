/*
 * Checks that MainTaskDetailActivity is declared in the manifest, starts when a Task is stored as
 * the application's session object, and finishes when its back icon is tapped.
 */
package com.soldario.out;

import android.content.Intent;

import com.soldario.MyApplication;
import com.soldario.app.R;
import com.soldario.entity.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensOutTest {

    @Test
    public void mainTaskDetailOpensOnTheSessionTaskAndItsBackIconCloses() {
        // The screen opens on the session task, so one is set before the screen is built; an empty
        // Task is enough here.
        MyApplication.setSessionObject(new Task());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTaskDetailActivity.class);
        // resolveActivity gives null for an activity missing from the manifest.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        MainTaskDetailActivity screen = Robolectric.buildActivity(MainTaskDetailActivity.class, intent).setup().get();
        screen.findViewById(R.id.backIV).performClick();
        assertTrue(screen.isFinishing());
    }
}

/*
 * Tests the main activity after sign-in. Each of the four bottom tabs switches the current
 * fragment and tints its own icon and label, while a deselected label goes back to gray. The push
 * service ends up bound to the saved lawyer id, the polling service is started with one bound
 * connection, and the first back press only toasts while the second finishes. A second test hands
 * a push intent to the running activity and checks the task page it opens.
 */
package com.soldario.app;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.soldario.TestSupport;
import com.soldario.fragment.AlltaskListFragment;
import com.soldario.fragment.HomeTabTest;
import com.soldario.fragment.MainPageFragment;
import com.soldario.fragment.MineFragment;
import com.soldario.fragment.MsgFragment;
import com.soldario.service.GetDataService;
import com.soldario.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sollemex.library.ui.stack.ActivityStack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void forgetEarlierActivities() {
        // Closes activities left by earlier tests.
        ActivityStack.finishAll();
    }

    @Test
    public void mainSwitchesFourTabsBindsPushStartsPollingAndExitsOnSecondBack() throws Exception {
        MainActivity main = TestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The home page fragment is current before any tab is tapped.
        assertTrue(main.getCurrentFragment() instanceof MainPageFragment);
        assertTab(main, R.id.main_tab_pageIv, R.drawable.p01, R.id.main_tab_pageTv);
        main.findViewById(R.id.main_tab_accountLL).performClick();
        assertTrue(main.getCurrentFragment() instanceof MsgFragment);
        assertTab(main, R.id.main_tab_accountIv, R.drawable.p02, R.id.main_tab_accountTv);
        main.findViewById(R.id.main_tab_taskLL).performClick();
        assertTrue(main.getCurrentFragment() instanceof AlltaskListFragment);
        assertTab(main, R.id.main_tab_taskIv, R.drawable.p03, R.id.main_tab_taskTv);
        main.findViewById(R.id.main_tab_personcenterLL).performClick();
        assertTrue(main.getCurrentFragment() instanceof MineFragment);
        assertTab(main, R.id.main_tab_personcenterIv, R.drawable.p04, R.id.main_tab_personcenterTv);
        // The first tab's label is gray again after three other tabs were chosen, so only the
        // selected tab keeps the main color.
        assertEquals(main.getResources().getColor(R.color.gray_text),
                ((TextView) main.findViewById(R.id.main_tab_pageTv)).getCurrentTextColor());

        // Push binding completes asynchronously, so this waits until the bound account equals the
        // saved lawyer id.
        TestSupport.await(() -> PrefsUtils.getLawyerId().equals(PushServiceFactory.getCloudPushService().getBoundAccount()));
        assertEquals(GetDataService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        // Exactly one service connection is bound on the application.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // The first back press must not finish the activity; it only shows the press-again toast.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPushIntentThatReachesTheRunningMainOpensItsPage() throws Exception {
        MainActivity main = TestSupport.signIn();
        // The params array carries the task match id first and the task kind second; the opened
        // page must send that id as taskMatchId.
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("messageType", "TASK_PAGE")
                .putExtra("messageId", "1").putExtra("params", new String[]{"506", "CONSULT"}));
        Bundle page = HomeTabTest.webPage(main).intent.getBundleExtra(WebViewActivity.TAG);
        assertTrue(page.getString("url").endsWith("/lawyer/interface/lawyer-task-info"));
        assertTrue(page.getString("params").contains("taskMatchId=506"));
    }

    private static void assertTab(MainActivity main, int icon, int drawable, int text) {
        // Compares the resource the icon's drawable was created from, since drawable objects
        // themselves cannot be compared by equality.
        assertEquals(drawable, shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId());
        assertEquals(main.getResources().getColor(R.color.main_color), ((TextView) main.findViewById(text)).getCurrentTextColor());
    }
}

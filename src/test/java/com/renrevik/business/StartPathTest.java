/*
 * Checks the start path from SplashActivity: a first launch shows the consent TipsDialog; agreeing
 * stores the consent flags, initialises the application and opens login; disagreeing kills the
 * process; and a user who has already consented but is not logged in goes straight to login.
 */
package com.renrevik.business;

import android.app.Dialog;
import android.content.Intent;

import com.renrevik.business.main.AppApplication;
import com.renrevik.business.main.R;
import com.renrevik.business.main.SplashActivity;
import com.renrevik.business.main.TipsDialog;
import com.renrevik.business.main.base.utils.SpUtils;
import com.renrevik.business.main.sign.ui.LoginActivity;

import android.os.Process;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 2: the start path from the launcher, through consent, to the first screen. */
public class StartPathTest extends AppTest {

    @Test
    public void firstLaunchShowsConsentDialog() {
        launch(SplashActivity.class, new Intent());
        Dialog dialog = dialog();
        assertTrue(dialog instanceof TipsDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void agreeStoresConsentInitsAndOpensLogin() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        // Initialisation waits for agreement and has not happened at launch.
        assertFalse(AppApplication.getInstance().isInit());
        click(dialog().getWindow().getDecorView(), R.id.tv_agree);
        idle(1500);
        // is_first false and update_private 1 are the stored consent that later launches read.
        assertFalse(SpUtils.getBoolean("is_first", true));
        assertEquals(1, SpUtils.getInt("update_private", 0));
        assertTrue(AppApplication.getInstance().isInit());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeEndsTheApp() {
        launch(SplashActivity.class, new Intent());
        click(dialog().getWindow().getDecorView(), R.id.tv_no_agree);
        // Disagreeing kills the process, leaves is_first at its default of true and starts no
        // screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(SpUtils.getBoolean("is_first", true));
        assertNull(nextStarted());
    }

    @Test
    public void returningUserWithoutTokenGoesStraightToLogin() throws Exception {
        consented();
        launch(SplashActivity.class, new Intent());
        // With consent stored, no dialog appears and the splash delay, covered by idle(1500),
        // leads to login.
        assertNull(dialog());
        idle(1500);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(AppApplication.getInstance().isInit());
    }
}

/*
 * Opens the dashboard under Robolectric and presses back. The first test checks that back first
 * closes the settings menu, then opens the exit dialog, whose native ad shows once loaded, and
 * that Cancel keeps the app running and keeps a late ad hidden. The second test presses Yes and
 * catches the System.exit call.
 */
package com.welritia.ballz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** Back on the dashboard and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void backShowsExitDialogWithNativeAdAndCancelStays() {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.tap(dash.findViewById(R.id.btnSetting));
        dash.onBackPressed(); // only closes the settings menu
        Host.idle(300);
        // An INVISIBLE sound button means the settings menu closed; no dialog opened on that back
        // press.
        assertEquals(View.INVISIBLE, dash.findViewById(R.id.btnDasSnd).getVisibility());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        dash.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        View ad = exit.findViewById(R.id.my_template);
        // The native ad stays hidden until it loads, about 300 ms later.
        assertEquals(View.GONE, ad.getVisibility());
        Host.idle(300);
        assertEquals(View.VISIBLE, ad.getVisibility());
        exit.findViewById(R.id.btnAlertNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(dash.isFinishing());

        dash.onBackPressed(); // an ad arriving after Cancel stays hidden
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btnAlertNo).performClick();
        Host.idle(300);
        assertEquals(View.GONE, exit.findViewById(R.id.my_template).getVisibility());
    }

    /** Yes ends the process with System.exit(0); a security manager turns the exit into an exception. */
    @Test
    public void yesClosesTheApp() {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dash.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Both checkPermission overrides allow everything, so exit is the only denied call, and
        // checkExit puts the status into the message checked below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.findViewById(R.id.btnAlertYes).performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later tests and the runner can exit normally.
            System.setSecurityManager(null);
        }
        // The click ended in the exception thrown from System.exit, so the dialog closing, the
        // finish and the cleared handler and flag all happen before that call.
        assertFalse(exit.isShowing());
        assertTrue(dash.isFinishing());
        assertNull(DashboardActivity.handler);
        assertFalse(DashboardActivity.isGameStarted);
    }
}

package com.valroren.nouneduportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.fragments.EWalletFragment;
import com.valroren.nouneduportal.network.JSONVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * Base of the tests: each test has its own portal stand-in, an empty store and the app's static
 * flags reset, and drives the app from its start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    protected static final String MATRIC = "NOU123456789";
    protected static final String PASSWORD = "secret1";
    protected PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalServer.start();
        JSONVariables.EDU_PORTAL_MOBILE = portal.url();
        Field instance = EduPortalDataHandler.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        HomePageActivity.logoutAfter = false;
        HomePageActivity.changed_password = false;
        TMAQuestionActivity.tma_id = null;
        controllers.clear();
        EWalletFragment.credits = null;
        EWalletFragment.debit = null;
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The newest message dialog on screen, progress dialogs left out, or null. */
    protected static AlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Waits for a message dialog with this title, and returns it. */
    protected static AlertDialog awaitAlert(String title) {
        waitUntil(() -> alert() != null && title.equals(shadowOf(alert()).getTitle().toString()));
        return alert();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one, then creates that one as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    /** Brings an activity that another one covered back to the front. */
    protected static void resume(Activity activity) {
        controllers.get(activity).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app from its launcher, up to the sign-in screen. */
    protected static LoginActivity launch() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
    }

    /** Fills in the sign-in screen and presses its button. */
    protected static void fill(LoginActivity login, String matric, String password) {
        ((EditText) login.findViewById(R.id.txt_matric_no)).setText(matric);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Signs in from the sign-in screen and returns the home page it opens. */
    protected static HomePageActivity signIn(LoginActivity login, String matric, String password) {
        fill(login, matric, password);
        return follow(login, HomePageActivity.class);
    }

    protected HomePageActivity signIn() {
        return signIn(launch(), MATRIC, PASSWORD);
    }
}

/*
 * Checks the sign-in screen from a cold launch. It covers form checks before any request, what a
 * good sign-in stores, the portal's own error message, auto sign-in with a stored profile, and the
 * offline path used when the portal cannot be reached.
 */
package com.valroren.nouneduportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.model.StudentProfile;

import org.junit.Test;

/** Launch, sign in, auto and offline sign-in. */
public class LoginTest extends PortalTest {

    /**
     * Gives null when the wrapper shows no error, so tests can assert that no error is shown.
     */
    private static String error(LoginActivity login, int wrapper) {
        CharSequence error = ((TextInputLayout) login.findViewById(wrapper)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void launchOpensSignInAndEmptyFormShowsBothErrors() {
        LoginActivity login = launch();
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Matric No must be 12 characters", error(login, R.id.txt_matric_no_wrapper));
        assertEquals("Password required for sign in", error(login, R.id.txt_password_wrapper));
        // No task means validation stopped the request before it started.
        assertNull(login.task);
    }

    @Test
    public void matricNoOfWrongLengthIsFlaggedAndNothingIsSent() {
        LoginActivity login = launch();
        // "NOU12345678" has 11 characters; MATRIC has 12, the only length accepted.
        fill(login, "NOU12345678", PASSWORD);
        assertEquals("Matric No must be 12 characters", error(login, R.id.txt_matric_no_wrapper));
        assertNull(error(login, R.id.txt_password_wrapper));
        assertNull(login.task);
    }

    @Test
    public void signInStoresProfileCoursesNewsAndLevels() {
        signIn();
        EduPortalDataHandler store = EduPortalDataHandler.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        StudentProfile profile = store.getStudentProfile();
        assertEquals(MATRIC, profile.matric_no);
        assertEquals("Okafor", profile.surname);
        // The stored password must not contain the plain one.
        assertFalse(profile.password.contains(PASSWORD));
        assertEquals(3, store.getAllCourses("registered").size());
        // These are the news items the widget list reads with the same query.
        assertEquals(2, store.getAllNewsItems("1", "home").size());
        assertEquals(3, store.getAllSessions().size());
    }

    @Test
    public void wrongPasswordShowsThePortalsMessage() {
        LoginActivity login = launch();
        fill(login, MATRIC, "wrong");
        AlertDialog dialog = awaitAlert("error");
        // The dialog carries the portal's own message, no page opens and nothing is stored.
        assertEquals("Invalid matric no or password.", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(EduPortalDataHandler.getInstance(login).getStudentProfile());
    }

    @Test
    public void storedProfileLocksMatricNoAndAutoLoginUsesTheToken() {
        LoginActivity login = launch();
        ((CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
        signIn(login, MATRIC, PASSWORD);

        // A second launch finds the stored profile: the matric number is filled in and locked, and
        // with auto-login on, the home page opens without the button being pressed.
        LoginActivity again = launch();
        EditText matric = again.findViewById(R.id.txt_matric_no);
        assertEquals(MATRIC, matric.getText().toString());
        assertFalse(matric.isEnabled());
        follow(again, HomePageActivity.class);
        assertTrue(EduPortalDataHandler.getInstance(again).getStudentProfile().auto_login);

        // With the portal stopped, the same auto sign-in falls back to the offline check and says
        // so before opening home.
        portal.stop();
        LoginActivity offline = launch();
        press(awaitAlert("offline login ok"), AlertDialog.BUTTON_POSITIVE);
        follow(offline, HomePageActivity.class);
    }

    @Test
    public void portalDownStoredPasswordSignsInOffline() {
        signIn();
        portal.stop();

        LoginActivity login = launch();
        // Offline, a wrong password gets the network error and no page opens; the right one passes
        // against the stored profile.
        fill(login, MATRIC, "wrong");
        press(awaitAlert("network error"), AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(login).getNextStartedActivity());

        fill(login, MATRIC, PASSWORD);
        press(awaitAlert("offline login ok"), AlertDialog.BUTTON_POSITIVE);
        follow(login, HomePageActivity.class);
    }
}

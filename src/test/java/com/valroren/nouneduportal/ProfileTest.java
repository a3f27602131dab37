/*
 * Covers the profile page reached from the drawer header, with its photo viewer and level change,
 * and the change-password screen with its checks and its effect on the next sign-in. Each flow
 * that ends the session leaves the home page covered. The test brings that page back with resume
 * before following it to sign-in.
 */
package com.valroren.nouneduportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.views.ExpandableImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The profile page with its level change, and the password change. */
public class ProfileTest extends PortalTest {

    @Test
    public void profileShowsStoredFieldsPhotoAndChangesLevel() {
        HomePageActivity home = signIn();
        // Waits for the stored photo so the profile page has an image to open.
        waitUntil(() -> EduPortalDataHandler.getInstance(home).getStudentProfile().photo != null);
        ((NavigationView) home.findViewById(R.id.navigation)).getHeaderView(0).performClick();
        ProfilePageActivity profile = follow(home, ProfilePageActivity.class);
        assertEquals("Okafor Ada Grace", RegistrationTest.text(profile.getWindow().getDecorView(), R.id.full_names));
        assertEquals("Lagos Study Centre", RegistrationTest.text(profile.getWindow().getDecorView(), R.id.department));
        assertEquals("=N=23,500.00", RegistrationTest.text(profile.getWindow().getDecorView(), R.id.ewallet));

        profile.findViewById(R.id.article_image).performClick();
        // Tapping the photo opens a dialog whose image is an ExpandableImageView.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.article_image) instanceof ExpandableImageView);
        ShadowDialog.getLatestDialog().dismiss();

        profile.findViewById(R.id.change_level).performClick();
        PopupMenu levels = ShadowPopupMenu.getLatestPopupMenu();
        // Two levels are offered; the second, "200", is picked through the popup's own click
        // listener.
        assertEquals(2, levels.getMenu().size());
        assertEquals("200", levels.getMenu().getItem(1).getTitle().toString());
        shadowOf(levels).getOnMenuItemClickListener().onMenuItemClick(levels.getMenu().getItem(1));
        AlertDialog changed = awaitAlert("SUCCESS");
        assertEquals("Your level is now 200, please sign in again.", shadowOf(changed).getMessage().toString());
        // Accepting the notice closes the profile page; once resumed, the home page opens sign-in.
        press(changed, AlertDialog.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());

        resume(home);
        signIn(follow(home, LoginActivity.class), MATRIC, PASSWORD);
        // After signing in again, the stored profile holds the new level.
        assertEquals("200", EduPortalDataHandler.getInstance(home).getStudentProfile().level);
    }

    /**
     * Unlike LoginTest's fill, this sets three fields and presses submit.
     */
    static void fill(ChangePasswordActivity activity, String old, String fresh, String confirm) {
        ((EditText) activity.findViewById(R.id.old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) activity.findViewById(R.id.confirm_password)).setText(confirm);
        activity.findViewById(R.id.submit_button).performClick();
    }

    /**
     * Returns the raw error, or null when the field shows none.
     */
    static CharSequence error(ChangePasswordActivity activity, int wrapper) {
        return ((TextInputLayout) activity.findViewById(wrapper)).getError();
    }

    @Test
    public void emptyAndMismatchedPasswordsAreFlaggedAndNothingIsSent() {
        HomePageActivity home = signIn();
        HomePageTest.select(home, R.id.change_password);
        ChangePasswordActivity change = follow(home, ChangePasswordActivity.class);
        // With all fields empty, the old and new password fields are flagged but confirm is not.
        fill(change, "", "", "");
        assertEquals("Current password is required", error(change, R.id.old_password_wrapper).toString());
        assertEquals("New password required", error(change, R.id.new_password_wrapper).toString());
        assertNull(error(change, R.id.confirm_password_wrapper));

        fill(change, PASSWORD, "newpass", "newpas");
        // Resubmitting clears the earlier old-password error, and a one-letter mismatch flags only
        // confirm; no task starts.
        assertNull(error(change, R.id.old_password_wrapper));
        assertEquals("Confirm password doesnt match New password", error(change, R.id.confirm_password_wrapper).toString());
        assertNull(change.task);
    }

    @Test
    public void changedPasswordSendsTheStudentBackToSignInWithAutoLoginOff() {
        LoginActivity login = launch();
        ((android.widget.CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
        HomePageActivity home = signIn(login, MATRIC, PASSWORD);
        HomePageTest.select(home, R.id.change_password);
        ChangePasswordActivity change = follow(home, ChangePasswordActivity.class);
        // The new password holds &, +, = and %, which carry meaning in key=value&... request
        // bodies. Signing in with it later shows it was sent and stored intact.
        String fresh = "new&pass+1=2%";
        fill(change, PASSWORD, fresh, fresh);
        press(awaitAlert("SUCCESS"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(change.isFinishing());

        // Back on the home page the change is picked up: auto-login is turned off and sign-in
        // opens.
        resume(home);
        assertFalse(EduPortalDataHandler.getInstance(home).getStudentProfile().auto_login);
        LoginActivity again = follow(home, LoginActivity.class);
        ((EditText) again.findViewById(R.id.txt_password)).setText(PASSWORD);
        // The matric field is already filled and locked, so only the password is set, and the old
        // one now gets the error dialog.
        again.findViewById(R.id.login_button).performClick();
        awaitAlert("error");
        signIn(again, MATRIC, fresh);
    }
}

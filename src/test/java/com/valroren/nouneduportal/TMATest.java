/*
 * Drives the TMA part of the app: adding a course code on TMA Home, the pending and completed TMA
 * lists shown as child fragments there, and the question screen where options are picked, stepped
 * through and submitted. Tests reach a pending TMA by tapping its row and choosing from the popup
 * menu it opens, then follow the question activity that starts. Answers are checked both on screen
 * and in what EduPortalDataHandler stores, and scores in the portal's reply.
 */
package com.valroren.nouneduportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.fragments.TMAHomeFragment;
import com.valroren.nouneduportal.fragments.TMAPendingFragment;
import com.valroren.nouneduportal.fragments.TMAResultsFragment;
import com.valroren.nouneduportal.model.TMAQuestion;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

/** TMA home, pending TMAs, answering and submitting a TMA, TMA results. */
public class TMATest extends PortalTest {

    /**
     * Searches the view tree depth-first for the first EditText, giving null when there is none;
     * it reaches the text box inside the prompt dialog.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Shows TMA Home, asks the fab to add a course code, and returns the dialog that follows. */
    static void addCourse(HomePageActivity home, String code) {
        HomePageTest.select(home, R.id.tma_home);
        RegistrationTest.shown(home, TMAHomeFragment.class);
        View fab = home.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        AlertDialog prompt = awaitAlert("Add Course Code");
        editText(prompt.getWindow().getDecorView()).setText(code);
        press(prompt, AlertDialog.BUTTON_POSITIVE);
    }

    static RecyclerView list(HomePageActivity home, Class<?> page) {
        TMAHomeFragment tmaHome = (TMAHomeFragment) RegistrationTest.shown(home, TMAHomeFragment.class);
        // The pending and results lists are child fragments of TMA Home and appear after it, so
        // this waits for the one of the given type, then for its rows.
        waitUntil(() -> tmaHome.getChildFragmentManager().getFragments().stream().anyMatch(page::isInstance));
        View view = tmaHome.getChildFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get().getView();
        RecyclerView list = view.findViewById(R.id.myrecyclerview);
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** Taps the pending TMA's row and chooses an entry of the menu it offers. */
    static void choose(HomePageActivity home, String entry) {
        RecyclerView list = list(home, TMAPendingFragment.class);
        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A tap is built from a down and an up event 5 pixels inside the row's corner, 50 ms
        // apart; the popup it opens is then read from Robolectric.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Reload TMA", popup.getMenu().getItem(0).getTitle().toString());
        // Any entry other than Reload TMA is taken to be the second item, and its title must
        // match.
        MenuItem item = popup.getMenu().getItem(entry.equals("Reload TMA") ? 0 : 1);
        assertEquals(entry, item.getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    static void menu(TMAQuestionActivity activity, int id) {
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu().findItem(id));
        // Work posted to the main looper by the selection runs before the caller checks the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    HomePageActivity signInWithMTH101() {
        HomePageActivity home = signIn();
        addCourse(home, "MTH101");
        press(awaitAlert("success"), AlertDialog.BUTTON_POSITIVE);
        return home;
    }

    static TMAQuestionActivity openTMA(HomePageActivity home, String entry) {
        choose(home, entry);
        return follow(home, TMAQuestionActivity.class);
    }

    @Test
    public void courseCodeMustBeSixCharactersAndARegisteredCourse() {
        HomePageActivity home = signIn();
        // MTH10 has five characters and fails the length check, while PHY101 has the right form
        // but the portal refuses it, so no TMA course is stored.
        addCourse(home, "MTH10");
        AlertDialog invalid = awaitAlert("INVALID CODE");
        assertEquals("Course Code must be 6 characters, no spaces.", shadowOf(invalid).getMessage().toString());
        press(invalid, AlertDialog.BUTTON_POSITIVE);
        addCourse(home, "PHY101");
        assertEquals("PHY101 is not one of your registered courses.", shadowOf(awaitAlert("error")).getMessage().toString());
        assertEquals(0, EduPortalDataHandler.getInstance(home).getAllTMACourses().size());
    }

    @Test
    public void addedCourseShowsOnTMAHomeWithItsPendingTMA() {
        HomePageActivity home = signIn();
        // The lower-case code is accepted: the portal matches codes regardless of case and replies
        // with the catalogue's spelling, MTH101.
        addCourse(home, "mth101");
        press(awaitAlert("success"), AlertDialog.BUTTON_POSITIVE);
        RecyclerView courses = RegistrationTest.shown(home, TMAHomeFragment.class).getView().findViewById(R.id.myrecyclerview);
        waitUntil(() -> courses.getAdapter().getItemCount() == 1);
        assertEquals("MTH101", RegistrationTest.text(courses.getChildAt(0), R.id.course_code));
        assertEquals("TMA1-MTH101", RegistrationTest.text(list(home, TMAPendingFragment.class).getChildAt(0), R.id.tma_course_code));
    }

    @Test
    public void doTMAFetchesTheQuestionsAndOpensThem() throws Exception {
        HomePageActivity home = signInWithMTH101();
        TMAQuestionActivity tma = openTMA(home, "Do TMA");
        assertEquals("TMA1-MTH101", TMAQuestionActivity.tma_id);
        assertEquals(3, EduPortalDataHandler.getInstance(home).getAllTMAQuestions("TMA1-MTH101").size());
        assertEquals("3", RegistrationTest.text(tma.getWindow().getDecorView(), R.id.no_of_questions));
        // Opening the MathJax script checks that it is packaged in the app's assets; a missing
        // file throws.
        tma.getAssets().open("MathJax/MathJax.js").close();
    }

    @Test
    public void answersAreKeptWhenTheQuestionsAreReloaded() {
        HomePageActivity home = signInWithMTH101();
        TMAQuestionActivity tma = openTMA(home, "Reload TMA");
        tma.findViewById(R.id.option_b).performClick();
        tma.finish();

        TMAQuestionActivity again = openTMA(home, "Reload TMA");
        // Options map to answers from 0, so option B is stored as 1; reopening must keep it and
        // tick B again.
        assertEquals(1, EduPortalDataHandler.getInstance(home).getAllTMAQuestions("TMA1-MTH101").get(0).answer);
        assertTrue(((RadioButton) again.findViewById(R.id.option_b)).isChecked());
    }

    @Test
    public void answeringAndSubmittingATMA() {
        HomePageActivity home = signInWithMTH101();
        TMAQuestionActivity tma = openTMA(home, "Do TMA");

        tma.findViewById(R.id.option_a).performClick();
        tma.findViewById(R.id.option_b).performClick();
        assertTrue(((RadioButton) tma.findViewById(R.id.option_b)).isChecked());
        assertFalse(((RadioButton) tma.findViewById(R.id.option_a)).isChecked());
        menu(tma, R.id.action_latex);
        assertEquals(View.VISIBLE, tma.findViewById(R.id.no_formulas).getVisibility());
        assertEquals("5", ((RadioButton) tma.findViewById(R.id.option_b)).getText().toString());

        menu(tma, R.id.action_next);
        assertEquals("2", RegistrationTest.text(tma.getWindow().getDecorView(), R.id.question_no));
        assertEquals(View.VISIBLE, tma.findViewById(R.id.diagram).getVisibility());
        // Question 2 has a diagram, and the test waits until its image has been fetched and
        // stored.
        waitUntil(() -> EduPortalDataHandler.getInstance(tma).getTMAQuestionImage("2", "TMA1-MTH101") != null);
        menu(tma, R.id.action_next);
        menu(tma, R.id.action_next);
        // Next on the last question with only question 1 answered refuses to submit and counts 1
        // of 3.
        assertEquals("Sorry, you have only answered 1 out of 3 questions.", shadowOf(awaitAlert("INCOMPLETE")).getMessage().toString());
        press(alert(), AlertDialog.BUTTON_POSITIVE);

        // Still on question 3, D is picked and stored as 3, then A on question 2; with every
        // question answered, Next asks for confirmation. The portal scores 2 of 3 correct as 2 ×
        // 10 / 3 = 6.67.
        tma.findViewById(R.id.option_d).performClick();
        menu(tma, R.id.action_previous);
        tma.findViewById(R.id.option_a).performClick();
        menu(tma, R.id.action_next);
        menu(tma, R.id.action_next);
        ArrayList<TMAQuestion> stored = EduPortalDataHandler.getInstance(tma).getAllTMAQuestions("TMA1-MTH101");
        assertEquals(3, stored.get(2).answer);
        press(awaitAlert(tma.getString(R.string.app_name)), AlertDialog.BUTTON_POSITIVE);
        AlertDialog result = awaitAlert("SUCCESS");
        assertEquals("TMA1-MTH101 submitted: 2 of 3 correct, score 6.67 of 10.", shadowOf(result).getMessage().toString());
        press(result, AlertDialog.BUTTON_POSITIVE);
        assertTrue(tma.isFinishing());
    }

    @Test
    public void completedTMAsAreListedWithTheirScores() {
        HomePageActivity home = signIn(launch(), "NOU987654321", "secret2");
        HomePageTest.select(home, R.id.tma_home);
        RecyclerView results = list(home, TMAResultsFragment.class);
        // This student has a completed TMA, whose score is shown in the row's course_code view,
        // and one result entry is stored.
        assertEquals("5.0", RegistrationTest.text(results.getChildAt(0), R.id.course_code));
        assertEquals(1, EduPortalDataHandler.getInstance(home).getAllTMAEntries("result").size());
    }
}

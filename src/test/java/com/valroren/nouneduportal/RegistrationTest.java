/*
 * Runs course and exam registration through the app: the form of courses still open, its tick
 * boxes and running totals, the submit action with its checks and confirmation, and the portal's
 * reply. A typical test signs in, opens a form from the drawer, ticks rows, submits, confirms and
 * waits for the reply dialog. Some tests then sign in again to see what the portal now returns.
 * The static helpers that wait for a fragment, find a bound row and submit are also used by the
 * other test classes.
 */
package com.valroren.nouneduportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valroren.nouneduportal.adapters.RegCourseListArrayAdapter;
import com.valroren.nouneduportal.adapters.RegExamListArrayAdapter;
import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.fragments.RegisterCoursesFragment;
import com.valroren.nouneduportal.fragments.RegisterExamsFragment;
import com.valroren.nouneduportal.model.Course;
import com.valroren.nouneduportal.model.CourseInfo;
import com.valroren.nouneduportal.network.JSONVariables;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;

/** Course and exam registration. */
public class RegistrationTest extends PortalTest {

    /**
     * Fragment changes reach the content area later, so this waits until the fragment there is of
     * the given type before returning it.
     */
    static Fragment shown(HomePageActivity home, Class<? extends Fragment> type) {
        waitUntil(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.main_content_area)));
        return home.getSupportFragmentManager().findFragmentById(R.id.main_content_area);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of the course with this code, once the list has bound it. */
    static View row(RecyclerView list, String code) {
        // Only rows the RecyclerView has laid out are its children, so a course scrolled out of
        // view is reported as not listed.
        waitUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (code.equals(text(list.getChildAt(i), R.id.course_code))) return list.getChildAt(i);
        }
        throw new AssertionError(code + " not listed");
    }

    /** Opens course registration from the drawer and returns the fragment's view. */
    static View openCourseRegistration(HomePageActivity home) {
        HomePageTest.select(home, R.id.course_registeration);
        View view = shown(home, RegisterCoursesFragment.class).getView();
        // The CIT101 row appears only after the form's fetch has filled the list, so finding it
        // marks the form as ready.
        row(view.findViewById(R.id.myrecyclerview), "CIT101");
        return view;
    }

    static String submit(HomePageActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_submit);
        // Returns the message of the dialog the submit action raises, either a selection error or
        // the confirmation question.
        return shadowOf(alert()).getMessage().toString();
    }

    @Test
    public void tickedCoursesAreTotalledRegisteredAndNextSignInBringsThem() {
        HomePageActivity home = signIn();
        View view = openCourseRegistration(home);
        RecyclerView list = view.findViewById(R.id.myrecyclerview);
        assertTrue(((CheckBox) row(list, "CIT101").findViewById(R.id.course_checkbox)).isChecked());

        row(list, "PHY101").performClick();
        assertTrue(((CheckBox) row(list, "PHY101").findViewById(R.id.course_checkbox)).isChecked());
        // After ticking PHY101 the form shows 3 current and 6 selected credits; remaining is the
        // maximum of 12 less both, 12 - 3 - 6 = 3.
        assertEquals("3", text(view, R.id.current_credit));
        assertEquals("6", text(view, R.id.selected_credit));
        assertEquals("=N=4,500.00", text(view, R.id.selected_amount));
        assertEquals("3", text(view, R.id.remaining_credit));
        assertEquals("=N=23,500.00", text(view, R.id.ewallet_balance));

        assertEquals("Are you ready to submit your course form?", submit(home));
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = awaitAlert("SUCCESS");
        assertEquals("Registeration Successfull", shadowOf(done).getMessage().toString());
        press(done, AlertDialog.BUTTON_POSITIVE);

        // The success dialog leads back to sign-in, and a fresh sign-in stores the courses from
        // the portal's reply, which now includes those just registered.
        HomePageActivity again = signIn(follow(home, LoginActivity.class), MATRIC, PASSWORD);
        assertEquals(5, EduPortalDataHandler.getInstance(again).getAllCourses("registered").size());
    }

    /**
     * Binds one row holder to the compulsory course, to the optional one and back to the first, as
     * a list does while it scrolls, then taps it: only the row's own course may change.
     */
    static void checkRecycledRow(RecyclerView list, ArrayList<CourseInfo> courses, String compulsory, String optional) {
        // Indexes stay -1 if a code is not found, and heading rows, which are not Course, are
        // skipped.
        int required = -1, chosen = -1;
        for (int i = 0; i < courses.size(); i++) {
            if (!(courses.get(i) instanceof Course)) continue;
            if (((Course) courses.get(i)).course_code.equals(compulsory)) required = i;
            if (((Course) courses.get(i)).course_code.equals(optional)) chosen = i;
        }
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound in turn to two rows, as recycling does; the optional course must
        // show unticked even though the holder last showed the ticked compulsory one.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(chosen));
        adapter.bindViewHolder(holder, required);
        adapter.bindViewHolder(holder, chosen);
        assertFalse(((CheckBox) holder.itemView.findViewById(R.id.course_checkbox)).isChecked());
        adapter.bindViewHolder(holder, required);
        // Rebound to the compulsory course, the tap must act on that course only: the optional one
        // stays unselected and the compulsory one stays selected.
        holder.itemView.findViewById(R.id.course_layout).performClick();
        assertFalse(courses.get(chosen).selected);
        assertTrue(courses.get(required).selected);
    }

    @Test
    public void recycledRowsOfCoursesAndExamsShowAndToggleOnlyTheirOwnCourse() {
        HomePageActivity home = signIn();
        RecyclerView courses = openCourseRegistration(home).findViewById(R.id.myrecyclerview);
        checkRecycledRow(courses, ((RegCourseListArrayAdapter) courses.getAdapter()).getArrayList(), "CIT101", "PHY101");
        row(courses, "PHY101").performClick();
        submit(home);
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        press(awaitAlert("SUCCESS"), AlertDialog.BUTTON_POSITIVE);

        HomePageActivity again = signIn(follow(home, LoginActivity.class), MATRIC, PASSWORD);
        HomePageTest.select(again, R.id.exam_registeration);
        // After PHY101 is registered and the student signs in again, the exam form lists this
        // session's courses, so CIT101 and PHY101 can both be tried there.
        RecyclerView exams = shown(again, RegisterExamsFragment.class).getView().findViewById(R.id.myrecyclerview);
        row(exams, "MTH101");
        checkRecycledRow(exams, ((RegExamListArrayAdapter) exams.getAdapter()).getArrayList(), "CIT101", "PHY101");
    }

    @Test
    public void registrationFormShowsOnceThePortalIsReachableAgainAfterAFailedFetch() throws Exception {
        HomePageActivity home = signIn();
        String url = JSONVariables.EDU_PORTAL_MOBILE;
        // Port 0 makes the socket take a free port, and closing it at once leaves nothing
        // listening there, so the fetch fails with a network error.
        try (ServerSocket closed = new ServerSocket(0)) {
            JSONVariables.EDU_PORTAL_MOBILE = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        HomePageTest.select(home, R.id.course_registeration);
        press(awaitAlert("network error"), AlertDialog.BUTTON_POSITIVE);

        // With the address restored the form must load on a second try.
        JSONVariables.EDU_PORTAL_MOBILE = url;
        openCourseRegistration(home);
    }

    @Test
    public void submitChecksSelectionAgainstMinimumAndMaximum() {
        HomePageActivity home = signIn();
        View view = openCourseRegistration(home);
        ArrayList<CourseInfo> courses = ((RegCourseListArrayAdapter) ((RecyclerView) view.findViewById(R.id.myrecyclerview)).getAdapter()).getArrayList();

        for (CourseInfo course : courses) course.selected = false;
        assertEquals("At least one course must be selected for registeration.", submit(home));

        // Selection flags are set on the adapter's list directly: CIT101 alone plus the current
        // credits stays under the minimum of 8, while every course at once exceeds the maximum of
        // 12. The cast expects every row here to be a Course.
        for (CourseInfo course : courses) course.selected = ((Course) course).course_code.equals("CIT101");
        assertEquals("The sum of Selected Credits and Current Credits Must be greater than or equal to 8", submit(home));

        for (CourseInfo course : courses) course.selected = true;
        assertEquals("The sum of Selected Credits and Current Credits Must be less than or equal to 12", submit(home));
    }

    @Test
    public void feeAboveTheWalletBalanceIsRefusedWithThePortalsMessage() {
        // The portal sums the fee of each chosen course and refuses when the sum exceeds the
        // balance, here 4,000.00 against 3,000.00.
        HomePageActivity home = signIn(launch(), "NOU987654321", "secret2");
        openCourseRegistration(home);
        submit(home);
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog refused = awaitAlert("FAILED");
        assertEquals("Your e-wallet balance of =N=3,000.00 is less than the total fee of =N=4,000.00.",
                shadowOf(refused).getMessage().toString());
    }

    @Test
    public void examsOfThisSessionsCoursesAreRegistered() {
        HomePageActivity home = signIn();
        HomePageTest.select(home, R.id.exam_registeration);
        View view = shown(home, RegisterExamsFragment.class).getView();
        RecyclerView list = view.findViewById(R.id.myrecyclerview);
        assertTrue(((CheckBox) row(list, "MTH101").findViewById(R.id.course_checkbox)).isChecked());

        submit(home);
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog done = awaitAlert("SUCCESS");
        assertEquals("Exam Registeration Successfull", shadowOf(done).getMessage().toString());
        press(done, AlertDialog.BUTTON_POSITIVE);
        follow(home, LoginActivity.class);
    }
}

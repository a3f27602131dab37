/*
 * Exercises the home page after a full sign-in through the app's own screens: the drawer header,
 * the registered-course list, menu actions that raise confirm dialogs, and back. Drawer items are
 * chosen by calling the activity's handler directly, and dialogs are found and pressed through
 * PortalTest's helpers.
 */
package com.valroren.nouneduportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valroren.nouneduportal.adapters.CourseListArrayAdapter;
import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.model.Course;
import com.valroren.nouneduportal.model.CourseInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The home page, the exam timetable, logout, remove account and back. */
public class HomePageTest extends PortalTest {

    /**
     * Takes the item from the drawer's real menu, so the handler gets the same MenuItem a tap
     * would give.
     */
    static void select(HomePageActivity home, int item) {
        NavigationView navigation = home.findViewById(R.id.navigation);
        home.onNavigationItemSelected(navigation.getMenu().findItem(item));
    }

    @Test
    public void headerAndRegisteredCoursesGroupedByStatusWithUnitTotals() {
        HomePageActivity home = signIn();
        NavigationView navigation = home.findViewById(R.id.navigation);
        assertEquals(MATRIC, ((TextView) navigation.getHeaderView(0).findViewById(R.id.matric_no)).getText().toString());
        assertEquals("Okafor Ada Grace", ((TextView) navigation.getHeaderView(0).findViewById(R.id.full_names)).getText().toString());
        // The photo reaches the stored profile some time after the home page opens, so it is
        // polled for rather than read at once.
        waitUntil(() -> EduPortalDataHandler.getInstance(home).getStudentProfile().photo != null);

        RecyclerView list = home.findViewById(R.id.myrecyclerview);
        CourseListArrayAdapter adapter = (CourseListArrayAdapter) list.getAdapter();
        // Three registered courses under two statuses give five rows, each status header followed
        // by its courses.
        assertEquals(5, adapter.getItemCount());
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++) {
            CourseInfo row = adapter.getItem(i);
            // Headers are CourseInfo but not Course and read status:unit total. Course rows read
            // code#number. So "2025_2:4" is a header whose courses total 4 units.
            rows[i] = row instanceof Course ? ((Course) row).course_code + "#" + row.number : row.course_status + ":" + row.course_unit;
        }
        assertEquals("2025_2:4", rows[0]);
        assertEquals("2026_1:3", rows[3]);
        // The second status holds one course, so its header at index 3 is followed directly by
        // MTH101 at index 4.
        assertEquals("MTH101#1", rows[4]);
        assertEquals("My Registered Courses", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aRecycledCourseRowShowsAllOfItsNextCourse() {
        // Binds one holder to two different courses in turn, as happens to a recycled row.
        ArrayList<CourseInfo> courses = new ArrayList<>();
        // The first course has a blank grade and the second a real one. Whatever binding the first
        // hides must show again when the second is bound.
        courses.add(new Course(1, "GST101", 2, "Use of English", "Core", "2025_2", " ", "?????", "2025-08-10"));
        courses.add(new Course(2, "BIO101", 2, "General Biology", "Elective", "2025_2", "A", "1,500.00", "2025-08-10"));
        CourseListArrayAdapter adapter = new CourseListArrayAdapter(courses);
        CourseListArrayAdapter.CourseInfoHolder holder = adapter.createViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), R.layout.course_list_item);
        ViewGroup.LayoutParams unit = holder.course_unit.getLayoutParams();
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.other_info_layout).getVisibility());
        assertEquals(View.VISIBLE, holder.course_type.getVisibility());
        assertEquals(View.VISIBLE, holder.grade_point.getVisibility());
        assertEquals("A", holder.grade_point.getText().toString());
        // The unit view must keep the same params object, so binding may adjust it but must not
        // replace it.
        assertSame(unit, holder.course_unit.getLayoutParams());
    }

    @Test
    public void examTimetableIsUnderConstruction() {
        HomePageActivity home = signIn();
        select(home, R.id.my_exam_timetable);
        // The timetable item only raises a notice.
        assertNotNull(awaitAlert("Under Construction"));
    }

    @Test
    public void logoutConfirmedTurnsAutoLoginOffAndReturnsToSignIn() {
        LoginActivity login = launch();
        ((android.widget.CheckBox) login.findViewById(R.id.auto_login)).setChecked(true);
        HomePageActivity home = signIn(login, MATRIC, PASSWORD);
        select(home, R.id.login);
        // Confirming must also clear the stored auto-login flag, or the next launch would sign
        // straight back in.
        press(awaitAlert("Confirm Logout"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(EduPortalDataHandler.getInstance(home).getStudentProfile().auto_login);
        follow(home, LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void removeAccountEmptiesTheStore() {
        HomePageActivity home = signIn();
        select(home, R.id.remove_account);
        press(awaitAlert("Confirm Reset"), AlertDialog.BUTTON_POSITIVE);
        // Both the profile and the course data are cleared.
        assertNull(EduPortalDataHandler.getInstance(home).getStudentProfile());
        assertEquals(0, EduPortalDataHandler.getInstance(home).getAllCourses("registered").size());
        follow(home, LoginActivity.class);
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomePageActivity home = signIn();
        home.onBackPressed();
        AlertDialog confirm = awaitAlert("Confirm Exit");
        // Back alone must not close the page; only the dialog's positive button does.
        assertFalse(home.isFinishing());
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}

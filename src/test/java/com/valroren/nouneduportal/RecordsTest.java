/*
 * Checks the record screens of a signed-in student: registered exams grouped under headings,
 * results with grades, and the e-wallet's credit and debit tabs. Each test opens a screen from the
 * drawer and waits for its fragment to fill the content area. It then polls adapters or labels
 * until the fetch has filled them. One test holds the AsyncTask queue so it can leave each
 * fetching screen mid-fetch and prove nothing is left on screen afterwards.
 */
package com.valroren.nouneduportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valroren.nouneduportal.adapters.CourseListArrayAdapter;
import com.valroren.nouneduportal.adapters.ExamListArrayAdapter;
import com.valroren.nouneduportal.fragments.CreditFragment;
import com.valroren.nouneduportal.fragments.DebitFragment;
import com.valroren.nouneduportal.fragments.EWalletFragment;
import com.valroren.nouneduportal.fragments.RegisteredCoursesFragment;
import com.valroren.nouneduportal.fragments.RegisteredExamsFragment;
import com.valroren.nouneduportal.fragments.ResultsFragment;
import com.valroren.nouneduportal.model.Course;
import com.valroren.nouneduportal.model.CourseInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Registered exams, results and the e-wallet. */
public class RecordsTest extends PortalTest {

    /**
     * A Course row reads as code:unit, and any other CourseInfo row, such as a group heading,
     * reads as status:unit, so one string asserts a whole row.
     */
    static String describe(CourseInfo row) {
        return row instanceof Course ? ((Course) row).course_code + ":" + row.course_unit : row.course_status + ":" + row.course_unit;
    }

    @Test
    public void registeredExamsAreStoredAndListedInGroups() {
        HomePageActivity home = signIn();
        HomePageTest.select(home, R.id.exams_registered);
        View view = RegistrationTest.shown(home, RegisteredExamsFragment.class).getView();
        ExamListArrayAdapter adapter = (ExamListArrayAdapter) ((RecyclerView) view.findViewById(R.id.myrecyclerview)).getAdapter();
        // The adapter fills only when the fetch returns, so this polls until the heading and the
        // one exam under it are both listed.
        waitUntil(() -> adapter.getItemCount() == 2);
        assertEquals("2025_2 Exams:2", describe(adapter.getItem(0)));
        assertEquals("GST101:2", describe(adapter.getItem(1)));
    }

    @Test
    public void resultsAreListedWithUnitsAndAFailedFetchStillListsThem() {
        HomePageActivity home = signIn();
        HomePageTest.select(home, R.id.check_result);
        View view = RegistrationTest.shown(home, ResultsFragment.class).getView();
        CourseListArrayAdapter adapter = (CourseListArrayAdapter) ((RecyclerView) view.findViewById(R.id.myrecyclerview)).getAdapter();
        // Three rows are expected: a heading whose unit count, 4, matches the two 2-unit courses
        // after it, and those two courses.
        waitUntil(() -> adapter.getItemCount() == 3);
        assertEquals("2025_2:4", describe(adapter.getItem(0)));
        // The two course rows may come in either order, so their strings are sorted in a TreeSet
        // before comparing.
        java.util.TreeSet<String> grades = new java.util.TreeSet<>();
        for (int i = 1; i < 3; i++) grades.add(describe(adapter.getItem(i)) + " " + ((Course) adapter.getItem(i)).grade_letter);
        assertEquals("[BIO101:2 A, GST101:2 B]", grades.toString());

        // With the portal stopped the second visit's fetch fails, yet the list must still hold the
        // three rows of the first visit.
        portal.stop();
        HomePageTest.select(home, R.id.check_result);
        awaitAlert("network error");
        View again = RegistrationTest.shown(home, ResultsFragment.class).getView();
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.myrecyclerview)).getAdapter().getItemCount());
    }

    /**
     * Counts progress dialogs that are still on screen; the shown-dialogs list can keep dialogs
     * dismissed since, so isShowing filters those out.
     */
    static int spinners() {
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) showing++;
        }
        return showing;
    }

    /** Every screen that fetches as it opens: left while the fetch runs, it keeps no spinner and shows nothing of it. */
    @Test
    public void screensLeftBeforeTheirFetchEndsLeaveNothingBehind() throws Exception {
        HomePageActivity home = signIn();
        // While this task waits on the latch, every task queued after it through AsyncTask.execute
        // stays pending, since that runs tasks one at a time on the serial executor; each screen's
        // fetch can neither finish nor fail until the latch opens.
        CountDownLatch hold = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return null;
            }
        }.execute();
        // Held fetches fail once released, so any screen still reacting to its own fetch would
        // raise an alert, which the last check looks for.
        portal.stop();
        try {
            // Each pair is a drawer entry and the number of spinners expected while its fetch is
            // held; TMA Home is expected to show two.
            for (int[] screen : new int[][]{{R.id.my_ewallet, 1}, {R.id.check_result, 1}, {R.id.exams_registered, 1}, {R.id.tma_home, 2}}) {
                HomePageTest.select(home, screen[0]);
                waitUntil(() -> spinners() == screen[1]);
                HomePageTest.select(home, R.id.my_registered_courses);
                RegistrationTest.shown(home, RegisteredCoursesFragment.class);
                assertEquals(0, spinners());
            }
        } finally {
            // The latch opens even when an assertion above fails, otherwise the serial queue would
            // stay blocked behind the waiting task.
            hold.countDown();
        }
        // An empty task queued now can run only after every held fetch, so get returns once they
        // are all done, or fails after 10 seconds.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute().get(10, TimeUnit.SECONDS);
        // Those fetches deliver their results on the main looper, so it is run to idle before
        // checking that no alert appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alert());
    }

    @Test
    public void eWalletSplitsCreditsAndDebitsWithTotalsAndBalanceOnEveryVisit() {
        HomePageActivity home = signIn();
        HomePageTest.select(home, R.id.my_ewallet);
        View view = RegistrationTest.shown(home, EWalletFragment.class).getView();
        ViewPager pager = view.findViewById(R.id.pager);
        CreditFragment credit = (CreditFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        DebitFragment debit = (DebitFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // The tab's view exists only once the pager has made it, and the balance is polled until
        // it ends in 0, as a filled amount like 23,500.00 does.
        waitUntil(() -> credit.getView() != null && RegistrationTest.text(credit.getView(), R.id.balance).endsWith("0"));
        assertEquals(2, EWalletFragment.credits.getItemCount());
        assertEquals(1, EWalletFragment.debit.getItemCount());
        assertEquals("Total Credit: =N=25,000.00", RegistrationTest.text(credit.getView(), R.id.total_credit));
        assertEquals("Total Debit: =N=1,500.00", RegistrationTest.text(credit.getView(), R.id.total_debit));
        // The balance is total credit less total debit: 25,000.00 minus 1,500.00 gives 23,500.00.
        assertEquals("Balance: =N=23,500.00", RegistrationTest.text(credit.getView(), R.id.balance));
        waitUntil(() -> debit.getView() != null && RegistrationTest.text(debit.getView(), R.id.balance).endsWith("0"));
        assertEquals("Total Debit: =N=1,500.00", RegistrationTest.text(debit.getView(), R.id.total_debit));
        // The debit tab's list must be bound to the same static adapter the counts above were read
        // from.
        assertEquals(EWalletFragment.debit, ((RecyclerView) debit.getView().findViewById(R.id.myrecyclerview)).getAdapter());

        HomePageTest.select(home, R.id.check_result);
        RegistrationTest.shown(home, ResultsFragment.class);
        HomePageTest.select(home, R.id.my_ewallet);
        ViewPager again = RegistrationTest.shown(home, EWalletFragment.class).getView().findViewById(R.id.pager);
        CreditFragment shown = (CreditFragment) ((android.support.v4.app.FragmentPagerAdapter) again.getAdapter()).getItem(0);
        waitUntil(() -> shown.getView() != null && RegistrationTest.text(shown.getView(), R.id.balance).endsWith("0"));
        assertEquals("Balance: =N=23,500.00", RegistrationTest.text(shown.getView(), R.id.balance));
    }
}

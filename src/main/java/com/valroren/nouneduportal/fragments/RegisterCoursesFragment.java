/*
 * Lets a student pick courses from a list, shows running credit and fee totals, and submits the
 * selection to the server. onCreateView binds the summary views and the list to the static
 * allCourse and registrationLimit, which must both be set before the view is built. The submit
 * menu item runs validateToProceed, which checks the credit range and asks for confirmation before
 * SubmitTask sends the course codes in the background. The result goes to
 * updateRegCoursesResponse, and after a success the dialog's OK button logs the user out through
 * HomePageActivity. Totals and summary views are static, so updateRegisterationInfo can recompute
 * them without an instance.
 */
package com.valroren.nouneduportal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valroren.nouneduportal.HomePageActivity;
import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.adapters.RegCourseListArrayAdapter;
import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.handlers.RecyclerItemClickListener;
import com.valroren.nouneduportal.model.Course;
import com.valroren.nouneduportal.model.CourseInfo;
import com.valroren.nouneduportal.model.CourseRegistration;
import com.valroren.nouneduportal.model.RegistrationLimit;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.GetCourseRegistrationOperation;
import com.valroren.nouneduportal.utils.SharedMethods;

import java.net.URLEncoder;
import java.util.ArrayList;

public class RegisterCoursesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView myrecyclerview;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Credit bounds for every check and display; they are read without a null check, so they must
     * be set before onCreateView runs.
     */
    public static RegistrationLimit registrationLimit;

    /**
     * Static so that the static updateRegisterationInfo can write to them; they point at the views
     * of the instance created most recently.
     */
    static TextView current_credit,selected_credit,selected_amount,remaining_credit,ewallet_balance;

    public static ArrayList<CourseInfo> allCourse;
    SwipeRefreshLayout swipe_container;
    static RegCourseListArrayAdapter adapter;

    /**
     * Units and fee of the selected courses; updateRegisterationInfo recomputes both from zero.
     */
    static int sub_total=0;
    static int amount=0;

    AlertDialog alertDialog;
    SubmitTask submitTask;
    String title;
    String message;

    /**
     * Example: selected rows with 3 and 2 units and materials "2000" and "1500" give sub_total 5
     * and amount 3500, shown as "=N=" plus SharedMethods.numberString(3500) plus ".00". With a
     * maximum of 24 and 10 current credits, remaining is 24 - (10 + 5) = 9.
     */
    public static void updateRegisterationInfo() {
        sub_total=0;
        amount=0;
        ArrayList<CourseInfo> courses = adapter.getArrayList();
        for (int i=0; i<courses.size(); i++) {
            if (courses.get(i).selected) {
                sub_total += courses.get(i).course_unit;
                // A selected row that is not a Course, or whose course_material is not a whole
                // number, makes the cast or parseInt throw.
                amount += Integer.parseInt(((Course) courses.get(i)).course_material);
            }
        }

        selected_credit.setText(String.valueOf(sub_total));
        selected_amount.setText("=N="+SharedMethods.numberString(amount)+".00");
        // This goes negative when the selection passes the maximum; validateToProceed rejects that
        // case before submitting.
        remaining_credit.setText(String.valueOf(registrationLimit.maxmimum_credits - (registrationLimit.current_credits + sub_total)));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lets onCreateOptionsMenu add the submit action.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_course_layout, container, false);


        current_credit = (TextView)rootView.findViewById(R.id.current_credit);
        selected_credit = (TextView)rootView.findViewById(R.id.selected_credit);
        selected_amount = (TextView)rootView.findViewById(R.id.selected_amount);
        remaining_credit = (TextView)rootView.findViewById(R.id.remaining_credit);
        ewallet_balance = (TextView)rootView.findViewById(R.id.ewallet_balance);

        current_credit.setText(String.valueOf(registrationLimit.current_credits));
        // Before any selection, remaining is the maximum minus current credits;
        // updateRegisterationInfo at the end of this method then recomputes it from the selection.
        remaining_credit.setText(String.valueOf(registrationLimit.maxmimum_credits-registrationLimit.current_credits));

        final StudentProfile studentProfile = EduPortalDataHandler.getInstance(getActivity()).getStudentProfile();
        ewallet_balance.setText(studentProfile.ewallet_balance);



        swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);

        myrecyclerview = (RecyclerView) rootView.findViewById(R.id.myrecyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        myrecyclerview.setLayoutManager(mLayoutManager);

        // Built over the static allCourse list; each new view replaces the static adapter that
        // updateRegisterationInfo and SubmitTask read.
        adapter = new RegCourseListArrayAdapter(allCourse);
        myrecyclerview.setAdapter(adapter);

        myrecyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }
                })
        );

        updateRegisterationInfo();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater ) {

        inflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        switch (item.getItemId())
        {
            // Only the submit item is handled here, and every item is still passed on to the
            // superclass.
            case R.id.action_submit:
                validateToProceed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in order: nothing selected, total below the minimum, total above the maximum;
     * the first one that fails shows its message and stops. Example with min 15, max 24 and
     * current 10: sub_total 3 gives 13 and fails, 5 gives 15 and passes, and 16 gives 26 and
     * fails.
     */
    void validateToProceed() {

        title = "Validation Message";
        // Recomputed first, so the checks use the current selection and not stale totals.
        updateRegisterationInfo();
        if (sub_total==0) {
            message = "At least one course must be selected for registeration.";
            setSingleMessage(false);
        }  else if (sub_total+registrationLimit.current_credits < registrationLimit.min_credits) {
            message = "The sum of Selected Credits and Current Credits Must be greater than or equal to "+registrationLimit.min_credits;
            setSingleMessage(false);
        } else if (sub_total+registrationLimit.current_credits > registrationLimit.maxmimum_credits) {
            message = "The sum of Selected Credits and Current Credits Must be less than or equal to "+registrationLimit.maxmimum_credits;
            setSingleMessage(false);
        } else {
            confirmSubmit();
        }
    }

    void confirmSubmit() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.app_name))
                .setMessage("Are you ready to submit your course form?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Submission starts only after Yes; No just closes the dialog.
                        new SubmitTask().execute();
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }

                }).show();
    }

    /**
     * Sets the static HomePageActivity flag and then calls logout; the cast throws unless the host
     * activity is a HomePageActivity.
     */
    void refreshRegisteredCourse() {
        HomePageActivity.logoutAfter = true;
        ((HomePageActivity)getActivity()).logout();
    }

    /**
     * Reads title and message from the fields the caller has just set; with submitAfter true, OK
     * goes on to refreshRegisteredCourse.
     */
    void setSingleMessage(final boolean submitAfter) {
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (submitAfter) {
                    refreshRegisteredCourse();
                }
            }
        });
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops the spinner; nothing is reloaded.
        swipe_container.setRefreshing(false);
    }

    /**
     * A null result shows a network error. For any other result, the server status becomes the
     * title. SUCCESS (in any case) swaps the message for fixed text and makes OK log out; any
     * other status shows the server's message.
     */
    void  updateRegCoursesResponse(CourseRegistration courseRegistration) {
        if (courseRegistration==null) {
            Log.w(getClass().getName(),"Posts is null");
            title = "network error";
            message = "No network or server currently unavailable, please try again later.";
            setSingleMessage(false);
        } else  {
            title = courseRegistration.login_response.respone_status;
            message = courseRegistration.login_response.response_message;

            if (courseRegistration.login_response.respone_status.equalsIgnoreCase("SUCCESS")) {
                message = "Registeration Successfull";
                setSingleMessage(true);
            } else {
                setSingleMessage(false);
            }


        }

     }

    /**
     * Sends the codes of the selected rows to the server with a modal spinner shown, then reports
     * the result through updateRegCoursesResponse.
     */
    private class SubmitTask  extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        CourseRegistration courseRegistration;
        public boolean closed = false;
        boolean successfull=false;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(
                    getActivity());
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Submitting courses...");
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // Codes are joined by commas with no spaces, e.g. "GST101,MTH101"; a comma is
                // added only before the second and later codes.
                String course_data = "";

                ArrayList<CourseInfo> courses = adapter.getArrayList();
                for (int i=0; i<courses.size(); i++) {
                    if (courses.get(i).selected) {
                        if (course_data.length()>0) {
                            course_data += ",";
                        }
                        course_data += ((Course) courses.get(i)).course_code;

                    }
                }

                StudentProfile studentProfile = EduPortalDataHandler.getInstance(getActivity()).getStudentProfile();
                String request_type = "register_courses";
                String query = "request_type="+request_type
                        +"&matric_no="+ URLEncoder.encode(studentProfile.matric_no, "UTF-8")
                        +"&stu_password="+URLEncoder.encode(studentProfile.token, "UTF-8")
                        +"&selected_courses="+URLEncoder.encode(course_data, "UTF-8");

                // Every value is encoded, so a code "GST 101" is sent as "GST+101" and no space
                // is left for this to replace.
                query = query.replace(" ","%20");

                GetCourseRegistrationOperation op = new GetCourseRegistrationOperation(null, query);

                courseRegistration = op.parseResponse(HttpClient.sendRequest(op));

            } catch (Exception e) {
                // courseRegistration stays null here, so updateRegCoursesResponse overwrites this
                // title and message with its network-error text.
                title = "ERROR";
                message = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // No detach check comes first; the spinner is dismissed and the result is shown in a
            // dialog.
            progressDialog.dismiss();
            updateRegCoursesResponse(courseRegistration);
        }
    }

}

/*
 * Shows the student's course results as a list grouped under status headers. Opening the view or
 * pulling to refresh starts a background request that sends the stored matric number and token. A
 * successful parsed reply is saved in the local store under "results", and the list is then
 * rebuilt from that store, so results stored earlier still show after a failed fetch. The rebuild
 * copies unit counts from the "registered" store and adds a header row before each run of courses
 * that share a status. The busy flag lets only one fetch run at a time and is cleared when the
 * reply is handled.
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
import android.view.View;
import android.view.ViewGroup;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.adapters.CourseListArrayAdapter;
import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.handlers.RecyclerItemClickListener;
import com.valroren.nouneduportal.model.Course;
import com.valroren.nouneduportal.model.CourseInfo;
import com.valroren.nouneduportal.model.CourseResults;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.GetStudentResultsOperation;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ResultsFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView.LayoutManager mLayoutManager;
	AlertDialog alertDialog;
    private CourseListArrayAdapter mAdapter;


	/**
	 * Set when a fetch starts and cleared at the end of updateResultsResponse; while it is set,
	 * further refresh requests do nothing.
	 */
	boolean busy;
    RecyclerView myrecyclerview;

    SwipeRefreshLayout swipe_container;

	/**
	 * The most recently started task, kept so that onDetach can flag it and close its dialog.
	 */
	FetchResultsTask fetchResultsTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This fragment has no options menu items
		setHasOptionsMenu(false);
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.recycle_refresh,
				container, false);
 		swipe_container = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		// Initialize the refresh layout
		swipe_container.setOnRefreshListener(this);

        myrecyclerview = (RecyclerView) rootView.findViewById(R.id. myrecyclerview);

        mLayoutManager= new LinearLayoutManager(getActivity());

        myrecyclerview.setLayoutManager(mLayoutManager);

        myrecyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // no action on item click
                    }
                })
        );
        // The list starts empty; populateCourses fills it after each fetch.
        mAdapter =  new CourseListArrayAdapter(new ArrayList<CourseInfo>());
        myrecyclerview.setAdapter(mAdapter);

		// Shows the refresh spinner for the first load; updateResultsResponse turns it off.
		swipe_container.setRefreshing(true);

		fetchResults();

		return rootView;

	}

	void fetchResults(){
		if(!busy){
			busy = true;
			fetchResultsTask = new FetchResultsTask();
			fetchResultsTask.execute();
		}

	}

	/**
	 * Replaces the whole list with the stored results after header processing;
	 * notifyDataSetChanged makes the RecyclerView redraw it.
	 */
	void populateCourses(){


		mAdapter.clear();
		mAdapter.appendData(processHeaders(EduPortalDataHandler.getInstance(getActivity()).getAllCourses("results")));
		mAdapter.notifyDataSetChanged();
	}

    /**
     * Changes the list in place and returns it. Each result first takes the unit count of the
     * first registered course whose code or title matches, ignoring case. Rows are then numbered
     * from 1 within each run of equal status, and a header CourseInfo holding that status and the
     * run's unit total goes before the run. Example: statuses A, A, B with units 3, 2, 4 become
     * header A (5), 1, 2, header B (4), 1. An empty list is returned as it is, and the registered
     * store is not read.
     */
    private ArrayList<CourseInfo> processHeaders(ArrayList<CourseInfo> courses) {

        if (courses.size() > 0) {
            ArrayList<CourseInfo> reg = EduPortalDataHandler.getInstance(getActivity()).getAllCourses("registered");
            
            //set course units
            for(int i = 0; i < courses.size(); i++){
                for(int j = 0; j < reg.size(); j++){
                    // A result with no matching registered course keeps the unit count it arrived
                    // with.
                    if(((Course) courses.get(i)).course_code.equalsIgnoreCase(((Course) reg.get(j)).course_code) || ((Course) courses.get(i)).course_title.equalsIgnoreCase(((Course) reg.get(j)).course_title)){
                        ((Course) courses.get(i)).course_unit = ((Course) reg.get(j)).course_unit;
                        break;
                    }
                }
            }
            int course_count = 1;
            courses.get(0).number = String.valueOf(course_count);
            course_count++;
            // The header starts with the first course's units, and each later course with the same
            // status adds its own.
            CourseInfo info = new CourseInfo(courses.get(0).course_status, courses.get(0).course_unit);
            courses.add(0, info);
            // Index 0 now holds the header and index 1 the first course, so the scan starts at 2.
            for (int i = 2; i < courses.size(); i++) {

                // Only consecutive rows are grouped, so a status that appears again after a
                // different one gets a second header.
                if ( !courses.get(i).course_status.equalsIgnoreCase(info.course_status)) {
                    course_count = 1;
                    courses.get(i).number = String.valueOf(course_count);
                    course_count++;
                    info = new CourseInfo(courses.get(i).course_status, courses.get(i).course_unit);
                    courses.add(i, info);
                    // The insert pushed the current course to i+1; this step lands on it, and the
                    // loop's own increment then moves past it.
                    i++;
                } else {
                    courses.get(i).number = String.valueOf(course_count);
                    course_count++;
                    int course_unit = info.course_unit;
                    info.course_unit = course_unit + courses.get(i).course_unit;
                }
            }
        }
        return courses;
    }

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

	}

	@Override
	public void onDetach() {

		super.onDetach();
		// A fetch still running must neither touch the activity that is gone nor leak its spinner.
		if (fetchResultsTask != null) {
			fetchResultsTask.closed = true;
			fetchResultsTask.progressDialog.dismiss();
		}

	}


	@Override
	public void onRefresh() {
        fetchResults();
	}

	/**
	 * Runs on the main thread from onPostExecute. A null response means the request or the parsing
	 * failed and is shown as a network error. A status other than "SUCCESS" (ignoring case) shows
	 * the server's own message. In every case the list is rebuilt from the store, and the spinner
	 * and busy flag are reset.
	 */
	void updateResultsResponse(CourseResults courseResults) {

		if (courseResults == null) {

			Log.w(this.getClass().getName(), "Posts is null");
			alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("network error");
			alertDialog
					.setMessage("This operation cannot be completed at the moment, please try again later");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			// Showing Alert Message
			alertDialog.setIcon(R.mipmap.ic_launcher);
			alertDialog.show();

		} else {

			if (courseResults.login_response.respone_status.equalsIgnoreCase("SUCCESS")) {

				// Only a successful response writes to the store, so a failure leaves the earlier
				// stored results in place.
				EduPortalDataHandler.getInstance(getActivity()).addCourses(
						courseResults.courses, "results");

			} else {

				alertDialog = new AlertDialog.Builder(getActivity())
						.create();
				alertDialog.setTitle("error");
				alertDialog.setMessage(courseResults.login_response.response_message);
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				// Showing Alert Message
				alertDialog.setIcon(R.mipmap.ic_launcher);
				alertDialog.show();
			}

		}

		// Also runs after either error dialog, so the screen shows the last stored results.
		populateCourses();

		swipe_container.setRefreshing(false);
		busy = false;
	}

	private class FetchResultsTask extends
			AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;
		public boolean closed = false;
		/**
		 * Stays null if any step of the request throws; updateResultsResponse reports that as a
		 * network error.
		 */
		CourseResults courseResults;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Fetching Results...");
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... args) {

			Log.w(this.getClass().getName(), "fetch");
			courseResults = null;
			Log.w(this.getClass().getName(), "Initializing");

			try {
				StudentProfile studentProfile = EduPortalDataHandler
						.getInstance(getActivity()).getStudentProfile();

				String request_type = "student_results";

				// Builds a form-encoded query from the request type and the URL-encoded
				// credentials.
				String uri = "request_type=" + request_type + "&" + "matric_no="
						+ URLEncoder.encode(studentProfile.matric_no, "UTF-8") + "&" + "stu_password="
						+ URLEncoder.encode(studentProfile.token, "UTF-8");

				// Every value is encoded, so no space is left for this to replace.
				uri = uri.replace(" ", "%20");

				GetStudentResultsOperation operation = new GetStudentResultsOperation(
						null, uri);

				// This network call blocks, which is acceptable here because doInBackground runs
				// off the main thread.
				byte[] json = HttpClient.sendRequest(operation);
				courseResults = operation.parseResponse(json);

			} catch (Exception e) {
				e.printStackTrace();
			}


			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// onDetach sets this flag and has already dismissed the dialog; the fragment has no
			// activity at that point, so the UI update is skipped.
			if (closed) {

				return;
			}

			progressDialog.dismiss();
			updateResultsResponse(courseResults);

		}

	}
}

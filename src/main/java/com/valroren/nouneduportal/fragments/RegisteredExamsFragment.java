/*
 * Fetches the student's registered exams from the server, stores them locally and shows them
 * grouped with header rows. onCreateView and pull-to-refresh both go through fetchResults, where
 * the busy flag lets only one FetchResultsTask run at a time. The task's result reaches
 * updateResultsResponse on the main thread, which saves a successful reply, then redraws from
 * local storage in every case and clears busy. processHeaders copies each exam's units from the
 * registered courses before building the groups.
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
import com.valroren.nouneduportal.adapters.ExamListArrayAdapter;
import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.handlers.RecyclerItemClickListener;
import com.valroren.nouneduportal.model.Course;
import com.valroren.nouneduportal.model.CourseInfo;
import com.valroren.nouneduportal.model.RegisteredCourses;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.GetRegisteredCoursesOperation;

import java.net.URLEncoder;
import java.util.ArrayList;

public class RegisteredExamsFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{

private RecyclerView.LayoutManager mLayoutManager;
AlertDialog alertDialog;

private ExamListArrayAdapter mAdapter;

RecyclerView myrecyclerview;
SwipeRefreshLayout swipe_container;

FetchResultsTask fetchResultsTask;
boolean busy;

public RegisteredExamsFragment() {

}

@Override
public void onCreate(Bundle savedInstanceState) {
setHasOptionsMenu(false);
super.onCreate(savedInstanceState);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	
	View rootView = inflater.inflate(R.layout.recycle_refresh, container, false);
	
	swipe_container=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
    swipe_container.setOnRefreshListener(this);
    
    myrecyclerview=(RecyclerView)rootView.findViewById(R.id.myrecyclerview);
	
	mLayoutManager = new LinearLayoutManager(getActivity());
	myrecyclerview.setLayoutManager(mLayoutManager);
	

	myrecyclerview.addOnItemTouchListener(
			
	new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
			
		@Override
		public void onItemClick(View view, int position) {
	
		}
	}));
	
	// Starts with an empty adapter; populateCourses later clears it and appends the grouped list.
	mAdapter=new ExamListArrayAdapter(new ArrayList<CourseInfo>());
	myrecyclerview.setAdapter(mAdapter);

	// The swipe spinner stays on during the first fetch and is turned off in
	// updateResultsResponse.
	swipe_container.setRefreshing(true);
	
	fetchResults();
	
	return rootView;
}

/**
 * A call made while a fetch is running is ignored; busy is cleared only in updateResultsResponse.
 */
void fetchResults(){
	
	if(!busy){
		
	busy=true;
	fetchResultsTask=new FetchResultsTask();
	fetchResultsTask.execute();
	}
}

/**
 * Redraws from local storage rather than from the reply, so after a failed fetch the exams stored
 * by an earlier success are shown.
 */
void populateCourses(){
	
	mAdapter.clear();
	mAdapter.appendData(processHeaders(EduPortalDataHandler.getInstance(getActivity()).getAllCourses("registeredexams")));
	mAdapter.notifyDataSetChanged();
}

/**
 * Changes the given list in place and returns it. Each exam takes the unit count of the first
 * registered course with the same code or the same title, ignoring case, and an exam with no match
 * keeps its own units.
 */
private ArrayList<CourseInfo>  processHeaders(ArrayList<CourseInfo> loaded_courses){
	
	if(loaded_courses.size()>0){
		// Take the unit count of each exam from the matching registered course
		ArrayList<CourseInfo> reg=EduPortalDataHandler.getInstance(getActivity()).getAllCourses("registered");
		
		for(int i=0;i<loaded_courses.size();i++){
			
			for(int j=0;j<reg.size();j++){
				if(((Course) loaded_courses.get(i)).course_code.equalsIgnoreCase(((Course) reg.get(j)).course_code)||
						((Course) loaded_courses.get(i)).course_title.equalsIgnoreCase(((Course) reg.get(j)).course_title)){
					loaded_courses.get(i).course_unit=reg.get(j).course_unit;
					break;
				}
			}
		}

		
		// Number the exams and insert a header row before each group sharing the same course_material value
		int course_count=1;
		loaded_courses.get(0).number=String.valueOf(course_count);
		course_count+=1;
		// Groups are keyed on course_material: the header is built from that value, and later rows
		// compare their course_material with the header's course_status. Numbering and unit totals
		// follow the same steps as the registered course list, so exams in groups P, P, Q become
		// [HP, 1, 2, HQ, 1].
		CourseInfo info=new CourseInfo(((Course) loaded_courses.get(0)).course_material,loaded_courses.get(0).course_unit);
		loaded_courses.add(0, info);
		
		for (int i=2;i<loaded_courses.size();i++) {
			
			if(!((Course) loaded_courses.get(i)).course_material.equalsIgnoreCase(info.course_status)){
				
				course_count=1;
				loaded_courses.get(i).number=String.valueOf(course_count);
				course_count++;
				info=new CourseInfo(((Course) loaded_courses.get(i)).course_material,loaded_courses.get(i).course_unit);
				// Moving i past the insert position before inserting at i-1 keeps the new header
				// out of the loop, so the next pass continues with the following exam.
				i++;
				loaded_courses.add(i-1, info);
			}
			else{
				
				loaded_courses.get(i).number=String.valueOf(course_count);
				course_count++;
				info.course_unit+=loaded_courses.get(i).course_unit;
			}
		}
	}
	
	return loaded_courses;
}

@Override
public void onAttach(Activity activity)  {
	super.onAttach(activity);
}

@Override
public void onDetach() {
	super.onDetach();
	// A fetch still running must neither touch the activity that is gone nor leak its spinner.
	if(fetchResultsTask!=null){
		fetchResultsTask.closed=true;
		fetchResultsTask.progressDialog.dismiss();
	}
}

@Override
public void onRefresh() {
	
	 fetchResults();
}

/**
 * A null reply shows a network-error dialog, and a status other than SUCCESS shows the server's
 * message. In every case the list is then rebuilt and the spinner and busy flag are reset.
 */
void updateResultsResponse(RegisteredCourses courseResults)  {

	if (courseResults == null) {
		Log.w(getClass().getName(), "Posts is null");
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("network error");
		alertDialog.setMessage("This operation cannot be completed at the moment, please try again later");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}});
		alertDialog.setIcon(R.mipmap.ic_launcher);
		alertDialog.show();
		
	} else {
		
		if (!courseResults.login_response.respone_status.equalsIgnoreCase("SUCCESS")) {
			alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("error");
			alertDialog.setMessage(courseResults.login_response.response_message);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}});
			alertDialog.setIcon(R.mipmap.ic_launcher);
			alertDialog.show();
		} 
		else {

			// Saves the fetched exams under the registeredexams key, which populateCourses reads
			// back just below.
			EduPortalDataHandler.getInstance(getActivity()).addCourses(courseResults.courses, "registeredexams");
		}
	}
	
	
	
	populateCourses();

	swipe_container.setRefreshing(false);
	busy=false;
}

/**
 * Runs the registered_exams request off the main thread under a spinner that cannot be cancelled.
 * onDetach sets closed so that onPostExecute skips the UI work once the fragment has left its
 * activity.
 */
private class FetchResultsTask extends AsyncTask<Void, Void, Void> {

	ProgressDialog progressDialog;
	public boolean closed = false;
	RegisteredCourses courseResults;

	@Override
	protected void onPreExecute() {
		
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Fetching Registered Exams...");
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.w(getClass().getName(), "fetch");
		// Reset so that a thrown exception leaves null, and updateResultsResponse then shows the
		// network-error dialog.
		courseResults=null;
		Log.w(getClass().getName(), "Initializing");
		try{
			
			
			StudentProfile studentProfile=EduPortalDataHandler.getInstance(getActivity()).getStudentProfile();
			String request_type="registered_exams";
			
			// Unlike the exam submission, this request sends only the matric number and the stored
			// token, with no course list.
			String query="request_type="+request_type+"&matric_no="+URLEncoder.encode(studentProfile.matric_no, "UTF-8")+"&stu_password="+URLEncoder.encode(studentProfile.token, "UTF-8");
			query=query.replace(" ", "%20");
			
			GetRegisteredCoursesOperation getCoursesOperation = new GetRegisteredCoursesOperation(null,query);
			byte[] response = HttpClient.sendRequest(getCoursesOperation);
			courseResults = getCoursesOperation.parseResponse(response);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// When closed is set, onDetach has already dismissed the spinner.
		if(!closed){
			progressDialog.dismiss();
			updateResultsResponse(courseResults);
		}

	}
}


}

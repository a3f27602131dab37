/*
 * Lets a student pick exam courses from a list, shows running credit and cost totals, and submits
 * the selection to the server. The course list and the registration limits arrive through the
 * public static fields, which must be filled before the view is created because onCreateView reads
 * them at once. The submit menu item runs validateToProceed, which recomputes the totals and
 * checks them against the limits, then asks for confirmation and starts SubmitTask. The task posts
 * the selected course codes in the background and passes the parsed reply to
 * updateRegCoursesResponse, whose success dialog leads on to logout through the host activity.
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
import com.valroren.nouneduportal.adapters.RegExamListArrayAdapter;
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

public class RegisterExamsFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{

/**
 * These views are static so the static updateRegisterationInfo can write to them, and each
 * onCreateView replaces them with the views of the newest layout.
 */
static TextView current_credit;
static TextView selected_credit;
static TextView selected_amount;
static TextView remaining_credit;
static TextView ewallet_balance;

public static ArrayList<CourseInfo> allCourse;
public static RegistrationLimit registrationLimit;

/**
 * Totals from the last updateRegisterationInfo run, holding selected credit units and summed cost;
 * validateToProceed reads sub_total right after refreshing it.
 */
static int sub_total=0;
static int amount=0;


SubmitTask submitTask;

RecyclerView myrecyclerview;
SwipeRefreshLayout swipe_container;
private RecyclerView.LayoutManager mLayoutManager;

AlertDialog alertDialog;
String title;
String message;
static RegExamListArrayAdapter adapter;

public RegisterExamsFragment()  {

}

/**
 * Recomputes both totals from zero over the adapter's list, counting only rows marked selected,
 * then shows them. Example: selected units 2 and 3 with course_material "1500" and "2000" give
 * sub_total 5 and amount 3500, and with maxmimum_credits 24 and current_credits 10 the remaining
 * credit shown is 24 - (10 + 5) = 9.
 */
public static void updateRegisterationInfo()  {

	sub_total=0;
	amount=0;
	ArrayList<CourseInfo> courses=adapter.getArrayList();
	for(int i=0;i<courses.size();i++){
		if(courses.get(i).selected){
			
			sub_total+=courses.get(i).course_unit;
			// Each row is cast to Course and its course_material string is read as the integer
			// cost, so a value that is not a whole number throws NumberFormatException here.
			amount+=Integer.parseInt(((Course) courses.get(i)).course_material);
		}
	}
	
	selected_credit.setText(String.valueOf(sub_total));
	selected_amount.setText("=N="+SharedMethods.numberString(amount)+".00");
	// This can show a negative number when the selection passes the maximum; only
	// validateToProceed blocks such a submission.
	remaining_credit.setText(String.valueOf(registrationLimit.maxmimum_credits-(registrationLimit.current_credits+sub_total)));

}

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	// Inflate the menu; this adds items to the action bar if it is present.
	inflater.inflate(R.menu.main_menu, menu);
	super.onCreateOptionsMenu(menu, inflater);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	int id = item.getItemId();
	
	switch(id){

	case R.id.action_submit:
		
		validateToProceed();
		break;
		
	
	}

	// The superclass result is returned even after the submit item has been handled.
	return super.onOptionsItemSelected(item);
}

/**
 * Checks run in order, and the first failure shows its message with no follow-up action. Example
 * with min_credits 15, maxmimum_credits 24 and current_credits 10: selecting 3 units gives 13 and
 * fails the minimum, 16 units gives 26 and fails the maximum, and 8 units gives 18 and goes on to
 * confirmation.
 */
void validateToProceed(){
	title="Validation Message";
	
	updateRegisterationInfo();
	
	if(sub_total==0){
		message="At least one course must be selected for registeration.";
		setSingleMessage(false);
	}
	else if((sub_total+registrationLimit.current_credits)<registrationLimit.min_credits){
	    message="The sum of Selected Credits and Current Credits Must be greater than or equal to "+registrationLimit.min_credits;
		setSingleMessage(false);
	}
	else if((sub_total+registrationLimit.current_credits)>registrationLimit.maxmimum_credits){
	    message="The sum of Selected Credits and Current Credits Must be less than or equal to "+registrationLimit.maxmimum_credits;
		setSingleMessage(false);
	}
	else{
		
		confirmSubmit();
	}
}


/**
 * Only the Yes button starts a new SubmitTask; No just closes the dialog and leaves the selection
 * as it is.
 */
void confirmSubmit(){
	 new AlertDialog.Builder(getActivity())
	 .setIcon(android.R.drawable.ic_dialog_alert)
	 .setTitle(getString(R.string.app_name))
	 .setMessage("Are you ready to submit your course form?")
	 .setPositiveButton("Yes", new DialogInterface.OnClickListener()
	 {
	     @Override
	     public void onClick(DialogInterface dialog, int which)
	     {
	     
	    	 	new SubmitTask().execute();
	     }

	 })
	 .setNegativeButton("No",  new DialogInterface.OnClickListener()
	 {

	     @Override
	     public void onClick(DialogInterface dialog, int which)
	     {
	    
	     }
	 }).show();
	}

/**
 * Called only after a successful submission. It sets the activity's static logoutAfter flag before
 * calling logout, and the cast requires the host activity to be a HomePageActivity.
 */
void refreshRegisteredCourse()  {

	HomePageActivity.logoutAfter=true;
	((HomePageActivity)getActivity()).logout();
}


@Override
public void onCreate(Bundle savedInstanceState) {
// Without this, onCreateOptionsMenu is not called and the submit item never appears.
setHasOptionsMenu(true);
super.onCreate(savedInstanceState);

}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	
	View rootView = inflater.inflate(R.layout.register_course_layout, container, false);
	
	current_credit=(TextView)rootView.findViewById(R.id.current_credit);
	selected_credit=(TextView)rootView.findViewById(R.id.selected_credit);
	selected_amount=(TextView)rootView.findViewById(R.id.selected_amount);
	remaining_credit=(TextView)rootView.findViewById(R.id.remaining_credit);	
	ewallet_balance=(TextView)rootView.findViewById(R.id.ewallet_balance);	
	
	// These are starting values; updateRegisterationInfo at the end of this method overwrites the
	// remaining credit using the same formula with the selection included.
	current_credit.setText(String.valueOf(registrationLimit.current_credits));
	remaining_credit.setText(String.valueOf(registrationLimit.maxmimum_credits-registrationLimit.current_credits));
	
	StudentProfile studentProfile=EduPortalDataHandler.getInstance(getActivity()).getStudentProfile();
	ewallet_balance.setText(studentProfile.ewallet_balance);
	swipe_container=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
    swipe_container.setOnRefreshListener(this);
    
    myrecyclerview=(RecyclerView)rootView.findViewById(R.id.myrecyclerview);
	
	mLayoutManager = new LinearLayoutManager(getActivity());
	myrecyclerview.setLayoutManager(mLayoutManager);

	// The adapter is built from the shared allCourse list, and selection state is read back
	// through adapter.getArrayList() by updateRegisterationInfo and SubmitTask.
	adapter=new RegExamListArrayAdapter(allCourse);
	myrecyclerview.setAdapter(adapter);

	myrecyclerview.addOnItemTouchListener(
			
	new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
			
		@Override
		public void onItemClick(View view, int position) {
	
		}
	}));
	
	updateRegisterationInfo();
	
	return rootView;
}


@Override
public void onAttach(Activity activity)  {
	super.onAttach(activity);
}

@Override
public void onDetach() {
	super.onDetach();
}

@Override
public void onRefresh() {
	
	// Pulling down only stops the spinner; the list is not reloaded.
	swipe_container.setRefreshing(false);
}


/**
 * A null registration means the request or the parsing failed. Otherwise the server status becomes
 * the dialog title, and only a status equal to SUCCESS, ignoring case, replaces the message and
 * makes OK go on to logout.
 */
void updateRegCoursesResponse(CourseRegistration courseRegistration)  {

	if (courseRegistration == null) {
		Log.w(getClass().getName(), "Posts is null");
		title="network error";
		message="No network or server currently unavailable, please try again later.";
		setSingleMessage(false);
		

	} else {
		
		title=courseRegistration.login_response.respone_status;
		message=courseRegistration.login_response.response_message;

		if (courseRegistration.login_response.respone_status.equalsIgnoreCase("SUCCESS")){
			message="Exam Registeration Successfull";
			setSingleMessage(true);
		}
		else{
			setSingleMessage(false);
		}

	}

	
}

/**
 * Shows whatever the title and message fields hold, so callers assign them first; with submitAfter
 * true, pressing OK calls refreshRegisteredCourse.
 */
void setSingleMessage(final boolean submitAfter){

	alertDialog = new AlertDialog.Builder(getActivity()).create();
	alertDialog.setTitle(title);
	alertDialog.setMessage(message);
	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			if(submitAfter){

				refreshRegisteredCourse();
			}

		}});
	alertDialog.setIcon(R.mipmap.ic_launcher);
	alertDialog.show();
}

/**
 * Sends the selected course codes on a background thread while a spinner that cannot be cancelled
 * covers the screen. The parsed reply is kept in courseRegistration for onPostExecute, which runs
 * on the main thread.
 */
private class SubmitTask extends AsyncTask<Void, Void, Void> {

	 ProgressDialog progressDialog ;  
	 public boolean closed = false;
	 CourseRegistration courseRegistration;

	 boolean successfull=false;

	@Override
    protected void onPreExecute() {
		 progressDialog=new ProgressDialog(getActivity());  
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
	        progressDialog.setMessage("Submitting exam courses...");  
	        progressDialog.setCancelable(false);  
	        progressDialog.setMax(100);  
	        progressDialog.show();  
    }
	
    @Override
    protected Void doInBackground(Void... params) {
	
    	try{
    		
    
    		// Builds a comma-separated list of selected course codes, adding a comma only once a
    		// code is already present, giving for example "MTH101,GST102".
    		String course_data="";
    		ArrayList<CourseInfo> courses=adapter.getArrayList();
    		for(int i=0;i<courses.size();i++){
    			if(courses.get(i).selected){
    				
    				if(course_data.length()>0)
					course_data+=",";
    				
    				course_data+=((Course) courses.get(i)).course_code;
    			}
    		}

    		StudentProfile studentProfile=EduPortalDataHandler.getInstance(getActivity()).getStudentProfile();
    		String request_type="register_exams";

    		// The stored token is sent as the stu_password parameter along with the matric number.
    		String query="request_type="+request_type+"&matric_no="+URLEncoder.encode(studentProfile.matric_no, "UTF-8")+"&stu_password="+URLEncoder.encode(studentProfile.token, "UTF-8")+"&selected_courses="+URLEncoder.encode(course_data, "UTF-8");
    		
    		// Every value is encoded, so "MTH 101" is sent as "MTH+101" and no space is left here.
    		query=query.replace(" ", "%20");
    		
    		GetCourseRegistrationOperation getCoursesOperation = new GetCourseRegistrationOperation(null,query);
			byte[] response = HttpClient.sendRequest(getCoursesOperation);
			courseRegistration = getCoursesOperation.parseResponse(response);
			   
		} 
    	catch (Exception e) {
			// On any failure courseRegistration stays null, so updateRegCoursesResponse replaces
			// this title and message with its network-error text.
			title="ERROR";
			message=e.getMessage();
		}
    	return null;
    }

    @Override
    protected void onPostExecute(Void result) {
       // The spinner is dismissed first so it does not sit over the result dialog.
       progressDialog.dismiss();
       updateRegCoursesResponse(courseRegistration);
    }
}
}

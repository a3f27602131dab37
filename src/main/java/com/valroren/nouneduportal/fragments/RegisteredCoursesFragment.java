/*
 * Shows the student's registered courses, read from local storage, grouped by course status with a
 * header row before each group. populateCourses numbers the courses within each group, keeps a
 * running unit total on each header, and hands the result to a new adapter. Pulling to refresh
 * only stops the spinner.
 */
package com.valroren.nouneduportal.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.adapters.CourseListArrayAdapter;
import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.handlers.RecyclerItemClickListener;
import com.valroren.nouneduportal.model.CourseInfo;

import java.util.ArrayList;

public class RegisteredCoursesFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{

private RecyclerView.LayoutManager mLayoutManager;
private CourseListArrayAdapter mAdapter;

RecyclerView myrecyclerview;
SwipeRefreshLayout swipe_container;

public RegisteredCoursesFragment() {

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
	
	populateCourses();

	myrecyclerview.addOnItemTouchListener(
			
	new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
			
		@Override
		public void onItemClick(View view, int position) {
	
		}
	}));
	
	
	return rootView;
}

/**
 * Groups are runs of equal status in stored order, so a status that appears again after a
 * different one gets a second header. Trace for A(X,3), B(X,2), C(Y,4): A gets 1 and header X(3)
 * goes in front, giving [HX, A, B, C]; at i=2 B gets 2 and HX becomes 5; at i=3 C differs, gets 1,
 * and header Y(4) is inserted at index 3, giving [HX, A, B, HY, C].
 */
void populateCourses(){
	
	EduPortalDataHandler.getInstance(getActivity()).getStudentProfile();
	ArrayList<CourseInfo> loaded_courses=EduPortalDataHandler.getInstance(getActivity()).getAllCourses("registered");
	
	if(loaded_courses.size()>0){
		
		// Number the courses and insert a header row, carrying the unit total, before each status group
		int course_count=1;
		loaded_courses.get(0).number=String.valueOf(course_count);
		course_count+=1;
		CourseInfo info=new CourseInfo(loaded_courses.get(0).course_status,loaded_courses.get(0).course_unit);
		loaded_courses.add(0, info);
		
		// Starting at 2 skips the first header and the first course, which were handled above.
		for (int i=2;i<loaded_courses.size();i++) {
			
			if(!loaded_courses.get(i).course_status.equalsIgnoreCase(info.course_status)){
				
				course_count=1;
				loaded_courses.get(i).number=String.valueOf(course_count);
				course_count++;
				info=new CourseInfo(loaded_courses.get(i).course_status,loaded_courses.get(i).course_unit);
				// Moving i forward before inserting at i-1 leaves i on the course just numbered,
				// so the loop's own increment goes to the next course and the new header is never
				// visited.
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
	
	
	
	
	mAdapter=new CourseListArrayAdapter(loaded_courses);
	myrecyclerview.setAdapter(mAdapter);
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

}

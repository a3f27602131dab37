/*
 * Parses a registered-courses reply: login_response first, then, on "SUCCESS" in any case, the
 * "courses" array, keeping one Course per course_code and course_status pair; for other statuses,
 * courses stays null.
 */
package com.valroren.nouneduportal.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisteredCourses {

	public ArrayList<CourseInfo> courses;
	public JSonResponse login_response;

	public RegisteredCourses(JSONObject object) throws Exception {
		login_response = new JSonResponse(object.getJSONObject("login_response"));
		if (login_response.respone_status.equalsIgnoreCase("SUCCESS")) {
			courses = new ArrayList<>();
			JSONArray jCourses = object.getJSONArray("courses");
			for (int i = 0; i < jCourses.length(); i++) {
				JSONObject jObject = jCourses.getJSONObject(i);
				Course course = new Course(jObject);
				if (!courses.contains(course))
					courses.add(course);
			}
		}
	}
}

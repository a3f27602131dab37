/*
 * Parses a results reply: login_response first, then, on "SUCCESS", an optional cgpa (left null
 * when absent) and the "results" array as Course objects, with repeats dropped through
 * Course.equals.
 */
package com.valroren.nouneduportal.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseResults {
	public String cgpa;
	public ArrayList<CourseInfo> courses;
	public JSonResponse login_response;

	public CourseResults(JSONObject object) throws Exception {
		login_response = new JSonResponse(object.getJSONObject("login_response"));
		if (login_response.respone_status.equalsIgnoreCase("SUCCESS")) {
			if (object.has("cgpa"))
				cgpa = object.getString("cgpa");
			courses = new ArrayList<>();
			JSONArray jCourses = object.getJSONArray("results");
			for (int i = 0; i < jCourses.length(); i++) {
				JSONObject jObject = jCourses.getJSONObject(i);
				Course course = new Course(jObject);
				if (!courses.contains(course))
					courses.add(course);
			}
		}

	}
}

/*
 * Pairs a course code with a course title, built directly or read from the course_code and
 * course_title keys of a JSON object.
 */
package com.valroren.nouneduportal.model;

import org.json.JSONObject;

public class TMACourse {

	public String course_code;
	public String course_title;
	
	public TMACourse(String course_code, String course_title) {
		super();
		this.course_code = course_code;
		this.course_title = course_title;
	}
	
	public TMACourse(JSONObject json) throws Exception {
		this.course_code = json.getString("course_code");
		this.course_title = json.getString("course_title");
	}

}

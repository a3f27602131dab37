/*
 * Extends a course with a value, id, type and serial number, read from one element of a courses
 * array.
 */
package com.valroren.nouneduportal.model;

import org.json.JSONObject;

public class TMAEntry extends TMACourse {
	
	public String value;
	public String id;
	public String type;
	public int srn;
	

	public TMAEntry(String course_code, String course_title, String value, String id, String type, int srn) {
		super(course_code, course_title);
		this.value = value;
		this.id = id;
		this.type = type;
		this.srn = srn; 
	}

	public TMAEntry(JSONObject json) throws Exception {
		super(json.getString("course_code"), json.getString("course_title"));
		this.course_code = json.getString("course_code");
		this.course_title = json.getString("course_title");
		// The id takes the course_type key, and srn parses course_id as an int, throwing
		// NumberFormatException if it isn't numeric; type is not set here.
		this.id = json.getString("course_type");
		this.srn = Integer.parseInt(json.getString("course_id"));
		// When course_material holds the text null, value falls back to course_status.
		this.value = json.getString("course_material");
		if(this.value==null || this.value.equalsIgnoreCase("null"))
			this.value = json.getString("course_status");
	}
}

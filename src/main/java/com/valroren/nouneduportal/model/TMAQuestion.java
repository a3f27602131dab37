/*
 * Holds one multiple-choice question with four option texts, a diagram link and a chosen-answer
 * slot.
 */
package com.valroren.nouneduportal.model;

import org.json.JSONObject;

public class TMAQuestion extends TMACourse {
	public String diagram_url;
	public String option_a;
	public String option_b;
	public String option_c;
	public String option_d;
	public int question_no;
	/**
	 * Starts at -1 and neither constructor changes it, so any other value was set after
	 * construction.
	 */
	public int answer=-1;
	
	public TMAQuestion(String course_code, String course_title, String diagram_url, String option_a, String option_b,
			String option_c, String option_d, int question_no) {
		super(course_code, course_title);
		this.diagram_url = diagram_url;
		this.option_a = option_a;
		this.option_b = option_b;
		this.option_c = option_c;
		this.option_d = option_d;
		this.question_no = question_no;
	}

	public TMAQuestion(JSONObject json) throws Exception {
		// The question text is stored in the inherited course_title field; question_no is parsed
		// as an int and throws NumberFormatException if not numeric.
		super(json.getString("course_code"), json.getString("question"));
		this.diagram_url = json.getString("diagram_url");
		this.option_a = json.getString("option_a");
		this.option_b = json.getString("option_b");
		this.option_c = json.getString("option_c");
		this.option_d = json.getString("option_d");
		this.question_no = Integer.parseInt(json.getString("question_no"));
	}
}

/*
 * Holds one course as the portal returns it, adding code, title, type, registration date, grade
 * and material to the shared CourseInfo fields. The JSON constructor requires course_code,
 * course_id, course_material, course_title, course_unit, adds_unit and is_compulsory, and puts
 * placeholder text in place of missing or "null" optional values. equals and hashCode let the
 * course lists in this package drop repeats through ArrayList.contains.
 */
package com.valroren.nouneduportal.model;

import org.json.JSONObject;

public class Course extends CourseInfo {
	public String course_code;
	public String course_title;
	public String course_type;
	public String reg_date;
	public String grade_letter;
	public String course_material;

	public Course(int course_id, String course_code, int course_unit, String course_title, String course_type, String course_status, String grade_letter, String course_material, String reg_date) {
		super(course_status, course_unit);
		this.course_id = course_id;
		this.course_code = course_code;
		this.course_title = course_title;
		this.course_type = course_type;
		this.grade_letter = grade_letter;
		this.course_material = course_material;
		this.reg_date = reg_date;
		this.updatePoints();
	}

	public Course(JSONObject object) throws Exception {
		super("", 0);
		if (object.has("grade_letter"))
			this.grade_letter = object.getString("grade_letter");
		else
			grade_letter = "?";
		// getString returns a JSON null as the text "null", so that text is checked too; for
		// example, "grade_letter": null, an empty value or a missing key all become "?".
		if (grade_letter == null || (grade_letter.equalsIgnoreCase("null") || grade_letter.length() == 0))
			grade_letter = "?";
		// These flags arrive as strings: "1" gives true, any other integer gives false, and a
		// non-numeric value throws.
		adds_unit = Integer.parseInt(object.getString("adds_unit")) == 1;
		course_code = object.getString("course_code");
		course_id = Integer.parseInt(object.getString("course_id"));
		course_material = object.getString("course_material");
		if (object.has("reg_date"))
			reg_date = object.getString("reg_date");
		// Unlike the other optional fields, an empty course_material is kept as it is; only "null"
		// gets the placeholder.
		if (course_material == null || course_material.equalsIgnoreCase("null"))
			course_material = "?????";
		if (reg_date == null || reg_date.equalsIgnoreCase("null") || reg_date.length() == 0)
			reg_date = "????-??-??";
		// course_status takes part in equals, so two copies of one code that both lack a status
		// both become "Unavailable" and compare equal.
		if (object.has("course_status")) {
			course_status = object.getString("course_status");
			if (course_status.equalsIgnoreCase("null"))
				course_status = "Unavailable";
		} else
			course_status = "Unavailable";
		course_title = object.getString("course_title");
		if (object.has("course_type")) {
			course_type = object.getString("course_type");
			if (course_type.equalsIgnoreCase("null"))
				course_type = "Unavailable";
		} else
			course_type = "Unavailable";
		course_unit = Integer.parseInt(object.getString("course_unit"));
		is_compulsory = Integer.parseInt(object.getString("is_compulsory")) == 1;
		this.updatePoints();
	}

	void updatePoints() {
	}

	/**
	 * The same course in the same status (session), so a reply that lists it twice keeps it once.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof Course && course_code.equals(((Course) other).course_code)
				&& String.valueOf(course_status).equals(String.valueOf(((Course) other).course_status));
	}

	@Override
	public int hashCode() {
		// Uses only course_code, which agrees with equals because equal courses always share a
		// code.
		return course_code.hashCode();
	}

    public boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

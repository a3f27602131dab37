/*
 * Holds a student's account details, set either field by field or from a login reply object. The
 * JSON constructor always parses the nested login_response first. It fills the profile fields,
 * courses, news and levels only when that status equals SUCCESS, ignoring case. Otherwise those
 * fields stay null, so callers must check login_response before reading them. The JSON constructor
 * never sets photo, password, token or auto_login.
 */
package com.valroren.nouneduportal.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentProfile {
	public String surname;
	public String other_names;
	public String matric_no;
	public String faculty_id;
	public String faculty;
	public String department;
	public String department_id;
	public String course_of_study;
	public String level;
	public String mode_of_study;
	public String email;
	public String course_id;
	public String session;
	public String ewallet_balance;
	public String photo_url;
	public String password;
	public String token;
	public boolean auto_login;
	
	public Bitmap photo;
	public JSonResponse login_response;
	public ArrayList<String> levels;
	public ArrayList<CourseInfo> courses;
	public ArrayList<NewsItem> news;
	
	/**
	 * Copies each argument into its field as given; the list fields, photo and login_response stay
	 * null.
	 */
	public StudentProfile(String surname, String other_names, String matric_no,
			String faculty, String department, String course_of_study,
			String level, String mode_of_study, String email, String course_id,
			String session, String photo_url, String password, boolean auto_login, 
			String faculty_id, String department_id, String ewallet_balance, String token) {
		super();
		this.surname = surname;
		this.other_names = other_names;
		this.matric_no = matric_no;
		this.faculty = faculty;
		this.department = department;
		this.course_of_study = course_of_study;
		this.level = level;
		this.mode_of_study = mode_of_study;
		this.email = email;
		this.course_id = course_id;
		this.session = session;
		this.photo_url = photo_url;
		this.password = password;
		this.auto_login = auto_login;
		this.faculty_id=faculty_id;
		this.department_id=department_id;
		this.ewallet_balance=ewallet_balance;
		this.token=token;
	}
	
	/**
	 * A missing required key or a value of the wrong type makes the org.json getters throw, and
	 * the exception leaves the constructor.
	 */
	public StudentProfile(JSONObject json) throws Exception {
		super();
		this.login_response=new JSonResponse(json.getJSONObject("login_response"));
		
		if(this.login_response.respone_status.equalsIgnoreCase("SUCCESS")){
			this.surname = json.getString("surname");
			this.other_names = json.getString("other_names");
			this.matric_no = json.getString("matric_no");
			this.faculty = json.getString("faculty");
			this.ewallet_balance = json.getString("ewallet_balance");
			// The department field is read from the study_center key, not from a department key.
			this.department = json.getString("study_center");
			this.course_of_study = json.getString("course_of_study");
			this.level = json.getString("level");
			this.mode_of_study = json.getString("mode_of_study");
			this.email = json.getString("email");
			this.course_id = json.getString("course_id");
			this.session = json.getString("session");
			this.photo_url = json.getString("photo_url");
			// A missing department_id falls back to the fixed value "37", while a missing
			// faculty_id below leaves faculty_id null.
			if(json.has("department_id"))
				this.department_id = json.getString("department_id");
			else
				this.department_id = "37";
			if(json.has("faculty_id"))
				this.faculty_id=json.getString("faculty_id");
			
			this.courses=new ArrayList<CourseInfo>();
			// Each course object is parsed by the Course constructor and stored under the
			// CourseInfo element type; an empty array gives an empty list, not null.
			JSONArray postArray = json.getJSONArray("courses");
			for (int i = 0; i < postArray.length(); i++) {
				CourseInfo r=new Course(postArray.getJSONObject(i));
				this.courses.add(r);
			}
			this.news=new ArrayList<NewsItem>();
			postArray = json.getJSONArray("news");
			for (int i = 0; i < postArray.length(); i++) {
				this.news.add(new NewsItem(postArray.getJSONObject(i)));
			}
			this.levels=new ArrayList<String>();
			postArray = json.getJSONArray("levels");
			for (int i = 0; i < postArray.length(); i++) {
				this.levels.add(postArray.getString(i));
			}
			
		}
	}

}

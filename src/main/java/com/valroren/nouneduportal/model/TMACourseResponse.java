/*
 * Parses a reply holding a login_response and a courses array into TMACourse items in array order.
 * The list is created only when the status equals SUCCESS, ignoring case, so on any other status
 * tmaCourses stays null.
 */
package com.valroren.nouneduportal.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TMACourseResponse {
	public JSonResponse login_response;
	public ArrayList<TMACourse> tmaCourses;
	
	public TMACourseResponse(JSONObject json) throws Exception {
		this.login_response=new JSonResponse(json.getJSONObject("login_response"));
		
		if(this.login_response.respone_status.equalsIgnoreCase("SUCCESS")){
			this.tmaCourses=new ArrayList<TMACourse>();
			JSONArray postArray = json.getJSONArray("courses");
			for (int i = 0; i < postArray.length(); i++) {
				TMACourse r=new TMACourse(postArray.getJSONObject(i));
				this.tmaCourses.add(r);
			}
			
		}
	}
}

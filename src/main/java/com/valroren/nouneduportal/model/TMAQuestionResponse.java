/*
 * Parses a reply holding a login_response and a questions array into TMAQuestion items in array
 * order. The list is created only when the status equals SUCCESS, ignoring case, and stays null
 * otherwise.
 */
package com.valroren.nouneduportal.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TMAQuestionResponse {
	public JSonResponse login_response;
	public ArrayList<TMAQuestion> tmaQuestion;
	
	
	public TMAQuestionResponse(JSONObject json) throws Exception {
		this.login_response=new JSonResponse(json.getJSONObject("login_response"));
		
		if(this.login_response.respone_status.equalsIgnoreCase("SUCCESS")){
			this.tmaQuestion=new ArrayList<TMAQuestion>();
			JSONArray postArray = json.getJSONArray("questions");
			for (int i = 0; i < postArray.length(); i++) {
				TMAQuestion r=new TMAQuestion(postArray.getJSONObject(i));
				this.tmaQuestion.add(r);
			}
			
		}
	}
}

/*
 * Parses a reply holding a login_response and a courses array into TMAEntry items. It creates
 * tmaEntries only when the status equals SUCCESS, ignoring case; otherwise the list stays null.
 */
package com.valroren.nouneduportal.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TMAEntryResponse {
	public JSonResponse login_response;
	public ArrayList<TMAEntry> tmaEntries;
	
	
	public TMAEntryResponse(JSONObject json) throws Exception {
		this.login_response=new JSonResponse(json.getJSONObject("login_response"));
		
		if(this.login_response.respone_status.equalsIgnoreCase("SUCCESS")){
			this.tmaEntries=new ArrayList<TMAEntry>();
			JSONArray postArray = json.getJSONArray("courses");
			for (int i = 0; i < postArray.length(); i++) {
				TMAEntry r=new TMAEntry(postArray.getJSONObject(i));
				this.tmaEntries.add(r);
			}
			
		}
	}
}

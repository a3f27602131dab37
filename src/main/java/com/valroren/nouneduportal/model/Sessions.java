/*
 * Reads the list of session names from a reply, but only when login_response reports "SUCCESS";
 * otherwise sessions stays null.
 */
package com.valroren.nouneduportal.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sessions {

    public ArrayList<String> sessions;
    public JSonResponse login_response;

    public Sessions(JSONObject object) throws Exception {
        login_response = new JSonResponse(object.getJSONObject("login_response"));
        if (login_response.respone_status.equalsIgnoreCase("SUCCESS")) {
            sessions = new ArrayList<>();
            JSONArray jCourses = object.getJSONArray("sessions");
            for (int i = 0; i < jCourses.length(); i++) {
                // getString turns a numeric element into its text, so the list holds strings even
                // when the reply sends numbers.
                sessions.add(jCourses.getString(i));
            }
        }
    }
}

/*
 * Reads the status block that every portal reply carries; all five keys are required, and a
 * missing one makes getString throw, which fails the constructor of the enclosing reply.
 */
package com.valroren.nouneduportal.model;

import org.json.JSONObject;

public class JSonResponse {
    public String respone_status;
	public String response_message;
	public String action_type;
	public String action_value;
	public String token;

	public JSonResponse(JSONObject object) throws Exception {
		respone_status = object.getString("respone_status");
		response_message = object.getString("response_message");
		action_type = object.getString("action_type");
		action_value = object.getString("action_value");
		token = object.getString("token");
	}
}

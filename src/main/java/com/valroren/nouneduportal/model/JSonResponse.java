package com.valroren.nouneduportal.model;

import org.json.JSONObject;

public class JSonResponse {
    public String respone_status;
	public String response_message;
	public String action_type;
	public String action_value;
	public String token;

	/**
	 * All five keys are required. A missing one makes getString throw, which fails parsing of the
	 * whole enclosing response.
	 */
	public JSonResponse(JSONObject object) throws Exception {
		JSONObject obj = object;
		respone_status = obj.getString("respone_status");
		response_message = obj.getString("response_message");
		action_type = obj.getString("action_type");
		action_value = obj.getString("action_value");
		token = obj.getString("token");
	}
}

/*
 * Parses a payment-history reply: after login_response reports "SUCCESS", every credit entry and
 * then every debit entry is appended to one list, in the reply's order.
 */
package com.valroren.nouneduportal.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionPayments {

	public ArrayList<PaymentInfo> payments;
	public JSonResponse login_response;

	public SessionPayments(JSONObject object) throws Exception {
		login_response = new JSonResponse(object.getJSONObject("login_response"));
		if (login_response.respone_status.equalsIgnoreCase("SUCCESS")) {
			payments = new ArrayList<>();
			JSONArray jCourses = object.getJSONArray("credit");
			for (int i = 0; i < jCourses.length(); i++) {
				JSONObject jObject = jCourses.getJSONObject(i);
				PaymentDetails details = new PaymentDetails(jObject);
				payments.add(details);
			}
			// Debits follow the credits with no marker of which list they came from, and no entry
			// is dropped as a repeat.
			jCourses = object.getJSONArray("debit");
			for (int i = 0; i < jCourses.length(); i++) {
				JSONObject jObject = jCourses.getJSONObject(i);
				PaymentDetails details = new PaymentDetails(jObject);
				payments.add(details);
			}
		}
	}
}

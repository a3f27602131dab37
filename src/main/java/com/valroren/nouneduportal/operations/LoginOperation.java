/*
 * Sends a login query and passes the listener a StudentProfile parsed from the reply, or null when
 * the body is empty or not valid JSON. The parameters travel in the URL, since getRequestBody
 * sends no body.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class LoginOperation extends HttpOperation {

	private final LoginResponsesListener loginResponsesListener;

	@Override
	public String getUrl() {
		// postQuery is added after "?" unchanged, so the caller must encode it.
		return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
	}

	public LoginOperation(LoginResponsesListener loginResponsesListener, String param) {
		this.loginResponsesListener = loginResponsesListener;
		this.postQuery = param;
	}

	public interface LoginResponsesListener {
		public void getLoginResponsesReceived(StudentProfile loginResponse);
	}

	@Override
	public void responseReceived(byte[] responseBody) {
		// The listener is called for every response, and null means the profile could not be
		// built.
		loginResponsesListener.getLoginResponsesReceived(parseResponse(responseBody));
	}


	public StudentProfile parseResponse(byte[] responseBody) {
		StudentProfile loginResponse = null;
		if (responseBody == null || responseBody.length == 0) {
			// finished is set only when no bytes arrived.
			finished = true;
		} else {
			try {
				String response = Html.fromHtml(new String(responseBody).trim()).toString();
				// Entity decoding happens before parsing, and the whole reply object becomes the
				// StudentProfile.
				loginResponse = new StudentProfile(new JSONObject(response));
			} catch (Exception e) {
				// On error the stack trace is printed and null is returned.
				e.printStackTrace();
			}

		}
		return loginResponse;
	}

	@Override
	public String getRequestBody() {
		return null;
	}

}

/*
 * Sends a request built from the caller's query and reports the JSonResponse parsed from the reply
 * through a ChangePasswordResponsesListener. The whole reply object is passed to JSonResponse, so
 * any reply that is one JSON object can be read this way.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.JSonResponse;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class JsonResponseOperation extends HttpOperation {

	/**
	 * Receives every parse result, including null.
	 */
	private final ChangePasswordResponsesListener changePasswordResponsesListener;

	@Override
	public String getUrl() {
		// The caller's query goes after "?" verbatim, with PLATFORM_STRING following it directly.
		return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
	}

	public JsonResponseOperation(ChangePasswordResponsesListener changePasswordResponsesListener, String param) {
		this.changePasswordResponsesListener = changePasswordResponsesListener;
		this.postQuery = param;
	}

	public interface ChangePasswordResponsesListener {
		public void getChangePasswordResponsesReceived(JSonResponse changePasswordResponse);
	}

	@Override
	public void responseReceived(byte[] responseBody) {
		// Parsing and notification happen together, so nothing is stored on the instance for later
		// reads.
		changePasswordResponsesListener.getChangePasswordResponsesReceived(parseResponse(responseBody));
	}


	public JSonResponse parseResponse(byte[] responseBody) {
		JSonResponse changePasswordResponse = null;
		if (responseBody == null || responseBody.length == 0) {
			// A missing or empty body sets finished and leaves the result null.
			finished = true;
		} else {
			try {
				String response = Html.fromHtml(new String(responseBody).trim()).toString();
				// The text after trimming and entity decoding must be a single JSON object.
				changePasswordResponse = new JSonResponse(new JSONObject(response));
			} catch (Exception e) {
				// Any exception is printed, and null is returned.
				e.printStackTrace();
			}

		}
		return changePasswordResponse;
	}

	@Override
	public String getRequestBody() {
		return null;
	}

}

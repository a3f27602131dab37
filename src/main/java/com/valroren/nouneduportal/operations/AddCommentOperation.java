/*
 * Sends a request whose query string is the caller's parameter and passes the reply, parsed into a
 * JSonResponse, to the listener given at construction. getRequestBody sends no body, so the
 * parameters reach the server only through the address built by getUrl.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.JSonResponse;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class AddCommentOperation extends HttpOperation {

	private final AddCommentResponsesListener addCommentResponsesListener;

	@Override
	public String getUrl() {
		// Joins the portal base, "?", postQuery and PLATFORM_STRING, adding nothing between the
		// last two, so postQuery must already be URL-encoded.
		return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
	}

	public AddCommentOperation(AddCommentResponsesListener addCommentResponsesListener, String param) {
		this.addCommentResponsesListener = addCommentResponsesListener;
		this.postQuery = param;
	}

	public interface AddCommentResponsesListener {
		public void getAddCommentResponsesReceived(JSonResponse JSonResponse);
	}

	@Override
	public void responseReceived(byte[] responseBody) {
		// The listener is called even when parsing fails, and then receives null.
		addCommentResponsesListener.getAddCommentResponsesReceived(parseResponse(responseBody));
	}


	public JSonResponse parseResponse(byte[] responseBody) {
		JSonResponse jSonResponse = null;
		// A missing or zero-length body sets the inherited finished flag and returns null without
		// parsing.
		if (responseBody == null || responseBody.length == 0) {
			finished = true;
		} else {
			try {
				// fromHtml decodes entities such as &quot;, so an escaped reply still parses as
				// JSON; the bytes are read with the platform default charset.
				String response = Html.fromHtml(new String(responseBody).trim()).toString();
				jSonResponse = new JSonResponse(new JSONObject(response));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return jSonResponse;
	}

	@Override
	public String getRequestBody() {
		return null;
	}

}

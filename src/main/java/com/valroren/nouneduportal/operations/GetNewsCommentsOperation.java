/*
 * Fetches comments for a query built by the caller and passes the listener a list of Comment
 * objects taken from the reply's "comments" array. A null list means either an empty reply or a
 * failed parse, while an empty list means the reply held no comments.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.Comment;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNewsCommentsOperation extends HttpOperation {

	private final GetNewsCommentsListener getNewsCommentsListener;

	@Override
	public String getUrl() {
		return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
	}

	public GetNewsCommentsOperation(GetNewsCommentsListener getNewsCommentsListener, String param) {
		this.getNewsCommentsListener = getNewsCommentsListener;
		this.postQuery = param;
	}

	public interface GetNewsCommentsListener {
		public void getNewsCommentsReceived(ArrayList<Comment> comments);
	}

	@Override
	public void responseReceived(byte[] responseBody) {
		getNewsCommentsListener.getNewsCommentsReceived(parseResponse(responseBody));
	}


	public ArrayList<Comment> parseResponse(byte[] responseBody) {
		// Starting with an empty list means an empty "comments" array yields an empty list, not
		// null.
		ArrayList<Comment> comments = new ArrayList<Comment>();
		if (responseBody == null || responseBody.length == 0) {
			finished = true;
			// Callers must handle null apart from an empty list, because null means no usable
			// reply arrived.
			comments = null;
		} else {
			try {
				String response = Html.fromHtml(new String(responseBody).trim()).toString();
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("comments");
				// Adds one Comment per array element in server order, so a three-element array
				// gives a list of size three.
				for (int i = 0; i < jsonArray.length(); i++) {
					comments.add(new Comment(jsonArray.getJSONObject(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Dropping the list means a failure on, say, the second element returns null,
				// never a partial list holding one comment.
				comments = null;
			}

		}
		return comments;
	}

	@Override
	public String getRequestBody() {
		return null;
	}

}

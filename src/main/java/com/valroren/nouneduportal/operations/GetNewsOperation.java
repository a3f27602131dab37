/*
 * Retrieves news items with the caller's query string and passes the listener a list built from
 * the reply's "news" array. The list it hands over is never null, so an empty list can mean an
 * empty body, a parse failure or a reply with no news.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.NewsItem;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNewsOperation extends HttpOperation {

	private final GetNewsResponsesListener getNewsResponsesListener;

	@Override
	public String getUrl() {
		return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
	}

	public GetNewsOperation(GetNewsResponsesListener getNewsResponsesListener, String param) {
		this.getNewsResponsesListener = getNewsResponsesListener;
		this.postQuery = param;
	}

	public interface GetNewsResponsesListener {
		public void getNewsResponsesReceived(ArrayList<NewsItem> newsResponse);
	}

	@Override
	public void responseReceived(byte[] responseBody) {
		getNewsResponsesListener.getNewsResponsesReceived(parseResponse(responseBody));
	}


	public ArrayList<NewsItem> parseResponse(byte[] responseBody) {
		// The list is created before any check and returned on every path, so no caller ever
		// receives null.
		ArrayList<NewsItem> newsResponse = new ArrayList<NewsItem>();
		if (responseBody == null || responseBody.length == 0) {
			// finished is set only when the body is missing or empty, not when it is malformed.
			finished = true;
		} else {
			try {
				String response = Html.fromHtml(new String(responseBody).trim()).toString();
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("news");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Items are added as they parse, so an exception at the second element returns
					// a list that still holds the first.
					newsResponse.add(new NewsItem(jsonArray.getJSONObject(i)));
				}
			} catch (Exception e) {
				// The error is only logged, and anything already added is still returned.
				e.printStackTrace();
			}

		}
		return newsResponse;
	}

	@Override
	public String getRequestBody() {
		return null;
	}

}

/*
 * Requests a student's sessions for a query and passes the listener a Sessions object parsed from
 * the reply. An empty reply and an unparseable one both reach the listener as null, but only the
 * empty case sets the inherited finished flag.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.Sessions;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class GetStudentSessionsOperation extends HttpOperation {

    private final GetStudentSessionsResponsesListener getStudentSessionsResponsesListener;

    @Override
    public String getUrl() {
        // The query text is not escaped here, so it must arrive ready for use in a URL.
        return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
    }

    public GetStudentSessionsOperation(GetStudentSessionsResponsesListener getStudentSessionsResponsesListener, String param) {
        this.getStudentSessionsResponsesListener = getStudentSessionsResponsesListener;
        this.postQuery = param;
    }

    public interface GetStudentSessionsResponsesListener {
        public void getStudentSessionsResponsesReceived(Sessions sessionsResponse);
    }

    @Override
    public void responseReceived(byte[] responseBody) {
        // The listener is called even when parsing fails, and it then receives null.
        getStudentSessionsResponsesListener.getStudentSessionsResponsesReceived(parseResponse(responseBody));
    }


    public Sessions parseResponse(byte[] responseBody) {
        // Holds the Sessions result, which stays null unless parsing succeeds.
        Sessions loginResponse = null;
        if (responseBody == null || responseBody.length == 0) {
            // Marks the operation finished only when no bytes arrived.
            finished = true;
        } else {
            try {
                // HTML decoding runs before JSON parsing so that entity-escaped quotes do not
                // break JSONObject.
                String response = Html.fromHtml(new String(responseBody).trim()).toString();
                loginResponse = new Sessions(new JSONObject(response));
            } catch (Exception e) {
                // On error the method falls through and returns null.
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

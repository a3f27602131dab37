/*
 * Requests TMA questions for a query built by the caller and passes the listener a
 * TMAQuestionResponse parsed from the reply. No body is sent, the URL carries the parameters, and
 * parsing and notification both take place when responseReceived is called.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.TMAQuestionResponse;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class GetTMAQuestionsOperation extends HttpOperation {

    private final GetTMAQuestionsResponsesListener getTMAQuestionsResponsesListener;

    @Override
    public String getUrl() {
        // Example: a postQuery of "q=5" yields the base followed by "?q=5" and then
        // PLATFORM_STRING.
        return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
    }

    public GetTMAQuestionsOperation(GetTMAQuestionsResponsesListener getTMAQuestionsResponsesListener, String param) {
        this.getTMAQuestionsResponsesListener = getTMAQuestionsResponsesListener;
        // The query is kept in the inherited postQuery, so getUrl can rebuild the same address at
        // any time.
        this.postQuery = param;
    }

    public interface GetTMAQuestionsResponsesListener {
        public void getGetTMAQuestionsResponsesReceived(TMAQuestionResponse tmaQuestionResponse);
    }

    @Override
    public void responseReceived(byte[] responseBody) {
        // The listener gets the parse result directly, with null standing for any failure.
        getTMAQuestionsResponsesListener.getGetTMAQuestionsResponsesReceived(parseResponse(responseBody));
    }


    public TMAQuestionResponse parseResponse(byte[] responseBody) {
        TMAQuestionResponse tmaQuestions = null;
        if (responseBody == null || responseBody.length == 0) {
            // A zero-length body is handled like null: finished is set and nothing is parsed.
            finished = true;
        } else {
            try {
                String response = Html.fromHtml(new String(responseBody).trim()).toString();
                // Entities are decoded before parsing, so the whole decoded reply must form one
                // JSON object.
                tmaQuestions = new TMAQuestionResponse(new JSONObject(response));
            } catch (Exception e) {
                // The error is logged only, and null is returned.
                e.printStackTrace();
            }

        }
        return tmaQuestions;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

}

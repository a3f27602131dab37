/*
 * Loads TMA courses for the caller's query and passes the listener a TMACourseResponse parsed from
 * the reply. The URL is built from postQuery, no request body is sent, and the parsed result or
 * null goes straight to the callback.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.TMACourseResponse;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class GetTMACoursesOperation extends HttpOperation {

    private final GetTMACoursesResponsesListener getTMACoursesResponsesListener;

    @Override
    public String getUrl() {
        // postQuery goes after "?" unchanged and PLATFORM_STRING follows it directly, so the
        // caller supplies the encoding.
        return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
    }

    public GetTMACoursesOperation(GetTMACoursesResponsesListener getTMACoursesResponsesListener, String param) {
        this.getTMACoursesResponsesListener = getTMACoursesResponsesListener;
        this.postQuery = param;
    }

    public interface GetTMACoursesResponsesListener {
        public void getGetTMACoursesResponsesReceived(TMACourseResponse tmaCourseResponse);
    }

    @Override
    public void responseReceived(byte[] responseBody) {
        // The callback receives null whenever parsing produced nothing.
        getTMACoursesResponsesListener.getGetTMACoursesResponsesReceived(parseResponse(responseBody));
    }


    public TMACourseResponse parseResponse(byte[] responseBody) {
        TMACourseResponse tmaCourses = null;
        if (responseBody == null || responseBody.length == 0) {
            // An empty or missing body ends the operation without any parsing.
            finished = true;
        } else {
            try {
                String response = Html.fromHtml(new String(responseBody).trim()).toString();
                // The whole reply object, after trimming and entity decoding, becomes the
                // TMACourseResponse.
                tmaCourses = new TMACourseResponse(new JSONObject(response));
            } catch (Exception e) {
                // On failure only a stack trace is printed, and tmaCourses stays null.
                e.printStackTrace();
            }

        }
        return tmaCourses;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

}

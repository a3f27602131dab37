/*
 * Requests course registration data with a query string built by the caller and passes the reply,
 * parsed into a CourseRegistration, to the listener. Parsing runs inside responseReceived, so each
 * call there notifies the listener once, with either a parsed object or null.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.CourseRegistration;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class GetCourseRegistrationOperation extends HttpOperation {

    private final GetCourseRegistrationResponsesListener getCourseRegistrationResponsesListener;

    @Override
    public String getUrl() {
        // The parameter string goes in after "?" unchanged, so the caller must do any encoding.
        return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
    }

    public GetCourseRegistrationOperation(GetCourseRegistrationResponsesListener getCourseRegistrationResponsesListener, String param) {
        this.getCourseRegistrationResponsesListener = getCourseRegistrationResponsesListener;
        this.postQuery = param;
    }

    public interface GetCourseRegistrationResponsesListener {
        public void getGetCourseRegistrationResponsesReceived(CourseRegistration courseRegistrationResponse);
    }

    @Override
    public void responseReceived(byte[] responseBody) {
        getCourseRegistrationResponsesListener.getGetCourseRegistrationResponsesReceived(parseResponse(responseBody));
    }


    public CourseRegistration parseResponse(byte[] responseBody) {
        CourseRegistration courseRegistration = null;
        // A null body and an empty one are both treated as no data: finished is set and null is
        // returned.
        if (responseBody == null || responseBody.length == 0) {
            finished = true;
        } else {
            try {
                // Trimming strips surrounding whitespace, and fromHtml turns entities such as
                // &amp; back into characters before JSONObject parses the text.
                String response = Html.fromHtml(new String(responseBody).trim()).toString();
                courseRegistration = new CourseRegistration(new JSONObject(response));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return courseRegistration;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

}

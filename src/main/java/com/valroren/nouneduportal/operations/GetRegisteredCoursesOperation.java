/*
 * Queries registered courses for parameters the caller encodes and passes the listener a
 * RegisteredCourses built from the whole JSON reply. getUrl carries all the data, getRequestBody
 * sends none, and responseReceived parses the reply and then notifies the listener.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.RegisteredCourses;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class GetRegisteredCoursesOperation extends HttpOperation {

    private final GetRegisteredCoursesResponsesListener getRegisteredCoursesResponsesListener;

    @Override
    public String getUrl() {
        // With a postQuery of "a=1&b=2", the address is the base plus "?a=1&b=2" followed directly
        // by PLATFORM_STRING.
        return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
    }

    public GetRegisteredCoursesOperation(GetRegisteredCoursesResponsesListener getRegisteredCoursesResponsesListener, String param) {
        this.getRegisteredCoursesResponsesListener = getRegisteredCoursesResponsesListener;
        this.postQuery = param;
    }

    public interface GetRegisteredCoursesResponsesListener {
        public void getGetRegisteredCoursesResponsesReceived(RegisteredCourses registered);
    }

    @Override
    public void responseReceived(byte[] responseBody) {
        // The parsed value goes straight to the listener, even when it is null, and there is no
        // separate error callback.
        getRegisteredCoursesResponsesListener.getGetRegisteredCoursesResponsesReceived(parseResponse(responseBody));
    }


    public RegisteredCourses parseResponse(byte[] responseBody) {
        RegisteredCourses registeredCourses = null;
        // Only a missing or zero-length body sets finished, and the result stays null.
        if (responseBody == null || responseBody.length == 0) {
            finished = true;
        } else {
            try {
                String response = Html.fromHtml(new String(responseBody).trim()).toString();
                // The whole top-level object is passed to RegisteredCourses, not a nested array.
                registeredCourses = new RegisteredCourses(new JSONObject(response));
            } catch (Exception e) {
                // On failure null is returned and finished is not changed.
                e.printStackTrace();
            }

        }
        return registeredCourses;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

}

/*
 * Fetches a student's course results for the given query and passes them to the listener as a
 * CourseResults parsed from the JSON reply. The constructor only records the listener and the
 * query, and both the parsing and the callback take place inside responseReceived.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.CourseResults;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class GetStudentResultsOperation extends HttpOperation {

    /**
     * The only target for results, called once for each call of responseReceived.
     */
    private final GetStudentResultsResponsesListener getStudentResultsResponsesListener;

    @Override
    public String getUrl() {
        // The query string is appended after "?" verbatim, followed by PLATFORM_STRING, so it must
        // already be encoded.
        return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
    }

    public GetStudentResultsOperation(GetStudentResultsResponsesListener getStudentResultsResponsesListener, String param) {
        this.getStudentResultsResponsesListener = getStudentResultsResponsesListener;
        this.postQuery = param;
    }

    public interface GetStudentResultsResponsesListener {
        public void getGetStudentResultsResponsesReceived(CourseResults courseResultsResponse);
    }

    @Override
    public void responseReceived(byte[] responseBody) {
        // The call is synchronous, so the listener runs on whatever thread invokes
        // responseReceived.
        getStudentResultsResponsesListener.getGetStudentResultsResponsesReceived(parseResponse(responseBody));
    }


    public CourseResults parseResponse(byte[] responseBody) {
        CourseResults courseResults = null;
        // A null or zero-length body marks the operation finished and reports null.
        if (responseBody == null || responseBody.length == 0) {
            finished = true;
        } else {
            try {
                // For example, "  {&quot;x&quot;:1}  " is trimmed, decoded to {"x":1} and then
                // parsed.
                String response = Html.fromHtml(new String(responseBody).trim()).toString();
                courseResults = new CourseResults(new JSONObject(response));
            } catch (Exception e) {
                // Any exception leaves courseResults null, and finished keeps its old value.
                e.printStackTrace();
            }
        }
        return courseResults;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

}

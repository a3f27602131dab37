/*
 * Requests session payment records for a query supplied by the caller and passes the listener a
 * SessionPayments object, or null when nothing usable arrived. parseResponse is public, so the
 * same conversion can be run on bytes from elsewhere without notifying the listener.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.SessionPayments;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class GetSessionPaymentsOperation extends HttpOperation {

    /**
     * Set once in the constructor; it must not be null by the time responseReceived runs, because
     * it is called there without a check.
     */
    private final GetSessionPaymentsResponsesListener getSessionPaymentsResponsesListener;

    @Override
    public String getUrl() {
        return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
    }

    public GetSessionPaymentsOperation(GetSessionPaymentsResponsesListener getSessionPaymentsResponsesListener, String param) {
        this.getSessionPaymentsResponsesListener = getSessionPaymentsResponsesListener;
        // postQuery is the inherited field that getUrl reads, so setting it here fixes the request
        // address for this instance.
        this.postQuery = param;
    }

    public interface GetSessionPaymentsResponsesListener {
        public void getGetSessionPaymentsResponsesReceived(SessionPayments sessionPaymentsResponse);
    }

    @Override
    public void responseReceived(byte[] responseBody) {
        getSessionPaymentsResponsesListener.getGetSessionPaymentsResponsesReceived(parseResponse(responseBody));
    }


    public SessionPayments parseResponse(byte[] responseBody) {
        SessionPayments sessionPayments = null;
        // An empty byte array is treated exactly like null.
        if (responseBody == null || responseBody.length == 0) {
            finished = true;
        } else {
            try {
                // The bytes are read with the platform default charset, then HTML entities are
                // decoded, then the JSON is parsed.
                String response = Html.fromHtml(new String(responseBody).trim()).toString();
                sessionPayments = new SessionPayments(new JSONObject(response));
            } catch (Exception e) {
                // The error is printed and then discarded, so the result stays null.
                e.printStackTrace();
            }
        }
        return sessionPayments;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

}

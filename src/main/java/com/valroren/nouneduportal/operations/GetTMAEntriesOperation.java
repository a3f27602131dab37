/*
 * Retrieves TMA entries for the caller's query and passes the listener a TMAEntryResponse parsed
 * from the JSON reply. The listener and the query are fixed at construction, and every response
 * passes through parseResponse before the callback.
 */
package com.valroren.nouneduportal.operations;

import android.text.Html;

import com.valroren.nouneduportal.model.TMAEntryResponse;
import com.valroren.nouneduportal.network.HttpOperation;
import com.valroren.nouneduportal.network.JSONVariables;

import org.json.JSONObject;

public class GetTMAEntriesOperation extends HttpOperation {

    private final GetTMAEntriesResponsesListener getTMAEntriesResponsesListener;

    @Override
    public String getUrl() {
        // The address depends only on postQuery, so each instance always targets the same request.
        return JSONVariables.EDU_PORTAL_MOBILE + "?" + postQuery + PLATFORM_STRING;
    }

    public GetTMAEntriesOperation(GetTMAEntriesResponsesListener getTMAEntriesResponsesListener, String param) {
        this.getTMAEntriesResponsesListener = getTMAEntriesResponsesListener;
        // Stores the query in the inherited field that getUrl reads.
        this.postQuery = param;
    }

    public interface GetTMAEntriesResponsesListener {
        public void getGetTMAEntriesResponsesReceived(TMAEntryResponse tmaEntryResponse);
    }

    @Override
    public void responseReceived(byte[] responseBody) {
        // A failed or empty response still triggers the callback, with a null argument.
        getTMAEntriesResponsesListener.getGetTMAEntriesResponsesReceived(parseResponse(responseBody));
    }


    public TMAEntryResponse parseResponse(byte[] responseBody) {
        TMAEntryResponse tmaEntries = null;
        if (responseBody == null || responseBody.length == 0) {
            // Only an empty or absent body sets finished.
            finished = true;
        } else {
            try {
                String response = Html.fromHtml(new String(responseBody).trim()).toString();
                // Decoded text must be a single JSON object, or JSONObject throws and the catch
                // below applies.
                tmaEntries = new TMAEntryResponse(new JSONObject(response));
            } catch (Exception e) {
                // The exception is logged and null is returned.
                e.printStackTrace();
            }

        }
        return tmaEntries;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

}

/*
 * Lists the student's completed TMA results in a swipe-to-refresh RecyclerView. Creating the view
 * and each swipe both call fetchResults, which starts a FetchResultsTask unless one is already
 * running. The task shows a blocking spinner, sends a "completed_tma_courses" request built from
 * the stored StudentProfile, and parses the reply off the main thread. Back on the main thread,
 * updateResultsResponse either stores the entries in EduPortalDataHandler under the tag "result"
 * or shows an error dialog, and then reloads the list from that store. The busy flag stops fetches
 * from overlapping, and the task's closed flag stops a detached fragment from being updated.
 */
package com.valroren.nouneduportal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.adapters.TMAEntryListArrayAdapter;
import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.handlers.RecyclerItemClickListener;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.model.TMAEntryResponse;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.GetTMAEntriesOperation;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Implements OnRefreshListener so that the swipe gesture on swipe_container is routed to
 * onRefresh.
 */
public class TMAResultsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView myrecyclerview;
    SwipeRefreshLayout swipe_container;

    private TMAEntryListArrayAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set when a fetch starts and cleared only at the end of updateResultsResponse; while it is
     * true, fetchResults does nothing, so a swipe during a fetch starts no second request.
     */
    boolean busy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycle_refresh, container, false);
        swipe_container = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipe_container.setOnRefreshListener(this);
        myrecyclerview = (RecyclerView) rootView.findViewById(R.id.myrecyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        myrecyclerview.setLayoutManager(mLayoutManager);

        // Item taps are received but ignored, because the click handler body is empty.
        myrecyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                    }
                })
        );
        // The adapter starts empty and is filled only by populateCourses after a fetch ends.
        mAdapter = new TMAEntryListArrayAdapter(new ArrayList<>());
        myrecyclerview.setAdapter(mAdapter);
        // Shows the refresh indicator for the first load too, not only for swipes;
        // updateResultsResponse turns it off.
        swipe_container.setRefreshing(true);
        fetchResults();
        return rootView;
    }

    /**
     * Starts at most one task at a time; the new task replaces fetchResultsTask, so onDetach can
     * only reach the latest one.
     */
    void fetchResults() {
        if (!busy) {
            busy = true;
            fetchResultsTask = new FetchResultsTask();
            fetchResultsTask.execute();
        }
    }

    /**
     * Replaces the list with every stored entry tagged "result", so the list still shows what is
     * cached when the latest fetch failed.
     */
    void populateCourses() {
        mAdapter.clear();
        mAdapter.appendData(EduPortalDataHandler.getInstance(getActivity()).getAllTMAEntries("result"));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A fetch still running must neither touch the activity that is gone nor leak its spinner.
        if (fetchResultsTask != null) {
            fetchResultsTask.closed = true;
            fetchResultsTask.progressDialog.dismiss();
        }
    }

    /**
     * Holds whichever error dialog was shown last; both error paths in updateResultsResponse
     * reassign it.
     */
    AlertDialog alertDialog;

    @Override
    public void onRefresh() {
        fetchResults();
    }

    /**
     * Runs the network call in doInBackground and hands the parsed reply to updateResultsResponse
     * in onPostExecute; onDetach sets closed.
     */
    private class FetchResultsTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        TMAEntryResponse tmaEntryResponse;
        public boolean closed = false;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Fetching TMA Results...");
            // Not cancelable, so the spinner stays until onPostExecute or onDetach dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Log.w(getClass().getName(), "fetch");
            // Starts from null, so any exception below leaves null, which updateResultsResponse
            // reports as a network error.
            tmaEntryResponse = null;
            Log.w(getClass().getName(), "Initializing");
            try {
                StudentProfile profile = EduPortalDataHandler.getInstance(getActivity()).getStudentProfile();
                String request_type = "completed_tma_courses";
                // Both values are URL-encoded as UTF-8; for example, a matric_no of "A B" is sent
                // as "A+B".
                String query = "request_type=" + request_type + "&matric_no=" + URLEncoder.encode(profile.matric_no, "UTF-8") + "&stu_password=" + URLEncoder.encode(profile.token, "UTF-8");
                // Every value is encoded, so no space is left for this to replace.
                query = query.replace(" ", "%20");
                GetTMAEntriesOperation getTMAEntriesOperation = new GetTMAEntriesOperation(null, query);
                // sendRequest and parseResponse run here, off the main thread; any exception they
                // throw is caught below and only printed.
                tmaEntryResponse = getTMAEntriesOperation.parseResponse(HttpClient.sendRequest(getTMAEntriesOperation));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Skips all UI work once onDetach has marked the task closed.
            if (!closed) {
                progressDialog.dismiss();
                updateResultsResponse(tmaEntryResponse);
            }
        }
    }

    /**
     * Runs on the main thread once per finished fetch, with null when the request or parsing
     * failed.
     */
    void updateResultsResponse(TMAEntryResponse response) {
        if (response == null) {
            Log.w(getClass().getName(), "Posts is null");
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("network error");
            alertDialog.setMessage("This operation cannot be completed at the moment, please try again later");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();
        } else {
            // The status is compared case-insensitively, so "success" also stores the entries; any
            // other status shows the server's response_message instead.
            if (response.login_response.respone_status.equalsIgnoreCase("SUCCESS")) {
                EduPortalDataHandler.getInstance(getActivity()).addTMAEntries(response.tmaEntries, "result");
            } else {
                alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("error");
                alertDialog.setMessage(response.login_response.response_message);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.setIcon(R.mipmap.ic_launcher);
                alertDialog.show();
            }
        }
        // Runs on every outcome and after storing, so new entries appear; busy is cleared last, so
        // a new refresh can start only after the list is rebuilt.
        populateCourses();
        swipe_container.setRefreshing(false);
        busy = false;
    }

    FetchResultsTask fetchResultsTask;
}

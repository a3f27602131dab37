/*
 * Lists the student's pending TMA entries and lets the user open an entry's questions. The entry
 * list follows the same cycle as the other list screens: a background fetch that sends the stored
 * credentials, a write to the local store under "pending", then a rebuild of the list from that
 * store, with the busy flag allowing only one fetch at a time. Tapping a row records its position
 * and shows a popup menu. The chosen item copies the entry's id, course code and course title into
 * static fields of TMAQuestionActivity. It then either opens stored questions or starts a second
 * background task that fetches them, stores them under that id and opens the question screen. The
 * question fetch hands its result back through a fragment field rather than a task field.
 */
package com.valroren.nouneduportal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.valroren.nouneduportal.R;
import com.valroren.nouneduportal.TMAQuestionActivity;
import com.valroren.nouneduportal.adapters.TMAEntryListArrayAdapter;
import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.handlers.RecyclerItemClickListener;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.model.TMAEntryResponse;
import com.valroren.nouneduportal.model.TMAQuestionResponse;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.GetTMAEntriesOperation;
import com.valroren.nouneduportal.operations.GetTMAQuestionsOperation;

import java.net.URLEncoder;
import java.util.ArrayList;

public class TMAPendingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        PopupMenu.OnMenuItemClickListener {

    private RecyclerView.LayoutManager mLayoutManager;
    AlertDialog alertDialog;
    private TMAEntryListArrayAdapter mAdapter;


    /**
     * Guards only the entry-list fetch; question fetches do not check it.
     */
    boolean busy;
    RecyclerView myrecyclerview;

    SwipeRefreshLayout swipe_container;

    /**
     * Kept so that onDetach can flag the running entry fetch and close its dialog.
     */
    FetchResultsTask fetchResultsTask;

    /**
     * The most recent question fetch, kept for the same reason in onDetach.
     */
    FetchTMAQuestionTask fetchTMAQuestionTask;

    /**
     * Written by FetchTMAQuestionTask's background step and read in its onPostExecute, which runs
     * on the main thread after that step finishes.
     */
    TMAQuestionResponse tmaQuestionResponse;

    TMAEntryResponse tmaEntryResponse;

    /**
     * Adapter position of the last tapped row; it is -1 until the first tap, and onMenuItemClick
     * uses it to pick the entry.
     */
    int selectedTMA = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment has no options menu items
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.recycle_refresh,
                container, false);
        swipe_container = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_container);
        // Initialize the refresh layout
        swipe_container.setOnRefreshListener(this);

        myrecyclerview = (RecyclerView) rootView.findViewById(R.id. myrecyclerview);

        mLayoutManager= new LinearLayoutManager(getActivity());

        myrecyclerview.setLayoutManager(mLayoutManager);

        myrecyclerview.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        //user click
                        selectedTMA = position;

                        // The popup is anchored to the tapped row's view.
                        PopupMenu popupMenu = new PopupMenu(getActivity(), view);


                        // onMenuItemClick tells the two items apart by their title text, so
                        // renaming one here changes which branch runs.
                        String[] values = { "Reload TMA", "Do TMA" };

                        for (int i = 0; i < values.length; i++) {
                            popupMenu.getMenu().add(values[i]);
                        }

                        // Set a listener so we are notified if a menu item is clicked
                        popupMenu.setOnMenuItemClickListener(TMAPendingFragment.this);

                        // Finally call 'show' to display the popup menu
                        popupMenu.show();

                    }
                })
        );
        // The list starts empty; populateCourses fills it after each fetch.
        mAdapter =  new TMAEntryListArrayAdapter(new ArrayList<>());
        myrecyclerview.setAdapter(mAdapter);

        // Shows the refresh spinner for the first load; updateResultsResponse turns it off.
        swipe_container.setRefreshing(true);

        fetchResults();

        return rootView;

    }

    void fetchResults(){
        if(!busy){
            busy = true;
            fetchResultsTask = new FetchResultsTask();
            fetchResultsTask.execute();
        }

    }

    /**
     * Shows whatever pending entries are stored, whether just fetched or left from an earlier
     * load.
     */
    void populateCourses(){


        mAdapter.clear();
        mAdapter.appendData(EduPortalDataHandler.getInstance(getActivity()).getAllTMAEntries("pending"));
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
        if (fetchTMAQuestionTask != null) {
            fetchTMAQuestionTask.closed = true;
            fetchTMAQuestionTask.progressDialog.dismiss();
        }

    }


    @Override
    public void onRefresh() {
        fetchResults();
    }

    /**
     * "Do TMA" opens the stored questions directly and fetches only when none exist for the entry.
     * Any other title fetches the tapped entry's questions again. Returning false reports the
     * click as not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // tma_id is static and is read by FetchTMAQuestionTask when it runs, so it must be set
        // before the task starts. The course is sent with the answers on submission.
        TMAQuestionActivity.tma_id = mAdapter.getItem(selectedTMA).id;
        TMAQuestionActivity.course_code = mAdapter.getItem(selectedTMA).course_code;
        TMAQuestionActivity.course_title = mAdapter.getItem(selectedTMA).course_title;
        // The title is compared ignoring case; every other title falls to the reload branch.
        if (item.getTitle().toString().equalsIgnoreCase("Do TMA")){
            // Loads the stored questions into the static list that the question screen reads.
            TMAQuestionActivity.tmaQuestions =  EduPortalDataHandler.getInstance(getActivity()).getAllTMAQuestions(TMAQuestionActivity.tma_id);
            if(TMAQuestionActivity.tmaQuestions.size() > 0){
                startActivity(new Intent(getActivity(), TMAQuestionActivity.class));
            } else{
                // No questions are stored for this entry, so they are fetched, and
                // updateQuestionResponse opens the screen when the fetch succeeds.
                fetchTMAQuestionTask = new FetchTMAQuestionTask();
                fetchTMAQuestionTask.execute();
            }
        } else{

            // The reload branch asks the server even when questions for this entry are already
            // stored.
            fetchTMAQuestionTask = new FetchTMAQuestionTask();
            fetchTMAQuestionTask.execute();
        }

        return false;

    }

    /**
     * Called from onPostExecute on the main thread. A null response means the request or the
     * parsing threw and is shown as a network error. A status other than "SUCCESS" (ignoring case)
     * shows the server's message. In every case the list is rebuilt from the store, and the
     * spinner and busy flag are reset.
     */
    void updateResultsResponse(TMAEntryResponse tmaEntryResponse) {

        if (tmaEntryResponse == null) {

            Log.w(this.getClass().getName(), "Posts is null");
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("network error");
            alertDialog
                    .setMessage("This operation cannot be completed at the moment, please try again later");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Showing Alert Message
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();

        } else {

            if (tmaEntryResponse.login_response.respone_status.equalsIgnoreCase("SUCCESS")) {

                // Only a successful response writes to the store, under "pending", so a failure
                // keeps the earlier entries.
                EduPortalDataHandler.getInstance(getActivity()).addTMAEntries(
                        tmaEntryResponse.tmaEntries, "pending");

            } else {

                alertDialog = new AlertDialog.Builder(getActivity())
                        .create();
                alertDialog.setTitle("error");
                alertDialog.setMessage(tmaEntryResponse.login_response.response_message);
                alertDialog.setButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                // Showing Alert Message
                alertDialog.setIcon(R.mipmap.ic_launcher);
                alertDialog.show();
            }

        }

        // Also runs after either error dialog, so the screen shows the last stored entries.
        populateCourses();

        swipe_container.setRefreshing(false);
        busy = false;
    }

    /**
     * Does not touch the spinner or the busy flag, because question fetches are separate from the
     * list refresh. On success it stores the questions under the static tma_id, reloads them into
     * the static list and opens the question screen only if that list has items. A successful
     * reply with no questions opens nothing and shows no message.
     */
    void updateQuestionResponse(TMAQuestionResponse tmaQuestionResponse) {

        if (tmaQuestionResponse == null) {

            Log.w(this.getClass().getName(), "Posts is null");
            alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("network error");
            alertDialog
                    .setMessage("This operation cannot be completed at the moment, please try again later");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Showing Alert Message
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();

        } else {

            if (tmaQuestionResponse.login_response.respone_status.equalsIgnoreCase("SUCCESS")) {

                // The key is the static tma_id that onMenuItemClick set before this task started;
                // a later menu tap would replace it before this line runs.
                EduPortalDataHandler.getInstance(getActivity()).addTMAQuestions(
                        tmaQuestionResponse.tmaQuestion, TMAQuestionActivity.tma_id);

                // Reads the questions back from the store, so the screen gets the stored form of
                // the questions rather than the parsed reply.
                TMAQuestionActivity.tmaQuestions =  EduPortalDataHandler.getInstance(getActivity()).getAllTMAQuestions(TMAQuestionActivity.tma_id);

                if(TMAQuestionActivity.tmaQuestions.size() > 0) {

                    startActivity(new Intent(getActivity(), TMAQuestionActivity.class));

                }

            } else {

                alertDialog = new AlertDialog.Builder(getActivity())
                        .create();
                alertDialog.setTitle("error");
                alertDialog.setMessage(tmaQuestionResponse.login_response.response_message);
                alertDialog.setButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                // Showing Alert Message
                alertDialog.setIcon(R.mipmap.ic_launcher);
                alertDialog.show();
            }

        }

    }

    /**
     * Keeps its own tmaEntryResponse, which hides the fragment field of the same name inside this
     * class.
     */
    private class FetchResultsTask extends
            AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        public boolean closed = false;
        /**
         * Stays null if any step of the request throws, which updateResultsResponse reports as a
         * network error.
         */
        TMAEntryResponse tmaEntryResponse;

        @Override
        protected void onPreExecute() {
            // getActivity is called here, on the main thread, before the background step starts.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Fetching Pending TMA...");
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... args) {

            Log.w(this.getClass().getName(), "fetch");
            tmaEntryResponse = null;
            Log.w(this.getClass().getName(), "Initializing");

            try {
                StudentProfile studentProfile = EduPortalDataHandler
                        .getInstance(getActivity()).getStudentProfile();

                // Asks the server for the pending TMA courses.
                String request_type = "pending_tma_courses";

                String uri = "request_type=" + request_type + "&" + "matric_no="
                        + URLEncoder.encode(studentProfile.matric_no, "UTF-8") + "&" + "stu_password="
                        + URLEncoder.encode(studentProfile.token, "UTF-8");

                // Every value is encoded, so no space is left for this to replace.
                uri = uri.replace(" ", "%20");

                GetTMAEntriesOperation operation = new GetTMAEntriesOperation(
                        null, uri);

                // This network call blocks, which is acceptable because it runs off the main
                // thread.
                byte[] json = HttpClient.sendRequest(operation);
                tmaEntryResponse = operation.parseResponse(json);

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // onDetach sets this flag and has already dismissed the dialog; with no activity
            // attached, the list update is skipped.
            if (closed) {

                return;
            }

            progressDialog.dismiss();
            updateResultsResponse(tmaEntryResponse);

        }

    }


    /**
     * Unlike FetchResultsTask, it is not gated by busy, and it writes its result into the
     * fragment's tmaQuestionResponse field.
     */
    private class FetchTMAQuestionTask extends
            AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        public boolean closed = false;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Fetching TMA Questions...");
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... args) {

            Log.w(this.getClass().getName(), "fetch");
            // Clearing the fragment field first means a failed request leaves null, which
            // updateQuestionResponse reports as a network error.
            tmaQuestionResponse = null;
            Log.w(this.getClass().getName(), "Initializing");

            try {
                StudentProfile studentProfile = EduPortalDataHandler
                        .getInstance(getActivity()).getStudentProfile();

                String request_type = "get_tma_questions";

                // Same query as the entry fetch, with the static tma_id added as an encoded fourth
                // parameter.
                String uri = "request_type=" + request_type + "&" + "matric_no="
                        + URLEncoder.encode(studentProfile.matric_no, "UTF-8") + "&" + "stu_password="
                        + URLEncoder.encode(studentProfile.token, "UTF-8") + "&tma_id=" + URLEncoder.encode(TMAQuestionActivity.tma_id, "UTF-8");

                uri = uri.replace(" ", "%20");

                GetTMAQuestionsOperation operation = new GetTMAQuestionsOperation(
                        null, uri);

                byte[] json = HttpClient.sendRequest(operation);
                // Stores the parsed reply only after both the request and the parsing succeed.
                tmaQuestionResponse = operation.parseResponse(json);

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // onDetach sets this flag and has already closed the dialog, so nothing is shown and
            // no activity is started.
            if (closed) {

                return;
            }

            progressDialog.dismiss();
            // Hands the fragment field to the main-thread handler, which stores the questions and
            // may open the question screen.
            updateQuestionResponse(tmaQuestionResponse);

        }

    }

}

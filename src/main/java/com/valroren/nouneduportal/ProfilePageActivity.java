/*
 * Shows the stored student profile under a collapsing toolbar and lets the student ask for a level
 * change. onCreate reads the profile once into studentProfile, fills the text views, and shows the
 * cached photo or starts ImageThread to download it from photo_url. Tapping the image opens it
 * enlarged. The change-level button lists getAllSessions values, with duplicates removed
 * case-insensitively, in a popup. Picking one runs ChangeLevelTask, which posts a change_level
 * query with the stored token and reports the result through setSingleMessage. On success it sets
 * HomePageActivity.logoutAfter and finishes.
 */
package com.valroren.nouneduportal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.model.JSonResponse;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.JsonResponseOperation;
import com.valroren.nouneduportal.views.ExpandableImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ProfilePageActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener{
    public static final int DIALOG_TASKING = 1;
    /**
     * Both ids reach the same onCreateDialog, which builds the "Changing level..." dialog for any
     * id.
     */
    public static final int CHANGE_LEVEL_TASK = 2;

    ProgressDialog mLoadingDialog;

    private Toolbar toolbar;

    String title, message;
    AlertDialog alertDialog;
    StudentProfile studentProfile;
    ChangeLevelTask changeLevelTask;
    ImageView article_image;

    int type;
    boolean busy = false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pins the screen to portrait again after any configuration change, as onCreate does.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.profile_layout_with_scroll);

        toolbar =  (Toolbar) findViewById(R.id.tool_bar);
        // This screen requires a stored profile: every field below reads from it without a null
        // check.
        studentProfile = EduPortalDataHandler.getInstance(this).getStudentProfile();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(studentProfile.matric_no);
        article_image = (ImageView) findViewById(R.id.article_image);
        // A cached bitmap is shown directly; otherwise the photo is fetched in the background from
        // photo_url.
        if (studentProfile.photo!=null) {
            try {
                article_image.setImageBitmap(studentProfile.photo);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            try {
                // A null or malformed photo_url throws here, and the error is swallowed, leaving
                // the layout's default image.
                URL aURL = new URL(studentProfile.photo_url);
                // The download runs on its own thread because Android forbids network access on
                // the main thread.
                ImageThread imageThread = new ImageThread(studentProfile, aURL);
                imageThread.start();
            } catch (Exception e) {}
        }

        article_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // showDP does nothing until a photo has been loaded.
                showDP();
            }
        });

        TextView full_names, session, faculty, department, programme, level, studymode, email, ewallet;

        full_names = (TextView) findViewById(R.id.full_names);
        session = (TextView) findViewById(R.id.session);
        faculty = (TextView) findViewById(R.id.faculty);
        department = (TextView) findViewById(R.id.department);
        programme = (TextView) findViewById(R.id.programme);
        level = (TextView) findViewById(R.id.level);
        studymode = (TextView) findViewById(R.id.studymode);
        email = (TextView) findViewById(R.id.email);
        ewallet = (TextView) findViewById(R.id.ewallet);

        full_names.setText(studentProfile.surname+" "+studentProfile.other_names);
        session.setText(studentProfile.session);
        faculty.setText(studentProfile.faculty);
        department.setText(studentProfile.department);
        programme.setText(studentProfile.course_of_study);
        level.setText(studentProfile.level);
        studymode.setText(studentProfile.mode_of_study);
        email.setText(studentProfile.email);
        ewallet.setText(studentProfile.ewallet_balance);

        findViewById(R.id.change_level).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popupMenu = new PopupMenu(ProfilePageActivity.this, view);

                // The popup lists getAllSessions values, with case-insensitive duplicates
                // collapsed and the first spelling kept in first-seen order.
                ArrayList<String> levels = removeDuplicates(EduPortalDataHandler.getInstance(ProfilePageActivity
                                .this)
                                .getAllSessions());
                for (int i=0;i<levels.size();i++){

                    // Each menu title is the value itself; onMenuItemClick reads it back as the
                    // new level.
                    popupMenu.getMenu().add(levels.get(i));
                }

                popupMenu.setOnMenuItemClickListener(ProfilePageActivity.this);
                popupMenu.show();
            }
        });

    }

    /**
     * The feature must be requested before setContentView, because Android rejects window feature
     * requests once content has been added.
     */
    void showDP() {
        if (studentProfile.photo!=null) {
            Dialog settingsDialog = new Dialog(this);
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            settingsDialog.setContentView(getLayoutInflater().inflate(R.layout.profile_image_layout, null));
            ExpandableImageView profileDP = (ExpandableImageView) settingsDialog.findViewById(R
                            .id.article_image);
            profileDP.setImageBitmap(studentProfile.photo);
            settingsDialog.show();
        }
    }

    /**
     * Keeps the first occurrence of each value, compared case-insensitively, in the original
     * order. For example, ["a", "A", "b"] becomes ["a", "b"], and an empty list gives an empty
     * list. Each item is checked against everything kept so far, so the cost grows with the square
     * of the size.
     */
    ArrayList<String> removeDuplicates(ArrayList<String> strings){

        ArrayList<String> newStrings = new ArrayList<String>();

        for(int i=0;i<strings.size();i++){
            if (!contains(newStrings, strings.get(i))) {
                    newStrings.add(strings.get(i));
            }
        }

        return newStrings;
    }

    /**
     * A linear, case-insensitive search that stops at the first match; an empty list always gives
     * false.
     */
    boolean contains(ArrayList<String> strings, String value){
        boolean result = false;

        for(int i=0;i<strings.size();i++){
            if (strings.get(i).equalsIgnoreCase(value)) {
                result = true;
                break;
            }
        }


        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w(getClass().getName(), "Game Paused");

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // The chosen title becomes new_level; a new task is made per choice because an AsyncTask
        // runs only once.
        changeLevelTask = new ChangeLevelTask(menuItem.getTitle().toString());
        changeLevelTask.execute();
        return false;
    }

    /**
     * submitAfter is true only after a successful level change; OK then sets the static
     * HomePageActivity.logoutAfter flag before finishing.
     */
    void setSingleMessage(final boolean submitAfter) {
        alertDialog = new AlertDialog.Builder(ProfilePageActivity.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (submitAfter) {
                    HomePageActivity.logoutAfter = true;
                    finish();
                }
            }
        });
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.show();
    }



    /**
     * The id is ignored: every id yields the same dialog, and showDialog reuses it after the first
     * creation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setTitle("");
        mLoadingDialog.setMessage("Changing level...");
        // It can't be cancelled, so the student waits until onPostExecute dismisses it.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        return mLoadingDialog;
    }

    private class ChangeLevelTask extends AsyncTask<Void, Void, Void> {
        JSonResponse jSonResponse;
        String new_level;

        ChangeLevelTask(String newlevel) {
            new_level = newlevel;
        }

        @Override
        protected void onPreExecute() {
            showDialog(CHANGE_LEVEL_TASK);
        }

        @Override
        protected Void doInBackground(Void... unused) {

            try {
                // The stored profile is read again here, shadowing the field, and its token is
                // sent as stu_password instead of a password.
                StudentProfile studentProfile = EduPortalDataHandler.getInstance(ProfilePageActivity.this)
                                .getStudentProfile();
                String request_type = "change_level";
                String query = "request_type=" + request_type
                                + "&matric_no=" + URLEncoder.encode(studentProfile.matric_no, "UTF-8")
                                + "&stu_password=" + URLEncoder.encode(studentProfile.token, "UTF-8")
                                + "&new_level=" + URLEncoder.encode(new_level, "UTF-8");

                query = query.replace(" ", "%20");
                JsonResponseOperation operation = new JsonResponseOperation(null, query);
                // Any exception leaves jSonResponse null, which onPostExecute reports as a network
                // error.
                jSonResponse = operation.parseResponse(HttpClient.sendRequest(operation));
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {

            // The wait dialog is dismissed before any message dialog appears.
            dismissDialog(CHANGE_LEVEL_TASK);
            if (jSonResponse == null) {
                title = "Network Error";
                message = "This operation cannot be completed at the moment, please try again later";
                setSingleMessage(false);
            } else {
                // The server's status is shown verbatim as the title. For example, "SUCCESS" (in
                // any case) lets OK finish the screen with logoutAfter set, while "error" keeps
                // the student here.
                title = jSonResponse.respone_status;
                message = jSonResponse.response_message;
                if (jSonResponse.respone_status.equalsIgnoreCase("SUCCESS")) {
                    setSingleMessage(true);

                } else {
                    setSingleMessage(false);
                }
            }
        }
    }


    /**
     * Downloads the photo at aURL and writes the bitmap into the activity's studentProfile field.
     */
    class ImageThread extends Thread {

        URL aURL;

        ImageThread(StudentProfile sp, URL aurl) {

                aURL = aurl;

        }

        public void run() {
            // An IOException from connecting or reading is swallowed, so the default image stays
            // and nothing is saved.
            try {
                URLConnection conn = aURL.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                // decodeStream returns null for data it can't decode; that null is then stored and
                // shown as is.
                final Bitmap bm = BitmapFactory.decodeStream(bis);
                bis.close();
                // The field is written on this background thread, while the view update and the
                // save run on the UI thread through runOnUiThread.
                studentProfile.photo = bm;
                runOnUiThread(new Runnable() {
                    public void run() {
                        article_image.setImageBitmap(studentProfile.photo);
                        // Persists the profile with the new bitmap through the data handler.
                        EduPortalDataHandler.getInstance(ProfilePageActivity.this).updateStudentImage(studentProfile);
                    }
                });

            } catch (IOException e) {
            }
        }
    }

}

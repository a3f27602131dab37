/*
 * Shows the signed-in student's home screen. It has a navigation view, with a drawer on layouts
 * that have one, whose header shows the stored profile, and a content area where displayView swaps
 * in one fragment at a time. Some menu choices swap the fragment directly. Others start an
 * AsyncTask that builds a form-encoded query from the stored matric number and token, sends it
 * through HttpClient off the UI thread, and passes the parsed reply to an update...Response method
 * back on the UI thread. Registration data reaches its fragment through static fields that are set
 * before displayView creates that fragment. Logout, reset, password change and exit all end by
 * finishing this activity, and all but exit open LoginActivity first.
 */
package com.valroren.nouneduportal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.fragments.EWalletFragment;
import com.valroren.nouneduportal.fragments.RegisterCoursesFragment;
import com.valroren.nouneduportal.fragments.RegisterExamsFragment;
import com.valroren.nouneduportal.fragments.RegisteredCoursesFragment;
import com.valroren.nouneduportal.fragments.RegisteredExamsFragment;
import com.valroren.nouneduportal.fragments.ResultsFragment;
import com.valroren.nouneduportal.fragments.TMAHomeFragment;
import com.valroren.nouneduportal.model.CourseRegistration;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.model.TMACourseResponse;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.GetCourseRegistrationOperation;
import com.valroren.nouneduportal.operations.GetTMACoursesOperation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class HomePageActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Receives item clicks through onNavigationItemSelected. Its first header view holds the
     * matric number, name and photo widgets.
     */
    private NavigationView navigationView;
    /**
     * Null when the layout has no R.id.drawer_layout, so every use checks for null before touching
     * the drawer.
     */
    private DrawerLayout drawerLayout;
    TextView matric_no,full_names;
    CircleImageView profile_image;
    View headerLayout;
    private Toolbar toolbar;
    FloatingActionButton fab;
    Button action_button;
    AlertDialog alertDialog;
    StudentProfile studentProfile;
    public static Uri ImageURI= null;

    /**
     * Holds the most recently started course fetch. Each menu tap replaces it with a new task,
     * because an AsyncTask instance can be executed only once.
     */
    FetchRegCoursesTask fetchRegCoursesTask;
    /**
     * Holds the most recently started exam fetch, replaced on each menu tap for the same reason.
     */
    FetchRegExamsTask fetchRegExamsTask;

    /**
     * Dialog id that onCreateDialog turns into the blocking "please wait" progress dialog.
     */
    public static final int DIALOG_RESULT =1;
    ProgressDialog mLoadingDialog;
    /**
     * Public static flag read in onResume. When it is true and changed_password is false, the
     * activity logs out, and logout clears the flag so it acts only once.
     */
    public static boolean logoutAfter = false;
    /**
     * Set to false by each response handler whenever a non-null response arrives.
     */
    boolean shouldClose;
    /**
     * True when the layout has no drawer, so the navigation view is shown without a toggle.
     */
    boolean isTablet;
    /**
     * True while the add-course dialog is showing. Both dialog buttons clear it, and onBackPressed
     * skips the exit confirmation while it is true.
     */
    boolean add_course_open;




    /**
     * Loads the stored profile into the drawer header and does nothing when no profile is stored.
     * A cached photo bitmap is used directly. Otherwise ImageThread downloads it and writes it
     * back to the store, so later calls find the cached bitmap.
     */
    void updateStudentProfile()
    {
        studentProfile= EduPortalDataHandler.getInstance(this).getStudentProfile();
        if(studentProfile!=null) {
            matric_no.setText(studentProfile.matric_no);
            full_names.setText(studentProfile.surname+" "+studentProfile.other_names);

            // Tapping the header opens the profile page. The listener is attached only when a
            // profile exists.
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(HomePageActivity.this,ProfilePageActivity.class);
                    startActivity(i);
                }
            });

            if (studentProfile.photo != null) {
                try {
                    profile_image.setImageBitmap(studentProfile.photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Any exception while building the URL, such as from a missing or malformed
                // photo_url, is caught here and leaves the header image unchanged.
                try {
                    URL aURL = new URL(studentProfile.photo_url);
                    ImageThread imageThread = new ImageThread(studentProfile, aURL);
                    imageThread.start();
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Layout Manager
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Re-applies the portrait lock whenever a configuration change is delivered to this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before the layout is inflated, so the screen is built only in that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A drawer in the layout means a phone layout that gets the toolbar toggle. Without one,
        // the activity is treated as a tablet.
        if (drawerLayout != null) {
            setupnavigationViewLayout();
            isTablet = false;
        } else {
            isTablet = true;
        }

        mLayoutManager = new LinearLayoutManager(this);

        // The header widgets must be looked up before updateStudentProfile runs, because it writes
        // into them.
        headerLayout = navigationView.getHeaderView(0);
        matric_no = (TextView)headerLayout.findViewById(R.id.matric_no);
        full_names = (TextView)headerLayout.findViewById(R.id.full_names);
        profile_image = (CircleImageView) headerLayout.findViewById(R.id.profile_image);
        // Takes the third menu item by position, so reordering the menu changes which item this
        // refers to.
        my_registered_courses = navigationView.getMenu().getItem(2);
        updateStudentProfile();
        // The button must be found before any displayView call, because every fragment branch
        // there sets its visibility.
        fab = (FloatingActionButton) findViewById(R.id.fab);

        // Opens the add-course dialog with an empty field. displayView shows this button only on
        // the TMA home screen.
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                addNewCourse("");
            }
        });
        fab.setVisibility(View.GONE);

        displayView(R.id.home);
        my_registered_courses.setChecked(true);
        // The registered-courses fragment is the starting screen, and its menu item is checked to
        // match.
        displayView(R.id.my_registered_courses);

    }

    /**
     * Ties the drawer to the toolbar's navigation icon. syncState makes the icon match the
     * drawer's current open or closed state. The overridden callbacks only defer to the
     * superclass.
     */
    void setupnavigationViewLayout()
    {


        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();


    }
/**
 * The "My Registered Courses" menu item, found by position in onCreate and checked as the initial
 * selection.
 */
MenuItem my_registered_courses;
    void UpdateMenuLayout()
    {

    }




    /**
     * Back first closes an open drawer. With no drawer, or with it closed, the user is asked to
     * confirm exit, unless the add-course dialog is open, in which case nothing happens here.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawers();
        }
        else {
            if(!add_course_open)
                confirmClose();
        }
    }





    /**
     * Public static flag checked first in onResume. It takes priority over logoutAfter.
     */
    public static boolean changed_password = false;
    /**
     * After a password change, auto_login is turned off in the stored profile and the user is sent
     * to login. Otherwise a pending logoutAfter is acted on. If both flags are true, only the
     * password branch runs, and logoutAfter stays true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UpdateMenuLayout();
        if(changed_password){
            changed_password = false;
            // Assumes a stored profile exists, because its auto_login field is written without a
            // null check.
            StudentProfile studentProfile = EduPortalDataHandler.getInstance(this).getStudentProfile();
            studentProfile.auto_login = false;
            EduPortalDataHandler.getInstance(this).addStudent(studentProfile);
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        }
        else{
            if(logoutAfter){
                logout();
            }
        }

    }
    /**
     * Clears the pending-logout flag and returns to login. Unlike confirmLogout, it leaves the
     * stored profile's auto_login unchanged.
     */
    public void logout()
    {
        logoutAfter = false;

        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }


    /**
     * Managed-dialog hook. For DIALOG_RESULT it builds a non-cancelable spinner, keeps it in
     * mLoadingDialog and returns it. Any other id falls through to the superclass. The cancel
     * listener dismisses the dialog by the same id.
     */
    @Override
    protected Dialog onCreateDialog(final int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_RESULT:
                mLoadingDialog = new ProgressDialog(this);
                mLoadingDialog.setTitle("");
                mLoadingDialog.setMessage("please wait.....");
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.setOnCancelListener
                        (
                                new DialogInterface.OnCancelListener()
                                {

                                    @Override
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        dismissDialog(id);

                                    }
                                }
                        );
                dialog=mLoadingDialog;
                break;
            default:
                dialog=super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Course and exam registration do not switch fragments here. They start a fetch, and the
     * fragment appears only after a successful reply. Every choice closes the drawer, and true is
     * returned so the tapped item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId()){
            case R.id.course_registeration:
                fetchRegCoursesTask = new FetchRegCoursesTask();
                fetchRegCoursesTask.execute();
                break;
            case R.id.exam_registeration:
                fetchRegExamsTask = new FetchRegExamsTask();
                fetchRegExamsTask.execute();
                break;
            case R.id.my_exam_timetable:
                // Shows an information dialog instead of a screen for this item.
                setSingleMessage("Under Construction", "Sorry, feature currently unavailable.");
                break;
            case R.id.change_password:
                Intent i = new Intent(this, ChangePasswordActivity.class);
                startActivity(i);
                break;
            case R.id.login :
                // Both account actions ask for confirmation before they change stored data.
                confirmLogout();
                break;
            case R.id.remove_account :
                confirmReset();
                break;
            default:
                // Ids with no case here go to displayView, which ignores ids it does not map to a
                // fragment.
                displayView(menuItem.getItemId());
                break;
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        return true;
    }
    /**
     * On Yes, the stored profile's auto_login is set to false and saved through addStudent before
     * login is opened and this activity finishes. No does nothing.
     */
    void confirmLogout()
    {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm Logout")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        StudentProfile studentProfile= EduPortalDataHandler.getInstance(HomePageActivity.this).getStudentProfile();
                        studentProfile.auto_login = false;
                        EduPortalDataHandler.getInstance(HomePageActivity.this).addStudent(studentProfile);

                        Intent i = new Intent(HomePageActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton("No",  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }
    /**
     * On Yes, resetDatabase clears the stored data, then login is opened and this activity
     * finishes.
     */
    void confirmReset()
    {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm Reset")
                .setMessage("Are you sure you want to remove your profile from this device?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        EduPortalDataHandler.getInstance(HomePageActivity.this).resetDatabase();
                        Intent i = new Intent(HomePageActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton("No",  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }
    /**
     * Shows a one-button information dialog that only its OK button can close. OK does nothing
     * beyond closing it.
     */
    void setSingleMessage(String title, String message)
    {

        new AlertDialog.Builder(HomePageActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {


                    }
                })
                .create()
                .show();
    }

    /**
     * On Yes, finish ends this activity. No leaves the user on the current screen.
     */
    void confirmClose()
    {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Confirm Exit")
                .setMessage("Are you sure you want to leave NOUN-Mobile app?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No",  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }
    /**
     * Maps a menu id to a new fragment instance, a toolbar title and the add button's visibility.
     * Only TMA home shows the add button. An unmapped id leaves the fragment null, so the content,
     * title and button all stay as they were.
     */
    private void displayView(int menuID)
    {
        Fragment fragment = null;
        String title = getString(R.string.app_name);
        if( menuID == R.id.my_registered_courses){
            fragment = new RegisteredCoursesFragment();
            title = "My Registered Courses";
            fab.setVisibility(View.GONE);
        }
        else if( menuID == R.id.tma_home){
            fragment = new TMAHomeFragment();
            title = "TMA Home";
            fab.setVisibility(View.VISIBLE);
        }
        else if( menuID == R.id.exam_registeration){
            fragment = new RegisterExamsFragment();
            title = "Exam Registeration";
            fab.setVisibility(View.GONE);
        }
        else if( menuID == R.id.exams_registered){
            fragment = new RegisteredExamsFragment();
            title = "My Registered Exams";
            fab.setVisibility(View.GONE);
        }
        else if( menuID == R.id.check_result){
            fragment = new ResultsFragment();
            title = "Results";
            fab.setVisibility(View.GONE);
        }
        else if( menuID == R.id.my_ewallet){
            fragment = new EWalletFragment();
            title = "E-Wallet";
            fab.setVisibility(View.GONE);
        }
        else if( menuID == R.id.course_registeration){
            fragment = new RegisterCoursesFragment();
            title = "Course Registeration";
            fab.setVisibility(View.GONE);
        }



        // The replace transaction is not added to the back stack, so back never returns to a
        // previous fragment.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_content_area, fragment);
            fragmentTransaction.commit();
            // set the toolbar title
            getSupportActionBar().setTitle(title);
        }



    }






    /**
     * A null reply is reported as a network error. A status of "SUCCESS", in any letter case,
     * copies the limit and course list into RegisterCoursesFragment's static fields, then shows
     * that fragment, which reads them. These must be set before displayView creates the fragment.
     * Any other status shows the server's response_message.
     */
    void updateRegCoursesResponse(CourseRegistration courseRegistration)
    {
        if(courseRegistration==null){
            Log.w(getClass().getName(), "Posts is null");
            alertDialog = new AlertDialog.Builder(HomePageActivity.this).create();
            alertDialog.setTitle("network error");
            alertDialog.setMessage("This operation cannot be completed at the moment, please try again later");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();
        }
        else{
            shouldClose = false;
            // Assumes every non-null reply carries a login_response with a status.
            if(courseRegistration.login_response.respone_status.equalsIgnoreCase("SUCCESS")){
                RegisterCoursesFragment.registrationLimit = courseRegistration.registrationLimit;
                RegisterCoursesFragment.allCourse = courseRegistration.courses;
                displayView(R.id.course_registeration);
            }
            else{
                alertDialog = new AlertDialog.Builder(HomePageActivity.this).create();
                alertDialog.setTitle("error");
                alertDialog.setMessage(courseRegistration.login_response.response_message);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.setIcon(R.mipmap.ic_launcher);
                alertDialog.show();
            }
        }
    }

    /**
     * Mirrors updateRegCoursesResponse for exams. A successful reply fills RegisterExamsFragment's
     * static limit and course list before the exam registration fragment is shown.
     */
    void updateRegExamsResponse(CourseRegistration courseRegistration)
    {
        if(courseRegistration==null){
            Log.w(getClass().getName(), "Posts is null");
            alertDialog = new AlertDialog.Builder(HomePageActivity.this).create();
            alertDialog.setTitle("network error");
            alertDialog.setMessage("This operation cannot be completed at the moment, please try again later");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();
        }
        else{
            shouldClose = false;
            if(courseRegistration.login_response.respone_status.equalsIgnoreCase("SUCCESS")){
                RegisterExamsFragment.registrationLimit = courseRegistration.registrationLimit;
                RegisterExamsFragment.allCourse = courseRegistration.courses;
                displayView(R.id.exam_registeration);
            }
            else{
                alertDialog = new AlertDialog.Builder(HomePageActivity.this).create();
                alertDialog.setTitle("error");
                alertDialog.setMessage(courseRegistration.login_response.response_message);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.setIcon(R.mipmap.ic_launcher);
                alertDialog.show();
            }
        }
    }


    /**
     * A null reply is reported as a network error. On success, the returned TMA courses are
     * stored. With showMessage true, a confirmation appears whose OK rebuilds the TMA home
     * fragment so the new course is listed. With showMessage false, the courses are stored with no
     * dialog. A failed status shows the server's message.
     */
    void updateAddTMACourseResponse(TMACourseResponse tmaCourseResponse, final boolean showMessage)
    {
        if(tmaCourseResponse==null){
            Log.w(getClass().getName(), "Posts is null");
            alertDialog = new AlertDialog.Builder(HomePageActivity.this).create();
            alertDialog.setTitle("network error");
            alertDialog.setMessage("This operation cannot be completed at the moment, please try again later");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();
        }
        else{
            shouldClose = false;
            if(tmaCourseResponse.login_response.respone_status.equalsIgnoreCase("SUCCESS")){
                EduPortalDataHandler.getInstance(HomePageActivity.this).addTMACourses(tmaCourseResponse.tmaCourses);
                if(showMessage){
                    alertDialog = new AlertDialog.Builder(HomePageActivity.this).create();
                    alertDialog.setTitle("success");
                    alertDialog.setMessage("Course successfully Added.");
                    // Touching outside the dialog does not close it, so the user presses OK, which
                    // refreshes TMA home.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            displayView(R.id.tma_home);
                        }
                    });
                    alertDialog.setIcon(R.mipmap.ic_launcher);
                    alertDialog.show();
                }

            }
            else{
                alertDialog = new AlertDialog.Builder(HomePageActivity.this).create();
                alertDialog.setTitle("error");
                alertDialog.setMessage(tmaCourseResponse.login_response.response_message);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.setIcon(R.mipmap.ic_launcher);
                alertDialog.show();
            }
        }
    }



    /**
     * Shared between the add-course dialog and AddTMACoursesTask. It must be set before the task
     * runs, because the task reads it on its background thread.
     */
    String courseCode;
    /**
     * Shows a non-cancelable text dialog prefilled with value. add_course_open stays true from
     * just before the dialog is shown until either button is pressed. OK sends the code only if it
     * passes the length check, and otherwise shows an error message.
     */
    void addNewCourse(String value)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                HomePageActivity.this);

        alert.setTitle("Add Course Code");

        final EditText input = new EditText(HomePageActivity.this);
        input.setLines(4);
        input.setText(value);
        alert.setView(input);
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                add_course_open = false;
                courseCode = input.getText().toString().trim();
                // The code is trimmed before it is checked and sent. For example, "  GST101 " is
                // sent as "GST101", while "GST1010" is rejected.
                if(courseCode.trim().length() == 6){
                    new AddTMACoursesTask().execute();
                }
                else {

                    setSingleMessage("INVALID CODE", "Course Code must be 6 characters, no spaces.");

                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                add_course_open = false;
            }
        });
        add_course_open = true;
        alert.show();

    }



    /**
     * Downloads the profile photo on a worker thread. On success, it sets the bitmap on the given
     * profile and posts both the header update and the stored-image update to the UI thread. An
     * IOException ends the thread with no change.
     */
    class ImageThread extends Thread
    {
        StudentProfile studentProfile;
        URL aURL;
        ImageThread(StudentProfile sp, URL aurl)
        {

            studentProfile = sp;
            aURL = aurl;

        }



        @Override
        public void run()
        {
            try {
                URLConnection conn = aURL.openConnection();
                conn.connect();
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                Bitmap bm = BitmapFactory.decodeStream(bis);
                bis.close();
                studentProfile.photo = bm;
                // View changes must happen on the main thread, so the bitmap is set and saved
                // through runOnUiThread.
                runOnUiThread(new Runnable () {public void run() {
                    profile_image.setImageBitmap(studentProfile.photo);
                    EduPortalDataHandler.getInstance(HomePageActivity.this).updateStudentImage(studentProfile);

                }});
            } catch (IOException e) {}
        }
    }


    /**
     * Adds one TMA course. onPreExecute shows a spinner on the UI thread, doInBackground sends the
     * request, and onPostExecute dismisses the spinner and reports with showMessage true. Any
     * exception while sending leaves the reply null, which is reported as a network error.
     */
    private class AddTMACoursesTask extends AsyncTask<Void, Void, Void>
    {

        ProgressDialog progressDialog;
        TMACourseResponse tmaCourseResponse;
        public boolean closed = false;
        @Override
        protected void onPreExecute()
        {

            progressDialog = new ProgressDialog(HomePageActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Adding TMA Course...");
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();

        }
        @Override
        protected Void doInBackground(Void... unused)
        {
            Log.w(getClass().getName(), "fetch");
            // Starts from null, so an exception before the parse completes ends as a null reply.
            tmaCourseResponse = null;
            Log.w(getClass().getName(), "Initializing");
            try
            {
                StudentProfile studentProfile = EduPortalDataHandler.getInstance(HomePageActivity.this).getStudentProfile();
                // Reloads the stored profile and sends its token in the stu_password field. The
                // course code is upper-cased first, so "gst101" is sent as "GST101".
                String request_type = "add_missing_tma",query = "request_type=" + request_type + "&matric_no=" + URLEncoder.encode(studentProfile.matric_no, "UTF-8") + "&stu_password=" + URLEncoder.encode(studentProfile.token, "UTF-8") + "&course_code=" + URLEncoder.encode(courseCode.toUpperCase(), "UTF-8");
                // Every value is encoded, so "course_code=GST 101" is sent as
                // "course_code=GST+101" and no space is left for this to replace.
                query = query.replace(" ", "%20");
                GetTMACoursesOperation operation = new GetTMACoursesOperation(null, query);
                // parseResponse turns the raw reply from HttpClient.sendRequest into a
                // TMACourseResponse.
                tmaCourseResponse = operation.parseResponse(HttpClient.sendRequest(operation));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void unused)
        {
            // When closed is true, the task returns without dismissing its spinner or reporting a
            // result.
            if(closed)
                return;
            progressDialog.dismiss();
            updateAddTMACourseResponse(tmaCourseResponse, true);

        }

    }





    /**
     * Fetches the courses open for registration using the activity's studentProfile field loaded
     * in updateStudentProfile, so a profile must have been stored when the activity was created.
     * The reply goes to updateRegCoursesResponse.
     */
    private class FetchRegCoursesTask extends AsyncTask<Void, Void, Void>
    {

        ProgressDialog progressDialog;
        CourseRegistration courseRegistration;
        public boolean closed = false;
        @Override
        protected void onPreExecute()
        {

            progressDialog = new ProgressDialog(HomePageActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Fetching Courses...");
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();

        }
        @Override
        protected Void doInBackground(Void... unused)
        {
            Log.w(getClass().getName(), "fetch");
            courseRegistration = null;
            Log.w(getClass().getName(), "Initializing");
            try
            {
                String request_type = "courses_to_register";

                String query = "request_type=" + request_type + "&matric_no=" + URLEncoder.encode(studentProfile.matric_no, "UTF-8") + "&stu_password=" + URLEncoder.encode(studentProfile.token, "UTF-8");
                query = query.replace(" ", "%20");
                GetCourseRegistrationOperation operation = new GetCourseRegistrationOperation(null, query);
                courseRegistration = operation.parseResponse(HttpClient.sendRequest(operation));
            }
            catch (Exception e)
            {
                // Any exception, including one thrown while parsing, ends as the null reply that
                // the handler reports as a network error.
                courseRegistration = null;
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void unused)
        {
            if(closed)
                return;
            progressDialog.dismiss();
            updateRegCoursesResponse(courseRegistration);

        }

    }


    /**
     * Same flow as FetchRegCoursesTask, but it sends request type exams_to_register and passes the
     * reply to updateRegExamsResponse.
     */
    private class FetchRegExamsTask extends AsyncTask<Void, Void, Void>
    {

        ProgressDialog progressDialog;
        CourseRegistration courseRegistration;
        public boolean closed = false;
        @Override
        protected void onPreExecute()
        {

            progressDialog = new ProgressDialog(HomePageActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Fetching Exam Courses...");
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.show();

        }
        @Override
        protected Void doInBackground(Void... unused)
        {
            Log.w(getClass().getName(), "fetch");
            courseRegistration = null;
            Log.w(getClass().getName(), "Initializing");
            try
            {
                String request_type = "exams_to_register";

                String query = "request_type=" + request_type + "&matric_no=" + URLEncoder.encode(studentProfile.matric_no, "UTF-8") + "&stu_password=" + URLEncoder.encode(studentProfile.token, "UTF-8");
                query = query.replace(" ", "%20");
                GetCourseRegistrationOperation operation = new GetCourseRegistrationOperation(null, query);
                courseRegistration = operation.parseResponse(HttpClient.sendRequest(operation));
            }
            catch (Exception e)
            {
                // Any exception ends as a null reply, which is reported as a network error.
                courseRegistration = null;
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void unused)
        {
            if(closed)
                return;
            progressDialog.dismiss();
            updateRegExamsResponse(courseRegistration);

        }

    }

}

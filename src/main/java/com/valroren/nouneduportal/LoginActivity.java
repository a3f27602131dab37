/*
 * Signs a student in to the portal with a matric number and password, or with a stored token when
 * auto login is on. onCreate fills the form from the stored profile and may call doLogin at once.
 * doLogin checks the fields and starts LoginTask, which sends a verify_login query off the UI
 * thread and leaves the parsed profile, or null, in the shared studentProfile field.
 * updateLoginResponse then saves the profile and opens the home page on success, or shows the
 * server's message on failure. With no response at all, it compares the password with the stored
 * profile to allow an offline entry.
 */
package com.valroren.nouneduportal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.LoginOperation;
import com.valroren.nouneduportal.utils.SharedMethods;

import java.net.URLEncoder;

public class LoginActivity extends FragmentActivity {
    /**
     * Id passed to showDialog and dismissDialog; onCreateDialog answers it with the cancelable
     * progress dialog.
     */
    public static final int DIALOG_TASKING = 1;

    EditText txt_matric_no, txt_password;
    TextInputLayout txt_matric_no_wrapper, txt_password_wrapper;
    CheckBox auto_login;
    Button login_button;

    ProgressDialog mLoadingDialog;

    String title, message;
    AlertDialog alertDialog;
    /**
     * Shared across steps: onCreate loads the stored copy, doInBackground replaces it with the
     * server result or null, and updateLoginResponse reads whichever is left.
     */
    StudentProfile studentProfile;
    /**
     * These values are captured by doLogin before the task starts. The task and the response
     * handler then read them, so they must not change while a request runs.
     */
    String matric_no, password, token;

    LoginTask task;

    int type;
    boolean busy = false;
    boolean shouldClose;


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
        setContentView(R.layout.login_layout);
        txt_matric_no_wrapper = (TextInputLayout) findViewById(R.id.txt_matric_no_wrapper);
        txt_password_wrapper = (TextInputLayout) findViewById(R.id.txt_password_wrapper);

        txt_matric_no = (EditText) findViewById(R.id.txt_matric_no);
        txt_password = (EditText) findViewById(R.id.txt_password);
        auto_login = (CheckBox) findViewById(R.id.auto_login);

        login_button = (Button) findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the token makes a manual tap send the typed password and take the
                // hashing path in updateLoginResponse, even after an auto login attempt has
                // failed.
                token = null;
                doLogin();

            }
        });
        // With a stored profile, the matric number is fixed to that student and can't be edited.
        studentProfile = EduPortalDataHandler.getInstance(this).getStudentProfile();
        if (studentProfile != null) {
            txt_matric_no.setText(studentProfile.matric_no);
            txt_matric_no.setEnabled(false);
            if (studentProfile.auto_login) {
                // Only the stored hash, never the password: the token, not this field, signs in.
                txt_password.setText(studentProfile.password);
                auto_login.setChecked(true);
                // The token must be set before doLogin, because LoginTask picks it over the
                // password whenever it is non-null.
                token = studentProfile.token;
                doLogin();

            }
        }

    }

    void doLogin() {
        txt_matric_no_wrapper.setError(null);
        txt_password_wrapper.setError(null);

        // Only the matric number is trimmed, so spaces in a password count toward it.
        matric_no = txt_matric_no.getText().toString().trim();
        password = txt_password.getText().toString();

        // message serves as an error flag: each failed check sets it non-empty, and the task
        // starts only while it is empty. Both checks always run, so both fields can show errors at
        // once; for example "ABC" with an empty password marks both wrappers and sends nothing.
        message = "";

        // The length is checked after trimming, so it must be exactly 12; 11 or 13 characters are
        // rejected.
        if (matric_no.length() != 12) {
            message = "Error";
            txt_matric_no_wrapper.setError("Matric No must be 12 characters");
        }
        if (password.length() == 0) {
            message = "Error";
            txt_password_wrapper.setError("Password required for sign in");
        }
        if (message.length() <= 0) {
            // A fresh task is built on each attempt, because an AsyncTask instance can only be
            // executed once.
            task = new LoginTask();
            task.execute();
        }

    }

    /**
     * Shows the current title and message fields; when submitAfter is true, OK also finishes the
     * activity.
     */
    void setSingleMessage(final boolean submitAfter) {
        alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (submitAfter) {
                    finish();
                }
            }
        });
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.show();
    }



    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TASKING:
                mLoadingDialog = new ProgressDialog(this);
                mLoadingDialog.setTitle("");
                mLoadingDialog.setMessage("Please wait");
                // Back cancels the wait: onCancel marks the task closed and finishes the activity,
                // so onPostExecute later skips both dismissDialog and updateLoginResponse.
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.setOnCancelListener(new Dialog.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // task is set in doLogin before execute, and this dialog is shown only
                        // from the task's onPreExecute, so task is non-null here.
                        task.closed = true;
                        finish();
                    }
                });
                return mLoadingDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    private class LoginTask extends AsyncTask<Void, Void, Void> {
        public boolean closed = false;
        @Override
        protected void onPreExecute() {
            showDialog(DIALOG_TASKING);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            Log.w(getClass().getName(), "fetch");
            // Clearing first means any failure, whether in encoding, sending or parsing, leaves
            // null, which updateLoginResponse treats as no network.
            studentProfile = null;
            Log.w(getClass().getName(), "Initializing");
            try {
                // a saved token takes the place of the password on auto login
                String value_to_use = password;
                if (token!=null) value_to_use = token;
                String request_type = "verify_login";
                // URLEncoder turns a space into '+'. For example, matric "NOU123456789" with
                // password "a b" gives
                // request_type=verify_login&matric_no=NOU123456789&stu_password=a+b.
                String query = "request_type=" + request_type
                        + "&matric_no=" + URLEncoder.encode(matric_no, "UTF-8")
                        + "&stu_password=" + URLEncoder.encode(value_to_use, "UTF-8");
                query = query.replace(" ", "%20");
                LoginOperation operation = new LoginOperation(null, query);

                // The parsed profile carries a login_response with the status, message and token
                // that updateLoginResponse reads.
                studentProfile = operation.parseResponse(HttpClient.sendRequest(operation));
            } catch (Exception e) {
                studentProfile = null;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // closed is set only by cancelling the progress dialog, and by then the activity is
            // finishing, so no dialog or navigation follows.
            if (!closed) {
                dismissDialog(DIALOG_TASKING);
                updateLoginResponse();
            }

        }

    }

    void updateLoginResponse() {

        // Null means no usable server response; the stored profile is reloaded to decide on an
        // offline entry.
        if (studentProfile == null) {
            studentProfile = EduPortalDataHandler.getInstance(this).getStudentProfile();
            Log.w(getClass().getName(), "Posts is null");
            // An offline entry needs a stored profile and a matching password. Its OK opens the
            // home page, while the network-error dialog's OK only closes the dialog.
            alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
            // With auto login the field holds the stored hash itself; a typed password is hashed.
            if (studentProfile!=null && (token != null ? password.equals(studentProfile.password)
                    : SharedMethods.passwordMatches(password, studentProfile.password))) {
                alertDialog.setTitle("offline login ok");
                alertDialog.setMessage("This operation cannot be completed at the moment, please try again later");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent mainIntent = new Intent(LoginActivity.this, HomePageActivity.class);
                        startActivity(mainIntent);
                        finish();
                    }
                });

            }
            else {
                alertDialog.setTitle("network error");
                alertDialog.setMessage("This operation cannot be completed at the moment, please try again later");
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

            }
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.show();
        } else {
            // Reset on each response; it becomes true only on the success path.
            shouldClose = false;
            // The status is compared case-insensitively, so "success" also passes. Any other value
            // shows the server's message, and the student stays on this screen.
            if (studentProfile.login_response.respone_status
                    .equalsIgnoreCase("SUCCESS")) {
                // The checkbox state at the time of this response is saved, and it decides in the
                // next onCreate whether auto login runs.
                studentProfile.auto_login = auto_login.isChecked();
                // The password is kept only as a salted hash, for the offline check above.
                studentProfile.password = token != null ? password : SharedMethods.hashPassword(password);
                // This response's token replaces the stored one; later auto logins and
                // change_level requests send it in place of the password.
                studentProfile.token = studentProfile.login_response.token;
                shouldClose = true;
                alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setTitle("completed");
                alertDialog.setMessage(studentProfile.login_response.response_message);
                // Saved before leaving, so later reads through getStudentProfile return the new
                // token, hash and auto login flag.
                EduPortalDataHandler.getInstance(this).addStudent(studentProfile);
                Intent mainIntent = new Intent(this, HomePageActivity.class);
                startActivity(mainIntent);
                // finish removes the login screen, so Back from the home page doesn't return here.
                finish();
            } else {
                alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
                alertDialog.setTitle("error");
                alertDialog.setMessage(studentProfile.login_response.response_message);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (shouldClose) {

                        }
                    }
                });
                alertDialog.setIcon(R.mipmap.ic_launcher);
                alertDialog.show();
            }
        }

    }


}

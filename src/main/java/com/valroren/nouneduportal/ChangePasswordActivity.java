/*
 * Lets a student change their portal password. The submit button checks the three fields locally,
 * and only when every check passes does an AsyncTask send the stored matric number with the old
 * and new passwords to the server. A cancelable progress dialog covers the request; cancelling it
 * marks the task closed and finishes the activity, so the result is ignored. The reply is shown in
 * an alert built from the shared title and message fields, and after a SUCCESS status its OK
 * button sets HomePageActivity.changed_password and finishes.
 */
package com.valroren.nouneduportal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.valroren.nouneduportal.data.EduPortalDataHandler;
import com.valroren.nouneduportal.model.JSonResponse;
import com.valroren.nouneduportal.model.StudentProfile;
import com.valroren.nouneduportal.network.HttpClient;
import com.valroren.nouneduportal.operations.JsonResponseOperation;

import java.net.URLEncoder;

public class ChangePasswordActivity extends AppCompatActivity {
    /**
     * Dialog id used by showDialog and dismissDialog and matched in onCreateDialog.
     */
    public final static int DIALOG_TASKING = 1;
    ProgressDialog mLoadingDialog;
    /**
     * Read by the progress dialog's cancel listener. doChange assigns it before execute(), so it
     * is set by the time onPreExecute shows the dialog.
     */
    ChangePasswordTask task;
    String title;
    String message;
    int type;
    AlertDialog alertDialog;
    TextInputLayout old_password_wrapper;
    TextInputLayout new_password_wrapper;
    TextInputLayout confirm_password_wrapper;
    EditText old_password;
    EditText new_password;
    EditText confirm_password;
    Button submit_button;
    /**
     * Read on the UI thread in doChange and then read by doInBackground, so they hold the values
     * from the moment of submission.
     */
    String oldpassword;
    String newpassword;
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Re-applies the portrait lock after every configuration change.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    boolean busy=false;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState){
        // Must run before content is added, which is why it comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.change_password_layout);
        old_password_wrapper=(TextInputLayout)findViewById(R.id.old_password_wrapper);
        new_password_wrapper=(TextInputLayout)findViewById(R.id.new_password_wrapper);
        confirm_password_wrapper=(TextInputLayout)findViewById(R.id.confirm_password_wrapper);
        old_password=(EditText)findViewById(R.id.old_password);
        new_password=(EditText)findViewById(R.id.new_password);
        confirm_password=(EditText)findViewById(R.id.confirm_password);
        submit_button=(Button)findViewById(R.id.submit_button);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doChange();
            }
        });
    }
    /**
     * Clears old errors first so messages from an earlier attempt don't linger, then uses message
     * as a failure flag. Example: empty current password plus a confirm value that differs from
     * the new one shows two errors and sends nothing. An empty new password skips the confirm
     * check because of the else-if.
     */
    void doChange(){
        old_password_wrapper.setError(null);
        new_password_wrapper.setError(null);
        confirm_password_wrapper.setError(null);
        oldpassword=old_password.getText().toString();
        newpassword=new_password.getText().toString();
        String cp=confirm_password.getText().toString();
        message="";

        if(oldpassword.length()==0){
            message="Error";
            old_password_wrapper.setError("Current password is required");
        }
        if(newpassword.length()==0){
            message="Error";
            new_password_wrapper.setError("New password required");
        }else if(!(newpassword.equals(cp))){
            message="Error";
            confirm_password_wrapper.setError("Confirm password doesnt match New password");
        }
        // A non-empty message means at least one check failed and its error is already shown on
        // its field.
        if(message.length()>0){
            return;
        }
        task=new ChangePasswordTask();
        task.execute();
    }
    /**
     * Uses the title and message fields, so callers must set both before calling. submitAfter is
     * true only for a SUCCESS reply.
     */
    void setSingleMessage(final boolean submitAfter){

        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(submitAfter){
                    HomePageActivity.changed_password=true;
                    finish();
                }
            }
        });
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.show();
    }
    @Override
    protected Dialog onCreateDialog(int id){
        Dialog result;
        switch (id) {
            case DIALOG_TASKING:

                mLoadingDialog = new ProgressDialog(this);
                mLoadingDialog.setTitle("");
                mLoadingDialog.setMessage("Please wait");
                // Back can cancel the wait, but touching outside the dialog does not.
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Makes onPostExecute skip dismissing the dialog and showing the alert,
                        // since the activity is finishing.
                        task.closed = true;

                        ChangePasswordActivity.this.finish();
                    }

                });
                result = mLoadingDialog;
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }
    private class ChangePasswordTask extends AsyncTask<Void, Void, Void> {
        JSonResponse jSonResponse;
        boolean closed = false;

        protected void onPreExecute() {
            showDialog(DIALOG_TASKING);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            Log.w(getClass().getName(), "fetch");
            jSonResponse = null;
            Log.w(getClass().getName(), "Initializing");
            try
            {
                // The matric number comes from the locally stored student profile.
                StudentProfile studentProfile = EduPortalDataHandler.getInstance(ChangePasswordActivity.this).getStudentProfile();

                String request_type="change_student_password";

                String urlParams = "request_type=" + request_type;
                urlParams += "&matric_no=" + URLEncoder.encode(studentProfile.matric_no, "UTF-8");
                // passwords may contain '&', '=' or other reserved characters
                urlParams += "&stu_password=" + URLEncoder.encode(oldpassword, "UTF-8");
                urlParams += "&new_stu_password=" + URLEncoder.encode(newpassword, "UTF-8");
                // URLEncoder turns spaces into '+', so the encoded values contain none, and this
                // only affects spaces in request_type.
                urlParams = urlParams.replace(" ", "%20");
                // Builds the request from the encoded parameters, sends it through HttpClient and
                // parses the reply into a JSonResponse.
                JsonResponseOperation op = new JsonResponseOperation(null, urlParams);
                jSonResponse = op.parseResponse(HttpClient.sendRequest(op));

            }
            catch (Exception e)
            {
                // Any failure, including a missing profile or a network error, leaves jSonResponse
                // null, which is later reported as a network error.
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {
            // Skipped after cancellation, because the dialog was already dismissed by cancelling.
            if (!closed) {
                dismissDialog(DIALOG_TASKING);
                updateChangePasswordResponse(jSonResponse);
            }
        }
    }
    /**
     * A null response gives the generic network-error alert. Otherwise the server's status becomes
     * the title. The status test ignores case, so "success" and "Success" both finish the activity
     * after OK.
     */
    void updateChangePasswordResponse(JSonResponse jSonResponse){
        if(jSonResponse==null){
            title="Network Error";
            message="This operation cannot be completed at the moment, please try again later";
            setSingleMessage(false);
        }else{
            title=jSonResponse.respone_status;
            message=jSonResponse.response_message;
            if(jSonResponse.respone_status.equalsIgnoreCase("SUCCESS")){
                setSingleMessage(true);
            }else{
                setSingleMessage(false);
            }
        }
    }
}

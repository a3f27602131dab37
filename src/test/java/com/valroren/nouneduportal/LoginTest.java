package com.valroren.nouneduportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends PortalTest {

    private static String error(LoginActivity login, int wrapper) {
        CharSequence error = ((TextInputLayout) login.findViewById(wrapper)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void launchOpensSignInAndEmptyFormShowsBothErrors() {
        LoginActivity login = launch();
        login.findViewById(R.id.login_button).performClick();
        assertEquals("Matric No must be 12 characters", error(login, R.id.txt_matric_no_wrapper));
        assertEquals("Password required for sign in", error(login, R.id.txt_password_wrapper));
        assertNull(login.task);
    }
}

package com.vallavik.reliefmonitoring;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.vallavik.reliefmonitoring.Activities.General.LoginActivity;
import com.vallavik.reliefmonitoring.Activities.Ngo.NgoMainActivity;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class AccountJobsTest extends JobTest {

    @Test
    public void loginRoutesAnNgoMemberToTheNgoScreen() throws Exception {
        reply("1", "Welcome", "Asad|7|token-7||03001234567|||||1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((EditText) login.findViewById(R.id.emailET)).setText("03001234567");
        ((EditText) login.findViewById(R.id.passwordET)).setText("secret1");
        ((Button) login.findViewById(R.id.loginBtn)).performClick();

        Map<String, String> form = takeForm();
        assertEquals("USER_LOGIN", form.get("process"));
        assertEquals("03001234567", form.get("useremail"));
        assertEquals("secret1", form.get("loginpassword"));
        assertEquals(NgoMainActivity.class.getName(), screenName(waitForScreen(login)));
        assertEquals("7", PrefsManager.read("UserId", ""));
        assertEquals("token-7", PrefsManager.read("UserToken", ""));
        assertEquals("1", PrefsManager.read("UserType", ""));
    }

    @Test
    public void loginWithoutANumberShowsItsMessage() {
        LoginActivity login = open(LoginActivity.class);
        ((Button) login.findViewById(R.id.loginBtn)).performClick();
        assertEquals("Mobile Number is *mandatory!", dialogMessage());
        assertEquals(0, server.getRequestCount());
    }
}

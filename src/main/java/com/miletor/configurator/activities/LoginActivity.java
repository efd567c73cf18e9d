/*
 * Signs a user in and hands over to MainActivity. onCreate skips the form when Settings already
 * holds a user; otherwise the button runs login, which checks both fields and starts LoginTask
 * with a JSON body. LoginTask posts it off the main thread. On success it writes the user, cookies
 * and token to Settings before opening the sensor list; every failure path leaves Settings
 * untouched and keeps this screen open.
 */
package com.miletor.configurator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.miletor.configurator.R;
import com.miletor.configurator.api.HttpResponseContainer;
import com.miletor.configurator.api.WasteItAsyncTask;
import com.miletor.configurator.entity.User;
import com.miletor.configurator.utils.Const;
import com.miletor.configurator.utils.Settings;
import com.miletor.configurator.utils.Utils;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen and launcher. With a user already stored it goes straight on to the sensor list.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Bound in onCreate only when the form is shown; login runs only from that form's button, so
     * it never reads these fields unbound.
     */
    private EditText emailEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a returning user never sees the form; the return keeps
        // the rest of onCreate from inflating views for an activity that is already finishing.
        if (new Settings(this).getUser() != null) {
            showMainActivity();
            return;
        }

        setContentView(R.layout.activity_login);
        emailEditText = findViewById(R.id.email);
        passwordEditText = findViewById(R.id.password);
        Button loginBtn = findViewById(R.id.login_btn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Marks each empty field and sends nothing; otherwise posts {"email","password"} to the sign-in address.
     */
    private void login() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        // Both fields are checked before returning, so an empty e-mail and an empty password are
        // marked in one tap rather than one at a time.
        boolean filled = true;
        if (TextUtils.isEmpty(email)) {
            emailEditText.setError(getString(R.string.empty_field));
            filled = false;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.empty_field));
            filled = false;
        }
        if (!filled) {
            return;
        }

        // Gson builds the body, so quotes or backslashes in the password are escaped instead of
        // breaking the JSON.
        JsonObject credentials = new JsonObject();
        credentials.addProperty("email", email);
        credentials.addProperty("password", password);
        new LoginTask().execute(credentials.toString());
    }

    private void showMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish takes the login screen off the back stack, so Back from the sensor list does not
        // return to the form.
        finish();
    }

    /**
     * Signs in; on 200 stores the user, the session cookies and the access token, then opens the sensor list.
     * Any other answer shows login_failed and stores nothing.
     */
    private class LoginTask extends WasteItAsyncTask<String, Void> {

        LoginTask() {
            super(LoginActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The base class cancels the task when there is no connection.
            if (!isCancelled()) {
                progressDialog.show();
            }
        }

        @Override
        protected HttpResponseContainer doInBackground(String... params) {
            return mHttpRequest.doPost(Const.serverUrl(Const.API_BASE_URL_V1) + Const.API_LOGIN, params[0]);
        }

        /**
         * Here 401 means a wrong e-mail or password, not an expired session, so the base class's
         * log-out-and-restart is skipped for it.
         */
        @Override
        protected void onPostExecute(HttpResponseContainer responseContainer) {
            // Checked before super.onPostExecute, which is bypassed for this status, so the
            // progress dialog has to be closed here.
            if (responseContainer.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Utils.displayToast(getActivity(), R.string.login_failed);
                return;
            }

            super.onPostExecute(responseContainer);

            if (getStatusCode() != HttpURLConnection.HTTP_OK) {
                Utils.displayToast(getActivity(), R.string.login_failed);
                return;
            }

            try {
                // Every field is read before Settings is touched: a missing access_token, user or
                // user e-mail throws and nothing is stored, while login, names and role fall back
                // to empty strings through optString.
                JSONObject json = new JSONObject(getBody());
                String accessToken = json.getString("access_token");
                JSONObject userJson = json.getJSONObject("user");

                User user = new User();
                user.setEmail(userJson.getString("email"));
                user.setLogin(userJson.optString("login"));
                user.setFirstName(userJson.optString("first_name"));
                user.setLastName(userJson.optString("last_name"));
                user.setRoleCode(userJson.optString("role"));

                Settings settings = new Settings(getActivity());
                settings.loginUser(user, responseContainer.getCookies());
                settings.setAccessToken(accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.displayToast(getActivity(), R.string.login_failed);
                return;
            }

            showMainActivity();
        }
    }
}

/*
 * Base for background HTTP tasks tied to an Activity. onPreExecute checks the network and prepares
 * a progress dialog, and subclasses run the request in doInBackground with mHttpRequest.
 * onPostExecute then stores the reply, dismisses the dialog if it is showing, and sends the user
 * back to login on a 401.
 */
package com.miletor.configurator.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.miletor.configurator.R;
import com.miletor.configurator.activities.LoginActivity;
import com.miletor.configurator.utils.Log;
import com.miletor.configurator.utils.Settings;
import com.miletor.configurator.utils.Utils;

import javax.net.ssl.HttpsURLConnection;

public abstract class WasteItAsyncTask<T, D> extends AsyncTask<T, D, HttpResponseContainer> {
    protected Activity mActivity;
    protected HttpRequest mHttpRequest;
    private String mBody;
    private int mStatusCode;
    protected boolean mShowInternetAvailability;
    protected ProgressDialog progressDialog;

    protected WasteItAsyncTask(Activity activity) {
        mActivity = activity;
        // Settings built from the activity supplies the access token and cookies that HttpRequest
        // sends.
        mHttpRequest = new HttpRequest(new Settings(mActivity));
        mShowInternetAvailability = true;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    public String getBody() {
        return mBody;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    protected void onPostExecute(HttpResponseContainer responseContainer) {
        super.onPostExecute(responseContainer);

        // responseContainer must not be null; HttpRequest's methods always return one.
        mStatusCode = responseContainer.getStatusCode();
        mBody = responseContainer.getBody();

        // The dialog is dismissed only if something has shown it, since onPreExecute only creates
        // it.
        if (progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ex) {
                Log.e(ex.toString());
            }
        }

        // On a 401 the stored session is cleared and the user is told it expired. LoginActivity is
        // then started with CLEAR_TOP, and this activity finishes.
        if (mStatusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
            new Settings(getActivity()).logoutUser();

            Utils.displayToast(getActivity(), R.string.session_expired);

            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    protected void onPreExecute() {
        // When offline with mShowInternetAvailability set, a toast is shown and the task is
        // cancelled, so AsyncTask calls onCancelled instead of onPostExecute. When the flag is
        // false, the task runs anyway. The dialog is created in both cases.
        if (!Utils.isNetworkAvailable(getActivity())) {
            if (mShowInternetAvailability) {
                Utils.displayToast(getActivity(), R.string.no_connections);
                cancel(true);
            }
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setOwnerActivity(getActivity());
        progressDialog.setMessage(getActivity().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }
}

/*
 * Sends a configuration on a worker thread through CustomClient.putConfigure and reports the
 * ResultPojo to the listener on the UI thread. Cancelling the task also cancels the request tagged
 * PutConfigure.
 */
package com.miletor.configurator.tasks;

import android.os.AsyncTask;

import com.miletor.configurator.api.ApiClient;
import com.miletor.configurator.api.CustomClient;
import com.miletor.configurator.enums.RequestTag;
import com.miletor.configurator.interfaces.PutConfigureListener;
import com.miletor.configurator.pojos.ResultPojo;

public class PutConfigureTask extends AsyncTask<String, Void, ResultPojo> {

    private PutConfigureListener putConfigureListener;

    public PutConfigureTask(PutConfigureListener putConfigureListener) {
        this.putConfigureListener = putConfigureListener;
    }

    @Override
    protected ResultPojo doInBackground(String... params) {
        // Needs two arguments, passed on in the order given; with fewer, params[1] throws
        // ArrayIndexOutOfBoundsException.
        return CustomClient.putConfigure(params[0], params[1]);
    }

    @Override
    protected void onCancelled() {
        // Takes the place of onPostExecute after a cancel, so the listener gets no callback on
        // that path.
        ApiClient.cancelRequest(RequestTag.PutConfigure);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(ResultPojo resultPojo) {
        if (this.putConfigureListener != null) {
            putConfigureListener.putConfigure(resultPojo);
        }
    }
}

/*
 * Requests stand data on a worker thread through CustomClient.getStands with the first execute
 * argument and passes the result to the listener on the UI thread. Cancelling the task also
 * cancels the request tagged GetStands.
 */
package com.miletor.configurator.tasks;

import android.os.AsyncTask;

import com.miletor.configurator.api.ApiClient;
import com.miletor.configurator.api.CustomClient;
import com.miletor.configurator.enums.RequestTag;
import com.miletor.configurator.interfaces.GetStandsListener;
import com.miletor.configurator.pojos.StandsPojo;

public class GetStandsTask extends AsyncTask<String, Void, StandsPojo> {

    private GetStandsListener getStandsListener;

    public GetStandsTask(GetStandsListener getStandsListener) {
        this.getStandsListener = getStandsListener;
    }

    @Override
    protected StandsPojo doInBackground(String... params) {
        // Needs at least one argument, otherwise params[0] throws ArrayIndexOutOfBoundsException.
        return CustomClient.getStands(params[0]);
    }

    @Override
    protected void onCancelled() {
        // Replaces onPostExecute once the task is cancelled, so no result reaches the listener.
        ApiClient.cancelRequest(RequestTag.GetStands);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(StandsPojo standsPojo) {
        if (this.getStandsListener != null) {
            getStandsListener.getStands(standsPojo);
        }
    }
}

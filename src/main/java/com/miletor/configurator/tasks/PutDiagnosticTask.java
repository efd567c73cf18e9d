/*
 * Sends diagnostic data on a worker thread through CustomClient.putDiagnostic with the first
 * execute argument and reports the TestResultPojo to the listener on the UI thread. Cancelling the
 * task also cancels the request tagged PutDiagnostic.
 */
package com.miletor.configurator.tasks;

import android.os.AsyncTask;

import com.miletor.configurator.api.ApiClient;
import com.miletor.configurator.api.CustomClient;
import com.miletor.configurator.enums.RequestTag;
import com.miletor.configurator.interfaces.PutDiagnosticListener;
import com.miletor.configurator.pojos.TestResultPojo;

public class PutDiagnosticTask extends AsyncTask<String, Void, TestResultPojo> {

    private PutDiagnosticListener putDiagnosticListener;

    public PutDiagnosticTask(PutDiagnosticListener putDiagnosticListener) {
        this.putDiagnosticListener = putDiagnosticListener;
    }

    @Override
    protected TestResultPojo doInBackground(String... params) {
        // Needs at least one argument; any further arguments are ignored.
        return CustomClient.putDiagnostic(params[0]);
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after a cancel, so the listener is not called.
        ApiClient.cancelRequest(RequestTag.PutDiagnostic);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(TestResultPojo testResultPojo) {
        // A null listener drops the result; a null result is forwarded unchanged.
        if (this.putDiagnosticListener != null) {
            putDiagnosticListener.putDiagnostic(testResultPojo);
        }
    }
}

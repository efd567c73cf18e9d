/*
 * Sends a template on a worker thread through CustomClient.putTemplate and passes the ResultPojo
 * to the listener on the UI thread. Cancelling the task also cancels the request tagged
 * PutTemplate.
 */
package com.miletor.configurator.tasks;

import android.os.AsyncTask;

import com.miletor.configurator.api.ApiClient;
import com.miletor.configurator.api.CustomClient;
import com.miletor.configurator.enums.RequestTag;
import com.miletor.configurator.interfaces.PutTemplateListener;
import com.miletor.configurator.pojos.ResultPojo;

public class PutTemplateTask extends AsyncTask<String, Void, ResultPojo> {

    private PutTemplateListener putTemplateListener;

    public PutTemplateTask(PutTemplateListener putTemplateListener) {
        this.putTemplateListener = putTemplateListener;
    }

    @Override
    protected ResultPojo doInBackground(String... params) {
        // Needs two arguments, forwarded in the order given; with fewer, params[1] throws
        // ArrayIndexOutOfBoundsException.
        return CustomClient.putTemplate(params[0], params[1]);
    }

    @Override
    protected void onCancelled() {
        // Replaces onPostExecute after a cancel, so no result reaches the listener.
        ApiClient.cancelRequest(RequestTag.PutTemplate);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(ResultPojo putTemplatePojo) {
        if (this.putTemplateListener != null) {
            putTemplateListener.putTemplate(putTemplatePojo);
        }
    }
}

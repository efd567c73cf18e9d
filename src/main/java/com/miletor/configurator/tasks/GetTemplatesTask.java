/*
 * Loads templates on a worker thread through CustomClient.getTemplates and gives the result to the
 * listener on the UI thread. Cancelling the task also cancels the request tagged GetTemplates.
 */
package com.miletor.configurator.tasks;

import android.os.AsyncTask;

import com.miletor.configurator.api.ApiClient;
import com.miletor.configurator.api.CustomClient;
import com.miletor.configurator.enums.RequestTag;
import com.miletor.configurator.interfaces.GetTemplatesListener;
import com.miletor.configurator.pojos.TemplatesPojo;

public class GetTemplatesTask extends AsyncTask<String, Void, TemplatesPojo> {

    private GetTemplatesListener getTemplatesListener;

    public GetTemplatesTask(GetTemplatesListener getTemplatesListener) {
        this.getTemplatesListener = getTemplatesListener;
    }

    @Override
    protected TemplatesPojo doInBackground(String... param) {
        // The argument array is ignored, so execute can be called with no arguments.
        return CustomClient.getTemplates();
    }

    @Override
    protected void onCancelled() {
        // Called instead of onPostExecute after a cancel, so the listener hears only of runs that
        // finished.
        ApiClient.cancelRequest(RequestTag.GetTemplates);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(TemplatesPojo templatesPojo) {
        // Null results pass through unchanged; without a listener the result is simply discarded.
        if (this.getTemplatesListener != null) {
            getTemplatesListener.getTemplates(templatesPojo);
        }
    }
}

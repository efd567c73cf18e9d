/*
 * Loads the firmware list on a worker thread through CustomClient.getFirmwareList and delivers it
 * to the listener on the UI thread. Cancelling the task also asks ApiClient to cancel the request
 * tagged GetFirmwareList.
 */
package com.miletor.configurator.tasks;

import android.os.AsyncTask;

import com.miletor.configurator.api.ApiClient;
import com.miletor.configurator.api.CustomClient;
import com.miletor.configurator.enums.RequestTag;
import com.miletor.configurator.interfaces.GetFirmwaresListListener;
import com.miletor.configurator.pojos.FirmwaresPojo;

public class GetFirmwaresListTask extends AsyncTask<String, Void, FirmwaresPojo> {

    private GetFirmwaresListListener getFirmwaresListListener;

    public GetFirmwaresListTask(GetFirmwaresListListener getFirmwaresListListener) {
        this.getFirmwaresListListener = getFirmwaresListListener;
    }

    @Override
    protected FirmwaresPojo doInBackground(String... params) {
        // The execute arguments are ignored, so the task can be started with none.
        return CustomClient.getFirmwareList();
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after a cancel, so the listener is not called in that
        // case.
        ApiClient.cancelRequest(RequestTag.GetFirmwareList);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(FirmwaresPojo firmwaresPojo) {
        // A null result from the client is passed to the listener unchanged; a null listener just
        // drops it.
        if (this.getFirmwaresListListener != null) {
            getFirmwaresListListener.getFirmwaresList(firmwaresPojo);
        }
    }
}

/*
 * Fetches firmware content on a worker thread through CustomClient.getFirmware, using the first
 * argument passed to execute, and hands the result to the listener on the UI thread. Cancelling
 * the task also asks ApiClient to cancel the request tagged GetFirmware.
 */
package com.miletor.configurator.tasks;

import android.os.AsyncTask;

import com.miletor.configurator.api.ApiClient;
import com.miletor.configurator.api.CustomClient;
import com.miletor.configurator.enums.RequestTag;
import com.miletor.configurator.interfaces.GetFirmwareListener;
import com.miletor.configurator.pojos.FirmwareContentPojo;

public class GetFirmwareTask extends AsyncTask<String, Void, FirmwareContentPojo> {

    /**
     * May be null; onPostExecute then drops the result.
     */
    private GetFirmwareListener getFirmwareListener;

    public GetFirmwareTask(GetFirmwareListener getFirmwareListener) {
        this.getFirmwareListener = getFirmwareListener;
    }

    @Override
    protected FirmwareContentPojo doInBackground(String... params) {
        // Needs at least one argument: execute() with none throws ArrayIndexOutOfBoundsException
        // here.
        return CustomClient.getFirmware(params[0]);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task is cancelled, so the
        // listener gets nothing on that path.
        ApiClient.cancelRequest(RequestTag.GetFirmware);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(FirmwareContentPojo firmwareContentPojo) {
        if (this.getFirmwareListener != null) {
            getFirmwareListener.getFirmware(firmwareContentPojo);
        }
    }
}

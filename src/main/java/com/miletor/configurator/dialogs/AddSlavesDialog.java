/*
 * Shows a dialog listing the slave devices selected in the fragment. When the selection is smaller
 * than Const.MAX_NUMBER_OF_SLAVES, it asks btChatMaker to add the first of them. The selection
 * list, the counter for the device being handled and the command sender all live on the
 * SensorDetailFragment, so the dialog and the fragment share that state. addSlaves must run before
 * updateDeviceStatus, because it creates the adapter that the update refreshes.
 */
package com.miletor.configurator.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.miletor.configurator.R;
import com.miletor.configurator.adapters.AddSlavesAdapter;
import com.miletor.configurator.enums.AddSlaveChoice;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.status.AddSlaveStatus;
import com.miletor.configurator.utils.Const;

public class AddSlavesDialog {

    public AddSlavesDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    private SensorDetailFragment sensorDetailFragment;

    /**
     * Created by addSlaves and stays null until then.
     */
    private AddSlavesAdapter itemsAdapter;

    /**
     * Public so that other code can drive the bar; addSlaves reassigns it from the layout on each
     * call.
     */
    public ProgressBar progressBar;

    /**
     * Only the first selected slave is sent from here, and nothing when none is selected; fragment
     * code advances selectedDeviceCounter and updates rows through updateDeviceStatus.
     */
    public void addSlaves() {
        // An empty selection returns before any dialog exists, so itemsAdapter and progressBar
        // keep whatever they held before.
        if(sensorDetailFragment.selectedSlaveDevices.isEmpty()) return;
        final Dialog dialog = new Dialog(sensorDetailFragment.getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.applying_add_slaves);

        ListView sensorListView = dialog.findViewById(R.id.sensor_list);
        progressBar = dialog.findViewById(R.id.applying_progress_bar);
        // The adapter gets the fragment's own list, so status changes written back into that list
        // appear in its rows.
        itemsAdapter = new AddSlavesAdapter(sensorDetailFragment.getContext(), R.layout.device_template_item, sensorDetailFragment.selectedSlaveDevices);
        sensorListView.setAdapter(itemsAdapter);

        // Fifteen is the most slaves accepted.
        if(sensorDetailFragment.selectedSlaveDevices.size() < Const.MAX_NUMBER_OF_SLAVES){
            System.out.println("### device 0 "+sensorDetailFragment.selectedSlaveDevices.get(0).getName());
            // Only element 0 is sent from here. A selection of exactly the limit falls to the else
            // branch, because the test is strict.
            sensorDetailFragment.btChatMaker.addSlaves(sensorDetailFragment.selectedSlaveDevices.get(0).getName());
        }else{
            sensorDetailFragment.displayToast(R.string.to_much_slaves);
            // The dialog was never shown, and returning here also skips wiring the cancel button.
            dialog.dismiss();
            return;
        }

        Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    public void updateDeviceStatus(AddSlaveChoice addSlaveChoice) {
        // selectedDeviceCounter is used as the index, so it must lie within the selection; calling
        // this before addSlaves has built the adapter fails on a null itemsAdapter.
        AddSlaveStatus selectedDevice = sensorDetailFragment.selectedSlaveDevices.get(sensorDetailFragment.selectedDeviceCounter);
        selectedDevice.setAddSlaveChoice(addSlaveChoice);
        // set stores the same modified object back at its index, and refreshDevice then redraws
        // just that row.
        sensorDetailFragment.selectedSlaveDevices.set(sensorDetailFragment.selectedDeviceCounter, selectedDevice);
        itemsAdapter.refreshDevice(sensorDetailFragment.selectedDeviceCounter, selectedDevice);
    }
}

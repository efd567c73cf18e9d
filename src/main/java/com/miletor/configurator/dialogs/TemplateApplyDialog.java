package com.miletor.configurator.dialogs;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.miletor.configurator.R;
import com.miletor.configurator.activities.MainActivity;

import java.util.ArrayList;

/**
 * Lets the user tick the scanned sensors that get the chosen template, then starts the template
 * run on the activity.
 */
public class TemplateApplyDialog {

    private MainActivity activity;

    public TemplateApplyDialog(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The template itself is already stored in activity.templatePojoSave; only its name is passed
     * on, for the title of the progress dialog.
     */
    public void showAlertDialogTemplateApply(final String templateName) {
        // A copy of the scan list, so rows keep their indexes if the scan adds devices while the
        // dialog is open.
        final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(activity.deviceListAdapter.getmLeDevices());
        // Names are in the same order as devices, so an item index from the dialog is also a
        // device index.
        final String[] deviceNames = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            deviceNames[i] = devices.get(i).getName();
        }
        // All false, so no sensor is ticked when the dialog opens.
        final boolean[] checkedDevices = new boolean[devices.size()];

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(activity.getString(R.string.title_apply_template) + " " + templateName);
        alertDialogBuilder.setMultiChoiceItems(deviceNames, checkedDevices, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // The listener keeps this array in step with the dialog; the OK button reads the
                // ticks from here.
                checkedDevices[which] = isChecked;
            }
        });
        // Cancel leaves activity.selectedBleDevices as it was.
        alertDialogBuilder.setNegativeButton("Cancel", null);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Kept in list order; connectToSelectedDevices works through them one by one.
                activity.selectedBleDevices.clear();
                for (int i = 0; i < devices.size(); i++) {
                    if (checkedDevices[i]) {
                        activity.selectedBleDevices.add(devices.get(i));
                    }
                }
                // Called even when nothing is ticked, with an empty selection.
                activity.connectToSelectedDevices(templateName);
            }
        });
        alertDialogBuilder.show();
    }
}

package com.miletor.configurator.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.miletor.configurator.R;
import com.miletor.configurator.enums.AddSlaveChoice;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.status.AddSlaveStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the slave ids a master reported and, for a master, lets the user add scanned sensors as
 * slaves through AddSlavesDialog.
 */
public class SlaveDialog {

    public SlaveDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    private SensorDetailFragment sensorDetailFragment;

    /**
     * slaves is the GetSlaves result parsed by BTChatMaker.parseSlaves. The add button is offered
     * only while the connected sensor is a master.
     */
    public void openSlaveDialog(final List<String> slaves) {
        AlertDialog.Builder builder = new AlertDialog.Builder(sensorDetailFragment.getContext());
        builder.setTitle(R.string.slaves);
        // An empty list shows a dialog with only its title and buttons.
        builder.setItems(slaves.toArray(new String[slaves.size()]), null);
        builder.setPositiveButton("OK", null);
        // The master check runs when the dialog opens, so a role change afterwards does not add or
        // remove the button.
        if (sensorDetailFragment.isDeviceMaster()) {
            builder.setNeutralButton(R.string.add_slaves, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAddSlavesDialog();
                }
            });
        }
        builder.show();
    }

    /**
     * Candidates are the names scanned on the list screen ("name;name;..."), without the sensor
     * itself; AddSlavesDialog refuses too many.
     */
    private void openAddSlavesDialog() {
        final List<String> candidates = new ArrayList<>();
        // split drops trailing empty entries. Duplicate names in the scan string stay in the list
        // as separate rows.
        for (String name : sensorDetailFragment.scanedDevices.split(";")) {
            // Compares against uid exactly, so the connected sensor is never offered as its own
            // slave.
            if (!name.equals(sensorDetailFragment.uid)) {
                candidates.add(name);
            }
        }
        // Parallel to candidates by index. Every row starts unchecked.
        final boolean[] checkedCandidates = new boolean[candidates.size()];

        AlertDialog.Builder builder = new AlertDialog.Builder(sensorDetailFragment.getContext());
        builder.setTitle(R.string.add_slaves);
        builder.setMultiChoiceItems(candidates.toArray(new String[candidates.size()]), checkedCandidates,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the row position, so it indexes both candidates and this array.
                        checkedCandidates[which] = isChecked;
                    }
                });
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<AddSlaveStatus> chosen = new ArrayList<>();
                for (int i = 0; i < candidates.size(); i++) {
                    if (checkedCandidates[i]) {
                        chosen.add(new AddSlaveStatus(candidates.get(i), AddSlaveChoice.Default));
                    }
                }
                // Nothing is sent when no row is checked, and the previous selection is kept.
                if (chosen.size() > 0) {
                    // addSlaves sends the first name; the fragment's AddSlave replies advance
                    // selectedDeviceCounter through the rest.
                    sensorDetailFragment.selectedSlaveDevices.clear();
                    // Replaces any earlier selection rather than appending to it.
                    sensorDetailFragment.selectedSlaveDevices.addAll(chosen);
                    // Reset so sending starts with the first chosen name.
                    sensorDetailFragment.selectedDeviceCounter = 0;
                    sensorDetailFragment.addSlavesDialog.addSlaves();
                }
            }
        });
        builder.show();
    }
}

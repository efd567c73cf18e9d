/*
 * Wires the fragment's Bluetooth role spinner so that picking an entry sends the matching role
 * command and marks that a reboot is needed. Positions 1, 2 and 3 send setMaster, setSlave and
 * setStandalone through btChatMaker. Each send is skipped when diagnosticPacket.getRole() holds
 * the value that case compares against. Position 0 and refused choices instead reset the spinner
 * from the reported role through the inherited setSpinner. Nothing runs unless the fragment is
 * connected with its service and holds a diagnostic packet, and the fragment's bluetoothFirstSett
 * flag keeps those resets from being treated as user picks.
 */
package com.miletor.configurator.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;

public class BluetoothRoleDialog extends SpinnerDialog{

    protected final static String TAG = "BluetoothRoleDialog";


    public BluetoothRoleDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    private SensorDetailFragment sensorDetailFragment;


    /**
     * Only installs the listener; calling it again replaces the earlier listener on the same
     * spinner.
     */
    public void setBluetoothType(){
        sensorDetailFragment.bluetoothSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                if (sensorDetailFragment.isConnectAndService) {
                        if (sensorDetailFragment.diagnosticPacket != null) {
                            switch (position) {
                                case 0:
                                    // bluetoothFirstSett is false only while a setSpinner reset
                                    // runs, so any selection event raised during that reset does
                                    // nothing in every case.
                                    if (sensorDetailFragment.bluetoothFirstSett) {
                                        sensorDetailFragment.bluetoothFirstSett = false;
                                        setSpinner(sensorDetailFragment.diagnosticPacket.getRole(), sensorDetailFragment.bluetoothSelect);
                                    }
                                    break;

                                case 1://Master
                                    if (sensorDetailFragment.bluetoothFirstSett) {
                                        // When canIBeMaster refuses, a toast appears and the
                                        // spinner goes back to the reported role; no command is
                                        // sent.
                                        if(sensorDetailFragment.canIBeMaster()){
                                            // Example: with a reported role of "0", choosing
                                            // position 1 sends nothing and does not reset the
                                            // spinner.
                                            if(!sensorDetailFragment.diagnosticPacket.getRole().equals("0")){
                                                sensorDetailFragment.btChatMaker.setMaster();
                                                sensorDetailFragment.setRebootNeeded();
                                            }
                                        }else{
                                            sensorDetailFragment.displayToast(R.string.no_module_for_master);
                                            sensorDetailFragment.bluetoothFirstSett = false;
                                            setSpinner(sensorDetailFragment.diagnosticPacket.getRole(), sensorDetailFragment.bluetoothSelect);
                                        }
                                    }
                                    break;

                                case 2://Slave
                                    if (sensorDetailFragment.bluetoothFirstSett) {
                                        // A reported role of "1" resets the spinner here instead
                                        // of sending setSlave.
                                        if(sensorDetailFragment.diagnosticPacket.getRole().equals("1")){
                                            sensorDetailFragment.bluetoothFirstSett = false;
                                            setSpinner(sensorDetailFragment.diagnosticPacket.getRole(), sensorDetailFragment.bluetoothSelect);
                                        }else{
                                            sensorDetailFragment.btChatMaker.setSlave();
                                            sensorDetailFragment.setRebootNeeded();
                                        }
                                    }
                                    break;

                                case 3://Forced standalone
                                    if (sensorDetailFragment.bluetoothFirstSett) {
                                        // This case has no refusal path, so any reported role
                                        // other than "2" leads to setStandalone.
                                        if(!sensorDetailFragment.diagnosticPacket.getRole().equals("2")){
                                            sensorDetailFragment.btChatMaker.setStandalone();
                                            sensorDetailFragment.setRebootNeeded();
                                        }
                                    }
                                    break;
                            }
                            // Restores the flag after every handled event, so the next user pick
                            // is acted on again.
                            sensorDetailFragment.bluetoothFirstSett = true;
                        }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }
}

/*
 * Reacts to selections in the fragment's networkSelect spinner by switching the device's transmit
 * radio. Spinner positions 0 to 6 map one-to-one to the command strings "0" to "6" and the same
 * integers. Positions 1 and 2 are first checked with checkNetworkModule against the packet's
 * getLoraId and getSigfoxId values, and a failed check resets the spinner to 0 with a toast.
 * Selections are ignored unless the fragment is connected and has a diagnostic packet.
 */
package com.miletor.configurator.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.miletor.configurator.R;
import com.miletor.configurator.enums.NetworkType;
import com.miletor.configurator.fragments.SensorDetailFragment;

@SuppressWarnings("deprecation")
public class NetworkDialog extends SpinnerDialog {

    protected static final String TAG = "NetworkDialog";
    private SensorDetailFragment sensorDetailFragment;

    public NetworkDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    /**
     * Resetting the spinner to position 0 can itself fire onItemSelected for position 0, which
     * then goes through the normal position-0 path.
     */
    private void otherChoice() {
        sensorDetailFragment.networkSelect.setSelection(0);
        sensorDetailFragment.displayToast(R.string.not_support_network);
    }

    /**
     * Acts only when commandValue differs from the packet's current txRadio, so reselecting the
     * current network sends nothing and doesn't request a reboot. The packet is updated right
     * after the command is sent so later comparisons see the new value; the template, networkType
     * and the reboot flag follow.
     */
    public void sendNetworkCommand(String commandValue, int txRadioSelect, NetworkType networkType) {
        if (!sensorDetailFragment.diagnosticPacket.getTxRadio().equals(commandValue)) {
            sensorDetailFragment.btChatMaker.setNetwork(commandValue);
            sensorDetailFragment.diagnosticPacket.setTxRadio(commandValue);
            sensorDetailFragment.templateInitialPojo.setNetwork(txRadioSelect);
            sensorDetailFragment.networkType = networkType;
            sensorDetailFragment.setRebootNeeded();
        }
    }

    public void setNetworkType() {
        sensorDetailFragment.networkSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Without a connection or a packet the spinner still shows the choice, but nothing
                // is sent or stored.
                if (sensorDetailFragment.isConnectAndService) {
                    if (sensorDetailFragment.diagnosticPacket != null) {
                        switch (pos) {
                            case 0:
                                // setCurrentNetworkType is called before sendNetworkCommand reads
                                // the fragment's networkType for its argument, and the same order
                                // holds in every branch.
                                sensorDetailFragment.setCurrentNetworkType(pos);
                                sendNetworkCommand("0", 0, sensorDetailFragment.networkType);
                                break;
                            case 1:
                                // Positions 1 and 2 are only sent when checkNetworkModule accepts
                                // the module id read from the packet; otherwise otherChoice rolls
                                // the spinner back.
                                if (sensorDetailFragment.checkNetworkModule(sensorDetailFragment.diagnosticPacket.getLoraId())) {
                                    sensorDetailFragment.setCurrentNetworkType(pos);
                                    sendNetworkCommand("1", 1, sensorDetailFragment.networkType);
                                } else {
                                    otherChoice();
                                }
                                break;
                            case 2:
                                if (sensorDetailFragment.checkNetworkModule(sensorDetailFragment.diagnosticPacket.getSigfoxId())) {
                                    sensorDetailFragment.setCurrentNetworkType(pos);
                                    sendNetworkCommand("2", 2, sensorDetailFragment.networkType);
                                } else {
                                    otherChoice();
                                }
                                break;
                            case 3:
                                sensorDetailFragment.setCurrentNetworkType(pos);
                                sendNetworkCommand("3", 3, sensorDetailFragment.networkType);
                                break;
                            case 4:
                                sensorDetailFragment.setCurrentNetworkType(pos);
                                sendNetworkCommand("4", 4, sensorDetailFragment.networkType);
                                break;
                            case 5:
                                sensorDetailFragment.setCurrentNetworkType(pos);
                                sendNetworkCommand("5", 5, sensorDetailFragment.networkType);
                                break;
                            case 6:
                                sensorDetailFragment.setCurrentNetworkType(pos);
                                sendNetworkCommand("6", 6, sensorDetailFragment.networkType);
                                break;
                            // Positions outside 0 to 6 are ignored.
                            default:
                                break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}

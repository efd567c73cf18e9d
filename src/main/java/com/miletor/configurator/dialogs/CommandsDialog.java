/*
 * Shows a tappable list of device commands for the sensor detail screen and turns each tap into an
 * action. openCommandPopup picks one of three label sets from string-array resources, based on the
 * user role and the device uid. Each builder first patches some labels by firmware number, then
 * maps the tapped index to a call on the fragment's btChatMaker (sends a command) or popUpDialogs
 * (opens a further dialog), sometimes after a role or firmware check that ends in a toast instead.
 * Once a dialog is shown, its list adapter is wrapped so every row is drawn taller, black and in
 * larger text. All state is read from the fragment passed to the constructor.
 */
package com.miletor.configurator.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Holds nothing but the fragment reference, so one instance can be reused; each openCommandPopup
 * call builds and shows a brand new AlertDialog.
 */
public class CommandsDialog {

    /**
     * Log tag for the debug lines that record which command was picked.
     */
    protected static final String TAG = "CommandsDialog";
    /**
     * Source of everything the dialogs use: resources, context, firmvare number, role checks, uid,
     * diagnosticPacket and the btChatMaker, popUpDialogs and getOpDialog helpers. getResources and
     * getContext are read while building, so the fragment is expected to be attached when a menu
     * is opened.
     */
    private SensorDetailFragment sensorDetailFragment;


    /**
     * Only stores the fragment; no resources are read and no dialog is built until
     * openCommandPopup runs.
     */
    public CommandsDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    /**
     * The checks run in a fixed order and the first match wins: a citizen user always gets the
     * short list, even for a uid containing "SS". Only non-citizens reach the uid test, so uid
     * must be non-null for them or contains throws NullPointerException.
     */
    public void openCommandPopup() {
        if (sensorDetailFragment.isUserCitizen()) {
            openCitizenCommands();
        } else if (sensorDetailFragment.uid.contains("SS")) {
            openSSCommands();
        } else {
            openAllCommands();
        }
    }

    /**
     * Full command list for non-citizen users on devices whose uid lacks "SS". Row positions in
     * R.array.commands_all must line up with the switch cases below, since the handler sees only
     * the tapped index. The array needs at least 18 entries once firmvare is 168 or more and at
     * least 22 once it is 171 or more, or the label writes throw ArrayIndexOutOfBoundsException.
     */
    private void openAllCommands() {
        List<String> stringList = Arrays.asList(sensorDetailFragment.getResources().getStringArray(R.array.commands_all));
        // toArray into a new array of the list's size gives a separate String[] of the same
        // labels, which the firmware patches below then overwrite in place.
        String[] labels = stringList.toArray(new String[stringList.size()]);
        // From firmware 168 row 17 is relabelled; case 17 sends factoryDefault at that level and
        // shows a wrong-firmware toast below it, where the resource label stays.
        if (sensorDetailFragment.firmvare >= 168) {
            labels[17] = "BG96FactoryReset";
        }
        // Row 21 is relabelled only from 171 upward, matching case 21, which opens
        // setLoraSettingsDialog there; at 169 or 170 the resource label stays and the OTAA radio
        // dialog opens instead.
        if (sensorDetailFragment.firmvare >= 171) {
            labels[21] = "LORA SETTINGS";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(sensorDetailFragment.getContext());
        // A null listener is enough: AlertDialog dismisses itself when its button is pressed, so
        // Cancel just closes the menu.
        builder.setNegativeButton("Cancel", null);
        builder.setTitle("COMMANDS");
        // setItems shows the labels as a plain list and reports the tapped row's index as which; a
        // list dialog built this way also closes after the tap.
        builder.setItems(labels, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Dispatch by row index only. An index with no case, such as a 24th entry added to
                // the resource array, is silently ignored.
                switch (which) {
                    case 0:
                        Log.d(TAG, "### command GetDiagnostic");
                        sensorDetailFragment.btChatMaker.getDiagnostic();
                        break;

                    case 1:
                        Log.d(TAG, "### command GetMeasurement");
                        sensorDetailFragment.btChatMaker.getMeasurement();
                        break;

                    case 2:
                        Log.d(TAG, "### command SendMeasurement");
                        // Refused on a slave, or when the last diagnostic reports TxRadio "0". The
                        // || short-circuits, so diagnosticPacket is only read for non-slaves and
                        // must be non-null for them or the call throws.
                        if ((sensorDetailFragment.isDeviceSlave() || sensorDetailFragment.diagnosticPacket.getTxRadio().equals("0"))) {
                            sensorDetailFragment.displayToast(R.string.send_failed_slave);
                        } else {
                            sensorDetailFragment.btChatMaker.sendMeasurement();
                        }
                        break;

                    case 3:
                        Log.d(TAG, "### preferences");
                        // Firmware 171 and up gets the single-command preferences dialog; anything
                        // older gets the older preferences dialog.
                        if (sensorDetailFragment.firmvare >= 171) {
                            sensorDetailFragment.popUpDialogs.openPreferenceOneCommandDialog();
                        } else {
                            sensorDetailFragment.popUpDialogs.openPreferenceDialog();
                        }

                        break;

                    case 4:
                        Log.d(TAG, "### activate");
                        // Same 171 split as preferences: 171 or more opens the one-click activate
                        // dialog, lower numbers the older one.
                        if (sensorDetailFragment.firmvare >= 171) {
                            sensorDetailFragment.popUpDialogs.openActivateOneClickDialog();
                        } else {
                            sensorDetailFragment.popUpDialogs.openActivateDialog();
                        }
                        break;

                    case 5:
                        Log.d(TAG, "### command SetOperator_APN_NBIOT");
                        sensorDetailFragment.popUpDialogs.openSetOperatorApnNbiotDialog();
                        break;

                    case 6:
                        Log.d(TAG, "### command SetOperator_APN_GPRS");
                        sensorDetailFragment.popUpDialogs.openSetOperatorApnGprsDialog();
                        break;

                    case 7:
                        Log.d(TAG, "### command GPSFix");
                        sensorDetailFragment.btChatMaker.gpsFix();
                        break;

                    case 8:
                        Log.d(TAG, "### command GetSlaves");
                        // Slave-list commands need the device to be the master; any other role
                        // gets the must_be_master toast and nothing is sent.
                        if (sensorDetailFragment.isDeviceMaster()) {
                            sensorDetailFragment.btChatMaker.getSlaves();
                        } else {
                            sensorDetailFragment.displayToast(R.string.must_be_master);
                        }
                        break;

                    case 9:
                        Log.d(TAG, "### command DelAllSlaves");
                        // Same master guard as GetSlaves, so DelAllSlaves cannot be sent from a
                        // device that is not the master.
                        if (sensorDetailFragment.isDeviceMaster()) {
                            sensorDetailFragment.btChatMaker.delAllSlaves();
                        } else {
                            sensorDetailFragment.displayToast(R.string.must_be_master);
                        }
                        break;

                    case 10:
                        Log.d(TAG, "### command SetScan");
                        // The scan settings dialog is also master-only; other roles see the same
                        // toast.
                        if (sensorDetailFragment.isDeviceMaster()) {
                            sensorDetailFragment.popUpDialogs.openSetScanPopup();
                        } else {
                            sensorDetailFragment.displayToast(R.string.must_be_master);
                        }
                        break;

                    case 11:
                        Log.d(TAG, "### command SetWakeup");
                        sensorDetailFragment.popUpDialogs.openSetWakeupDialog();
                        break;

                    case 12:
                        // Both branches log the same text; only the dialog differs, a seek-bar
                        // version from firmware 168 and the older one below it.
                        if (sensorDetailFragment.firmvare >= 168) {
                            Log.d(TAG, "### command Acc_sensitivity");
                            sensorDetailFragment.popUpDialogs.openSetAccSeekBarSensitivity();
                        } else {
                            Log.d(TAG, "### command Acc_sensitivity");
                            sensorDetailFragment.popUpDialogs.openSetAccSensitivity();
                        }
                        break;

                    case 13:
                        Log.d(TAG, "### command Pdp_context");
                        sensorDetailFragment.popUpDialogs.openSetPdbContext();
                        break;

                    case 14:
                        Log.d(TAG, "### command GetOP");
                        // The GetOP request is sent first, then the dialog that shows its result
                        // is opened, so the request is already under way when the dialog appears.
                        sensorDetailFragment.btChatMaker.getOP();
                        sensorDetailFragment.getOpDialog.getOpDialog();
                        break;

                    case 15:
                        Log.d(TAG, "### command SetGIP");
                        sensorDetailFragment.popUpDialogs.openSetGIPDialog();
                        break;

                    case 16:
                        Log.d(TAG, "### command FactoryReset");
                        // Sends factoryReset with no firmware or role check, unlike the
                        // neighbouring FactoryDefault row.
                        sensorDetailFragment.btChatMaker.factoryReset();
                        break;

                    case 17:
                        // Below 168 this row keeps its resource label but only shows the
                        // wrong_firmvare toast; nothing is sent.
                        if (sensorDetailFragment.firmvare >= 168) {
                            Log.d(TAG, "### command FactoryDefault");
                            sensorDetailFragment.btChatMaker.factoryDefault();
                        } else {
                            sensorDetailFragment.displayToast(R.string.wrong_firmvare);
                        }
                        break;

                    case 18:
                        Log.d(TAG, "### command LoRaChannelsFreq");
                        sensorDetailFragment.popUpDialogs.openSetLoRaChannelsDialog();
                        break;

                    case 19:
                        // Firmware 168 and up gets the radio-button tilt-axis dialog, older
                        // firmware the earlier dialog; the log line is the same either way.
                        if (sensorDetailFragment.firmvare >= 168) {
                            Log.d(TAG, "### command EnableTiltAxis");
                            sensorDetailFragment.popUpDialogs.enableTiltAxisRadiobuttonDialog();
                        } else {
                            Log.d(TAG, "### command EnableTiltAxis");
                            sensorDetailFragment.popUpDialogs.enableTiltAxisDialog();
                        }
                        break;

                    case 20:
                        // Movement duration exists only from 168; older firmware just gets the
                        // toast.
                        if (sensorDetailFragment.firmvare >= 168) {
                            Log.d(TAG, "### command Movement_duration");
                            sensorDetailFragment.popUpDialogs.openMovementDuration();
                        } else {
                            sensorDetailFragment.displayToast(R.string.wrong_firmvare);
                        }
                        break;

                    case 21:
                        // Three bands: below 169 shows a toast, 169 to 170 opens the OTAA radio
                        // dialog, and 171 or more opens the LoRa settings dialog. For example,
                        // firmvare 170 passes the outer test, fails the inner one and lands on
                        // setOtaaRadiobuttonDialog.
                        if (sensorDetailFragment.firmvare >= 169) {
                            Log.d(TAG, "### command OTAA");
                            if (sensorDetailFragment.firmvare >= 171) {
                                sensorDetailFragment.popUpDialogs.setLoraSettingsDialog();
                            } else {
                                sensorDetailFragment.popUpDialogs.setOtaaRadiobuttonDialog();
                            }
                        } else {
                            sensorDetailFragment.displayToast(R.string.wrong_firmvare);
                        }
                        break;

                    case 22:
                        Log.d(TAG, "### command Reboot");
                        // The reboot command is sent before the fragment's own rebootDevice
                        // handling runs.
                        sensorDetailFragment.btChatMaker.reboot();
                        sensorDetailFragment.rebootDevice();
                        break;
                }
            }
        });

        // The dialog is created first so the show listener can be attached before show(); the
        // ListView and its adapter exist only once the dialog is showing, which is why the
        // restyling waits for onShow.
        Dialog mDialog = builder.create();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // The cast holds because the dialog came from the support AlertDialog.Builder
                // above.
                ListView listView = ((AlertDialog) dialog).getListView();

                // Wrap the dialog's adapter to enlarge and recolor each row
                final ListAdapter originalAdapter = listView.getAdapter();

                // Every method forwards to the adapter the builder created, except getView.
                // Observers are registered on that original adapter too, so change notifications
                // still reach the list.
                listView.setAdapter(new ListAdapter() {

                    @Override
                    public int getCount() {
                        return originalAdapter.getCount();
                    }

                    @Override
                    public Object getItem(int id) {
                        return originalAdapter.getItem(id);
                    }

                    @Override
                    public long getItemId(int id) {
                        return originalAdapter.getItemId(id);
                    }

                    @Override
                    public int getItemViewType(int id) {
                        return originalAdapter.getItemViewType(id);
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The original adapter inflates or recycles the row; convertView is passed
                        // through unchanged, so a recycled row comes back through here and is
                        // restyled again each time.
                        View v = originalAdapter.getView(position, convertView,
                                parent);


                        // The cast requires the item layout's root view to be a TextView; any
                        // other row view would throw ClassCastException here.
                        TextView textView = (TextView) v;
                        // getDimension returns a float that is truncated toward zero before going
                        // through the fragment's getPixelValue; for example 48.7 becomes 48.
                        // setHeight takes pixels.
                        textView.setHeight(sensorDetailFragment.getPixelValue((int) sensorDetailFragment.getResources().getDimension(R.dimen.command_row_height)));
                        textView.setTextColor(Color.BLACK);
                        // The single-argument setTextSize is in scaled pixels, so 25 follows the
                        // user's font-size setting.
                        textView.setTextSize(25);


                        return v;
                    }

                    @Override
                    public int getViewTypeCount() {
                        // Forwarding the type count and the per-row type keeps the ListView's
                        // recycler handing each row a convertView of the kind the original adapter
                        // expects.
                        return originalAdapter.getViewTypeCount();
                    }

                    @Override
                    public boolean hasStableIds() {
                        return originalAdapter.hasStableIds();
                    }

                    @Override
                    public boolean isEmpty() {
                        return originalAdapter.isEmpty();
                    }

                    @Override
                    public void registerDataSetObserver(DataSetObserver observer) {
                        // Registering on the original adapter, not this wrapper, means the
                        // ListView hears about data changes made through the builder's adapter.
                        originalAdapter.registerDataSetObserver(observer);
                    }

                    @Override
                    public void unregisterDataSetObserver(DataSetObserver observer) {
                        originalAdapter.unregisterDataSetObserver(observer);
                    }

                    @Override
                    public boolean areAllItemsEnabled() {
                        return originalAdapter.areAllItemsEnabled();
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        // Enabled state is forwarded too, so row clicks still reach the setItems
                        // listener exactly as before wrapping.
                        return originalAdapter.isEnabled(position);
                    }
                });
            }
        });
        // show() makes the dialog visible and then triggers the onShow listener above, which swaps
        // in the styled adapter.
        mDialog.show();
    }

    /**
     * Short menu for citizen users, whatever the uid. It has no master-only or preferences items,
     * so its indices differ from the full list. Row 9 is relabelled from firmware 168, so
     * R.array.commands_citizen needs at least 10 entries at that level.
     */
    private void openCitizenCommands() {
        List<String> stringList = Arrays.asList(sensorDetailFragment.getResources().getStringArray(R.array.commands_citizen));
        String[] labels = stringList.toArray(new String[stringList.size()]);
        if (sensorDetailFragment.firmvare >= 168) {
            // Unlike the full and SS lists, the relabelled row here maps to case 9, which sends
            // factoryReset.
            labels[9] = "BG96FactoryReset";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(sensorDetailFragment.getContext());
        builder.setNegativeButton("Cancel", null);
        builder.setTitle("COMMANDS");
        builder.setItems(labels, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Same index-only dispatch, but numbered for the citizen array: for example index
                // 3 here opens the NB-IoT APN dialog, which is index 5 in the full list.
                switch (which) {
                    case 0:
                        Log.d(TAG, "### command GetDiagnostic");
                        sensorDetailFragment.btChatMaker.getDiagnostic();
                        break;

                    case 1:
                        Log.d(TAG, "### command GetMeasurement");
                        sensorDetailFragment.btChatMaker.getMeasurement();
                        break;

                    case 2:
                        Log.d(TAG, "### command SendMeasurement");
                        // Same slave and TxRadio "0" refusal as the full list; diagnosticPacket is
                        // read only when the device is not a slave.
                        if ((sensorDetailFragment.isDeviceSlave() || sensorDetailFragment.diagnosticPacket.getTxRadio().equals("0"))) {
                            sensorDetailFragment.displayToast(R.string.send_failed_slave);
                        } else {
                            sensorDetailFragment.btChatMaker.sendMeasurement();
                        }
                        break;

                    case 3:
                        Log.d(TAG, "### command SetOperator_APN_NBIOT");
                        sensorDetailFragment.popUpDialogs.openSetOperatorApnNbiotDialog();
                        break;

                    case 4:
                        Log.d(TAG, "### command SetOperator_APN_GPRS");
                        sensorDetailFragment.popUpDialogs.openSetOperatorApnGprsDialog();
                        break;

                    case 5:
                        Log.d(TAG, "### command GPSFix");
                        sensorDetailFragment.btChatMaker.gpsFix();
                        break;

                    case 6:
                        // Acc sensitivity keeps the 168 firmware split here, the same as the full
                        // list.
                        if (sensorDetailFragment.firmvare >= 168) {
                            Log.d(TAG, "### command Acc_sensitivity");
                            sensorDetailFragment.popUpDialogs.openSetAccSeekBarSensitivity();
                        } else {
                            Log.d(TAG, "### command Acc_sensitivity");
                            sensorDetailFragment.popUpDialogs.openSetAccSensitivity();
                        }
                        break;

                    case 7:
                        Log.d(TAG, "### command Pdp_context");
                        sensorDetailFragment.popUpDialogs.openSetPdbContext();
                        break;

                    case 8:
                        Log.d(TAG, "### command SetGIP");
                        sensorDetailFragment.popUpDialogs.openSetGIPDialog();
                        break;

                    case 9:
                        Log.d(TAG, "### command FactoryReset");
                        sensorDetailFragment.btChatMaker.factoryReset();
                        break;

                    case 10:
                        // Movement duration needs firmware 168; lower numbers get only the toast.
                        if (sensorDetailFragment.firmvare >= 168) {
                            Log.d(TAG, "### command Movement_duration");
                            sensorDetailFragment.popUpDialogs.openMovementDuration();
                        } else {
                            sensorDetailFragment.displayToast(R.string.wrong_firmvare);
                        }
                        break;

                    case 11:
                        Log.d(TAG, "### command Reboot");
                        // Reboot is the last citizen row; the command is sent before the
                        // fragment's rebootDevice runs.
                        sensorDetailFragment.btChatMaker.reboot();
                        sensorDetailFragment.rebootDevice();
                        break;
                }
            }
        });

        Dialog mDialog = builder.create();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Same adapter wrap as the full list, applied once the citizen dialog is showing.
                ListView listView = ((AlertDialog) dialog).getListView();

                // Wrap the dialog's adapter to enlarge and recolor each row
                final ListAdapter originalAdapter = listView.getAdapter();

                // Everything except getView is a straight pass-through to the builder's adapter.
                listView.setAdapter(new ListAdapter() {

                    @Override
                    public int getCount() {
                        return originalAdapter.getCount();
                    }

                    @Override
                    public Object getItem(int id) {
                        return originalAdapter.getItem(id);
                    }

                    @Override
                    public long getItemId(int id) {
                        return originalAdapter.getItemId(id);
                    }

                    @Override
                    public int getItemViewType(int id) {
                        return originalAdapter.getItemViewType(id);
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The recycled convertView is handed to the original adapter, so each
                        // reused row is restyled again on every bind.
                        View v = originalAdapter.getView(position, convertView,
                                parent);


                        // Taller rows with black 25 sp text, the same as the other two menus; the
                        // cast again needs a TextView row.
                        TextView textView = (TextView) v;
                        textView.setHeight(sensorDetailFragment.getPixelValue((int) sensorDetailFragment.getResources().getDimension(R.dimen.command_row_height)));
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(25);


                        return v;
                    }

                    @Override
                    public int getViewTypeCount() {
                        // View types are forwarded so recycling matches the original rows.
                        return originalAdapter.getViewTypeCount();
                    }

                    @Override
                    public boolean hasStableIds() {
                        return originalAdapter.hasStableIds();
                    }

                    @Override
                    public boolean isEmpty() {
                        return originalAdapter.isEmpty();
                    }

                    @Override
                    public void registerDataSetObserver(DataSetObserver observer) {
                        // Observers go to the original adapter, so its notifications reach the
                        // list.
                        originalAdapter.registerDataSetObserver(observer);
                    }

                    @Override
                    public void unregisterDataSetObserver(DataSetObserver observer) {
                        originalAdapter.unregisterDataSetObserver(observer);
                    }

                    @Override
                    public boolean areAllItemsEnabled() {
                        return originalAdapter.areAllItemsEnabled();
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        // Per-row enabled state passes through, so clicks still reach the
                        // dispatcher.
                        return originalAdapter.isEnabled(position);
                    }
                });
            }
        });
        // show() fires onShow, which installs the styled adapter.
        mDialog.show();
    }

    /**
     * Menu for non-citizen users on devices whose uid contains "SS". Indices 0 to 21 match the
     * full list, and four extra rows follow at 22 to 25, with Reboot moved to 25. The same label
     * patches at 17 and 21 apply, so R.array.commands_ss needs at least 22 entries once firmvare
     * reaches 171.
     */
    private void openSSCommands() {
        List<String> stringList = Arrays.asList(sensorDetailFragment.getResources().getStringArray(R.array.commands_ss));
        String[] labels = stringList.toArray(new String[stringList.size()]);
        if (sensorDetailFragment.firmvare >= 168) {
            // Firmware 168 and up relabels row 17, which case 17 maps to factoryDefault at that
            // level.
            labels[17] = "BG96FactoryReset";
        }
        if (sensorDetailFragment.firmvare >= 171) {
            // From 171 row 21 reads LORA SETTINGS, matching the setLoraSettingsDialog branch of
            // case 21.
            labels[21] = "LORA SETTINGS";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(sensorDetailFragment.getContext());
        builder.setNegativeButton("Cancel", null);
        builder.setTitle("COMMANDS");
        builder.setItems(labels, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Dispatch for the SS array; rows beyond 25 have no case and do nothing.
                switch (which) {
                    case 0:
                        Log.d(TAG, "### command GetDiagnostic");
                        sensorDetailFragment.btChatMaker.getDiagnostic();
                        break;

                    case 1:
                        Log.d(TAG, "### command GetMeasurement");
                        sensorDetailFragment.btChatMaker.getMeasurement();
                        break;

                    case 2:
                        Log.d(TAG, "### command SendMeasurement");
                        // Same refusal rule for sending a measurement: slave role, or TxRadio "0"
                        // on a non-slave, which requires diagnosticPacket to be set.
                        if ((sensorDetailFragment.isDeviceSlave() || sensorDetailFragment.diagnosticPacket.getTxRadio().equals("0"))) {
                            sensorDetailFragment.displayToast(R.string.send_failed_slave);
                        } else {
                            sensorDetailFragment.btChatMaker.sendMeasurement();
                        }
                        break;

                    case 3:
                        Log.d(TAG, "### preferences");
                        // The 171 threshold picks the single-command preferences dialog, as in the
                        // full list.
                        if (sensorDetailFragment.firmvare >= 171) {
                            sensorDetailFragment.popUpDialogs.openPreferenceOneCommandDialog();
                        } else {
                            sensorDetailFragment.popUpDialogs.openPreferenceDialog();
                        }

                        break;

                    case 4:
                        Log.d(TAG, "### activate");
                        if (sensorDetailFragment.firmvare >= 171) {
                            sensorDetailFragment.popUpDialogs.openActivateOneClickDialog();
                        } else {
                            sensorDetailFragment.popUpDialogs.openActivateDialog();
                        }
                        break;

                    case 5:
                        Log.d(TAG, "### command SetOperator_APN_NBIOT");
                        sensorDetailFragment.popUpDialogs.openSetOperatorApnNbiotDialog();
                        break;

                    case 6:
                        Log.d(TAG, "### command SetOperator_APN_GPRS");
                        sensorDetailFragment.popUpDialogs.openSetOperatorApnGprsDialog();
                        break;

                    case 7:
                        Log.d(TAG, "### command GPSFix");
                        sensorDetailFragment.btChatMaker.gpsFix();
                        break;

                    case 8:
                        Log.d(TAG, "### command GetSlaves");
                        // GetSlaves, DelAllSlaves and SetScan keep the master-only guard on this
                        // list too.
                        if (sensorDetailFragment.isDeviceMaster()) {
                            sensorDetailFragment.btChatMaker.getSlaves();
                        } else {
                            sensorDetailFragment.displayToast(R.string.must_be_master);
                        }
                        break;

                    case 9:
                        Log.d(TAG, "### command DelAllSlaves");
                        if (sensorDetailFragment.isDeviceMaster()) {
                            sensorDetailFragment.btChatMaker.delAllSlaves();
                        } else {
                            sensorDetailFragment.displayToast(R.string.must_be_master);
                        }
                        break;

                    case 10:
                        Log.d(TAG, "### command SetScan");
                        if (sensorDetailFragment.isDeviceMaster()) {
                            sensorDetailFragment.popUpDialogs.openSetScanPopup();
                        } else {
                            sensorDetailFragment.displayToast(R.string.must_be_master);
                        }
                        break;

                    case 11:
                        Log.d(TAG, "### command SetWakeup");
                        sensorDetailFragment.popUpDialogs.openSetWakeupDialog();
                        break;

                    case 12:
                        // Unlike the other two menus, this row always opens the older sensitivity
                        // dialog, with no firmware split.
                        Log.d(TAG, "### command Acc_sensitivity");
                        sensorDetailFragment.popUpDialogs.openSetAccSensitivity();
                        break;

                    case 13:
                        Log.d(TAG, "### command Pdp_context");
                        sensorDetailFragment.popUpDialogs.openSetPdbContext();
                        break;

                    case 14:
                        Log.d(TAG, "### command GetOP");
                        // GetOP is sent before its result dialog is opened, the same order as the
                        // full list.
                        sensorDetailFragment.btChatMaker.getOP();
                        sensorDetailFragment.getOpDialog.getOpDialog();
                        break;

                    case 15:
                        Log.d(TAG, "### command SetGIP");
                        sensorDetailFragment.popUpDialogs.openSetGIPDialog();
                        break;

                    case 16:
                        Log.d(TAG, "### command FactoryReset");
                        sensorDetailFragment.btChatMaker.factoryReset();
                        break;

                    case 17:
                        // FactoryDefault needs firmware 168, otherwise a toast is shown and the
                        // resource label remains.
                        if (sensorDetailFragment.firmvare >= 168) {
                            Log.d(TAG, "### command FactoryDefault");
                            sensorDetailFragment.btChatMaker.factoryDefault();
                        } else {
                            sensorDetailFragment.displayToast(R.string.wrong_firmvare);
                        }
                        break;

                    case 18:
                        Log.d(TAG, "### command LoRaChannelsFreq");
                        sensorDetailFragment.popUpDialogs.openSetLoRaChannelsDialog();
                        break;

                    case 19:
                        if (sensorDetailFragment.firmvare >= 168) {
                            Log.d(TAG, "### command EnableTiltAxis");
                            sensorDetailFragment.popUpDialogs.enableTiltAxisRadiobuttonDialog();
                        } else {
                            Log.d(TAG, "### command EnableTiltAxis");
                            sensorDetailFragment.popUpDialogs.enableTiltAxisDialog();
                        }
                        break;

                    case 20:
                        if (sensorDetailFragment.firmvare >= 168) {
                            Log.d(TAG, "### command Movement_duration");
                            sensorDetailFragment.popUpDialogs.openMovementDuration();
                        } else {
                            sensorDetailFragment.displayToast(R.string.wrong_firmvare);
                        }
                        break;

                    case 21:
                        // Same three firmware bands as the full list: toast below 169, OTAA radio
                        // dialog at 169 to 170, LoRa settings dialog from 171.
                        if (sensorDetailFragment.firmvare >= 169) {
                            Log.d(TAG, "### command OTAA");
                            if (sensorDetailFragment.firmvare >= 171) {
                                sensorDetailFragment.popUpDialogs.setLoraSettingsDialog();
                            } else {
                                sensorDetailFragment.popUpDialogs.setOtaaRadiobuttonDialog();
                            }
                        } else {
                            sensorDetailFragment.displayToast(R.string.wrong_firmvare);
                        }
                        break;

                    case 22:
                        Log.d(TAG, "### command SetMInterval");
                        // This row and the two after it exist only in the SS list; the first two
                        // open further dialogs.
                        sensorDetailFragment.popUpDialogs.openSetMIntervalDialog();
                        break;

                    case 23:
                        Log.d(TAG, "### command TM:");
                        sensorDetailFragment.popUpDialogs.openTMDialog();
                        break;

                    case 24:
                        Log.d(TAG, "### command CalibrateUS");
                        // CalibrateUS is sent directly with no firmware or role check.
                        sensorDetailFragment.btChatMaker.calibrateUS();
                        break;

                    case 25:
                        Log.d(TAG, "### command Reboot");
                        // The reboot command goes out first, then the fragment's rebootDevice
                        // handling runs.
                        sensorDetailFragment.btChatMaker.reboot();
                        sensorDetailFragment.rebootDevice();
                        break;
                }
            }
        });

        Dialog mDialog = builder.create();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Same wrapping as the other menus, done once the SS dialog is shown and its
                // ListView exists.
                ListView listView = ((AlertDialog) dialog).getListView();

                // Wrap the dialog's adapter to enlarge and recolor each row
                final ListAdapter originalAdapter = listView.getAdapter();

                // Every method except getView delegates unchanged to the builder's adapter.
                listView.setAdapter(new ListAdapter() {

                    @Override
                    public int getCount() {
                        return originalAdapter.getCount();
                    }

                    @Override
                    public Object getItem(int id) {
                        return originalAdapter.getItem(id);
                    }

                    @Override
                    public long getItemId(int id) {
                        return originalAdapter.getItemId(id);
                    }

                    @Override
                    public int getItemViewType(int id) {
                        return originalAdapter.getItemViewType(id);
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // convertView passes through, so recycled rows are restyled each time they
                        // are bound.
                        View v = originalAdapter.getView(position, convertView,
                                parent);


                        // The row must be a TextView for this cast; height, colour and 25 sp size
                        // match the other menus.
                        TextView textView = (TextView) v;
                        textView.setHeight(sensorDetailFragment.getPixelValue((int) sensorDetailFragment.getResources().getDimension(R.dimen.command_row_height)));
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(25);


                        return v;
                    }

                    @Override
                    public int getViewTypeCount() {
                        // Forwarding the view type count keeps row recycling consistent with the
                        // original adapter.
                        return originalAdapter.getViewTypeCount();
                    }

                    @Override
                    public boolean hasStableIds() {
                        return originalAdapter.hasStableIds();
                    }

                    @Override
                    public boolean isEmpty() {
                        return originalAdapter.isEmpty();
                    }

                    @Override
                    public void registerDataSetObserver(DataSetObserver observer) {
                        // Observer registration goes to the original adapter so the list still
                        // learns of data changes.
                        originalAdapter.registerDataSetObserver(observer);
                    }

                    @Override
                    public void unregisterDataSetObserver(DataSetObserver observer) {
                        originalAdapter.unregisterDataSetObserver(observer);
                    }

                    @Override
                    public boolean areAllItemsEnabled() {
                        return originalAdapter.areAllItemsEnabled();
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        // Enabled state is forwarded, so taps reach the switch above unchanged.
                        return originalAdapter.isEnabled(position);
                    }
                });
            }
        });
        // show() displays the SS menu and triggers the adapter swap in onShow.
        mDialog.show();
    }
}

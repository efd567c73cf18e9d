/*
 * Builds the AlertDialogs behind the sensor detail screen's commands. Most dialogs lay out their
 * inputs in code through createLayout, addInput, addSpinner and addRadioButton, prefill them from
 * the fragment's diagnosticPacket or the stored preferences, and on OK hand the value to a
 * BTChatMaker call; the accelerometer seek bar uses the set_value_popup layout instead. The two
 * preference dialogs only write strings to the fragment's settings, which the activate dialogs
 * later parse and send. Values the fragment needs when the sensor replies are written to public
 * fields here or on the fragment before the command goes out.
 */
package com.miletor.configurator.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.btservice.BTChatMaker;
import com.miletor.configurator.enums.AutomaticCommand;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.parsers.OneClickPreferencesParser;
import com.miletor.configurator.parsers.PreferencesParser;
import com.miletor.configurator.pojos.ActivatePojo;
import com.miletor.configurator.pojos.OneClickPreferencePacket;
import com.miletor.configurator.pojos.PreferencesPacket;
import com.miletor.configurator.utils.Const;
import com.miletor.configurator.utils.LogUtils;

/**
 * The command menu's input dialogs. Each one takes the value its command needs and sends it over
 * the chat it was created with; a new instance comes with every PIN request.
 */
public class PopUpDialogs {

    /**
     * The screen that owns the dialogs: its settings, diagnosticPacket, context and resources feed
     * every dialog, and several of its fields receive values before a command is sent.
     */
    private SensorDetailFragment sensorDetailFragment;
    /**
     * Every command from these dialogs goes out through this chat, given by the caller.
     */
    private BTChatMaker btChatMaker;

    /**
     * LoRa region last sent with LORA_SETTINGS; stored by the fragment on "LORA MODE set OK".
     */
    public int region;

    /**
     * LoRa sub-band (seek bar progress) last sent with LORA_SETTINGS; stored by the fragment on
     * "LORA SUBBAND set OK".
     */
    public int progressSubband;

    /**
     * Operator and APN last sent with SetOperator_APN_NBIOT, and APN last sent with
     * SetOperator_APN_GPRS; stored by the fragment when the sensor confirms.
     */
    public String nbiotOperator = "";
    public String nbiotApn = "";
    public String gprsApn = "";

    public PopUpDialogs(SensorDetailFragment sensorDetailFragment, BTChatMaker btChatMaker) {
        this.sensorDetailFragment = sensorDetailFragment;
        this.btChatMaker = btChatMaker;
    }

    /**
     * Edits the stored NEW_PREFERENCES, nine ';' fields in the order OneClickPreferencesParser
     * reads: role;network;region;subband;meastimes;nbiotPlmn;nbiotApn;gprsPlmn;gprsApn. Role and
     * network are the positions of the roles and networks arrays.
     */
    public void openPreferenceOneCommandDialog() {
        // The parser reads NEW_PREFERENCES from the fragment's settings; when it gives null, a new
        // packet is used instead, so the form still opens and is prefilled from whatever that
        // packet's getters return.
        OneClickPreferencePacket packet = new OneClickPreferencesParser(sensorDetailFragment.settings).parseOneClickPreferencesPacket();
        if (packet == null) packet = new OneClickPreferencePacket();

        LinearLayout layout = createLayout();
        // The spinner stores its position, not the item text: choosing the third role saves 2 in
        // the first field, which addSpinner reads back as a position next time.
        final Spinner role = addSpinner(layout, "Role", R.array.roles, packet.getRole());
        final Spinner network = addSpinner(layout, "Network", R.array.networks, packet.getNetwork());
        final EditText regionInput = addInput(layout, "LoRa region", packet.getRegion(), InputType.TYPE_CLASS_NUMBER);
        final EditText subband = addInput(layout, "LoRa sub-band", packet.getSubband(), InputType.TYPE_CLASS_NUMBER);
        final EditText measTimes = addInput(layout, "Measurement times", packet.getMeastimes(), InputType.TYPE_CLASS_TEXT);
        final EditText nbiotPlmn = addInput(layout, "NB-IoT operator", packet.getNbiotPlmn(), InputType.TYPE_CLASS_NUMBER);
        final EditText nbiotApnInput = addInput(layout, "NB-IoT APN", packet.getNbiotApn(), InputType.TYPE_CLASS_TEXT);
        final EditText gprsPlmn = addInput(layout, "GPRS operator", packet.getGprsPlmn(), InputType.TYPE_CLASS_NUMBER);
        final EditText gprsApnInput = addInput(layout, "GPRS APN", packet.getGprsApn(), InputType.TYPE_CLASS_TEXT);

        // Nine labelled fields can outgrow the screen, so the form sits inside a ScrollView.
        AlertDialog.Builder builder = createBuilder("Preferences", scroll(layout));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only saved, nothing is sent: the text goes in unchecked, and
                // openActivateOneClickDialog decides later whether it parses. E.g. role position
                // 1, network 2 and everything else empty saves "1;2;;;;;;;".
                sensorDetailFragment.settings.setNewPreferences(role.getSelectedItemPosition() + ";"
                        + network.getSelectedItemPosition() + ";"
                        + regionInput.getText().toString() + ";"
                        + subband.getText().toString() + ";"
                        + measTimes.getText().toString() + ";"
                        + nbiotPlmn.getText().toString() + ";"
                        + nbiotApnInput.getText().toString() + ";"
                        + gprsPlmn.getText().toString() + ";"
                        + gprsApnInput.getText().toString());
            }
        });
        // Cancel leaves the stored string as it was.
        builder.show();
    }

    /**
     * Edits the stored PREFERENCES, eight ';' fields in the order PreferencesParser reads:
     * network;nbiotPlmn;nbiotApn;gprsPlmn;gprsApn;tilt;wakeupTilt;role. Role 1, 2, 3 is master,
     * slave, standalone as executeCommand expects.
     */
    public void openPreferenceDialog() {
        // Same fallback as the one-click dialog, but over PREFERENCES, whose eight fields are in a
        // different order with role last.
        PreferencesPacket packet = new PreferencesParser(sensorDetailFragment.settings).parsePreferencesPacket();
        if (packet == null) packet = new PreferencesPacket();

        LinearLayout layout = createLayout();
        final Spinner network = addSpinner(layout, "Network", R.array.networks, packet.getNetwork());
        final EditText nbiotPlmn = addInput(layout, "NB-IoT operator", packet.getNbiotPlmn(), InputType.TYPE_CLASS_NUMBER);
        final EditText nbiotApnInput = addInput(layout, "NB-IoT APN", packet.getNbiotApn(), InputType.TYPE_CLASS_TEXT);
        final EditText gprsPlmn = addInput(layout, "GPRS operator", packet.getGprsPlmn(), InputType.TYPE_CLASS_NUMBER);
        final EditText gprsApnInput = addInput(layout, "GPRS APN", packet.getGprsApn(), InputType.TYPE_CLASS_TEXT);
        // Tilt and wake-up are prefilled from the stored packet and saved as typed; their limits
        // are not checked in this dialog.
        final EditText tilt = addInput(layout, sensorDetailFragment.getString(R.string.tilt_treshold), packet.getTilt(), InputType.TYPE_CLASS_NUMBER);
        final EditText wakeup = addInput(layout, Const.SetWakeup, packet.getWakeupTilt(), InputType.TYPE_CLASS_NUMBER);
        final Spinner role = addSpinner(layout, "Role", R.array.roles, packet.getRole());

        AlertDialog.Builder builder = createBuilder("Preferences", scroll(layout));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Saved in the order PreferencesParser reads, so openActivateDialog can rebuild
                // the packet; e.g. network 3, empty operators and APNs, tilt 45, wake-up 10 and
                // role 1 saves "3;;;;;45;10;1".
                sensorDetailFragment.settings.setPreferences(network.getSelectedItemPosition() + ";"
                        + nbiotPlmn.getText().toString() + ";"
                        + nbiotApnInput.getText().toString() + ";"
                        + gprsPlmn.getText().toString() + ";"
                        + gprsApnInput.getText().toString() + ";"
                        + tilt.getText().toString() + ";"
                        + wakeup.getText().toString() + ";"
                        + role.getSelectedItemPosition());
            }
        });
        builder.show();
    }

    /**
     * Activates the sensor with the stored NEW_PREFERENCES in one SET_PREFERENCES command, their
     * nine fields in their stored order. Without valid stored preferences it opens their dialog
     * instead.
     */
    public void openActivateOneClickDialog() {
        // Parsing here only checks that the stored string is usable; the string itself, not a
        // parsed packet, is what gets shown and sent.
        if (new OneClickPreferencesParser(sensorDetailFragment.settings).parseOneClickPreferencesPacket() == null) {
            openPreferenceOneCommandDialog();
            return;
        }

        AlertDialog.Builder builder = createBuilder("Activate", null);
        // The raw stored text is shown so the user can check it before it is sent.
        builder.setMessage(sensorDetailFragment.settings.getNewPreferences());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Read again when OK is pressed and sent whole as one command, so the sensor
                // receives the nine fields exactly as stored.
                btChatMaker.setPreferences(sensorDetailFragment.settings.getNewPreferences());
            }
        });
        builder.show();
    }

    /**
     * Activates the sensor with the stored PREFERENCES: network, NB-IoT and GPRS operator/APN,
     * tilt, wake-up and role, sent one by one. Without valid stored preferences it opens their
     * dialog instead.
     */
    public void openActivateDialog() {
        // Parsed once when the dialog opens; the OK listener activates with this same packet,
        // which is why it is final.
        final PreferencesPacket packet = new PreferencesParser(sensorDetailFragment.settings).parsePreferencesPacket();
        // Null sends the user to the preference form instead; activating then needs a second tap
        // once the preferences are saved.
        if (packet == null) {
            openPreferenceDialog();
            return;
        }

        AlertDialog.Builder builder = createBuilder("Activate", null);
        builder.setMessage(sensorDetailFragment.settings.getPreferences());
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activate(packet);
            }
        });
        builder.show();
    }

    /**
     * Queues the packet's commands in the order sendActivateCommand sends them and starts the run;
     * each confirmation sends the next, the last one reboots the sensor.
     */
    private void activate(PreferencesPacket packet) {
        // Set before sendActivateCommand at the end of this method, so the run starts with this
        // packet and the list below in place.
        sensorDetailFragment.preferencesPacket = packet;
        // Cleared so steps left from an earlier or interrupted run are not sent again; the list is
        // rebuilt from scratch each time.
        sensorDetailFragment.activatePojos.clear();
        // Five steps are always queued in this order; role makes a sixth only when the packet's
        // role is not "0".
        sensorDetailFragment.activatePojos.add(new ActivatePojo(AutomaticCommand.Network, true));
        sensorDetailFragment.activatePojos.add(new ActivatePojo(AutomaticCommand.NbiotApnOperator, true));
        sensorDetailFragment.activatePojos.add(new ActivatePojo(AutomaticCommand.GprsApnOperator, true));
        sensorDetailFragment.activatePojos.add(new ActivatePojo(AutomaticCommand.Tilt, true));
        sensorDetailFragment.activatePojos.add(new ActivatePojo(AutomaticCommand.WakeupInterval, true));
        // Role 0 is the roles array's placeholder: executeCommand sends nothing for it, so no
        // confirmation would ever end the run.
        if (!packet.getRole().equals("0"))
            sensorDetailFragment.activatePojos.add(new ActivatePojo(AutomaticCommand.Role, true));

        // The fragment records these on the operator/APN confirmations.
        nbiotOperator = packet.getNbiotPlmn();
        nbiotApn = packet.getNbiotApn();
        gprsApn = packet.getGprsApn();

        sensorDetailFragment.activating = true;
        sensorDetailFragment.sendActivateCommand();
    }

    /**
     * Sends SetOperator_APN_NBIOT(\operator\,\apn\).
     */
    public void openSetOperatorApnNbiotDialog() {
        LinearLayout layout = createLayout();
        // Prefilled with what the sensor last reported in its diagnostic packet, so OK without
        // edits sends the current values back.
        final EditText operator = addInput(layout, "Operator", sensorDetailFragment.diagnosticPacket.getNbiotOperator(), InputType.TYPE_CLASS_NUMBER);
        final EditText apn = addInput(layout, "APN", sensorDetailFragment.diagnosticPacket.getNbiotApn(), InputType.TYPE_CLASS_TEXT);

        // Titled with the command's name from Const, as are the single-command dialogs below.
        AlertDialog.Builder builder = createBuilder(Const.SetOperator_APN_NBIOT, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                nbiotOperator = operator.getText().toString();
                nbiotApn = apn.getText().toString();
                // Each value is wrapped in single backslashes: operator 12345 and APN apn go out
                // as \12345\,\apn\.
                btChatMaker.setOperatorApnNbiot("\\" + nbiotOperator + "\\,\\" + nbiotApn + "\\");
            }
        });
        builder.show();
    }

    /**
     * Sends SetOperator_APN_GPRS(\\,\apn\): an empty operator, as the template run sends it.
     */
    public void openSetOperatorApnGprsDialog() {
        LinearLayout layout = createLayout();
        final EditText apn = addInput(layout, "APN", sensorDetailFragment.diagnosticPacket.getGprsApn(), InputType.TYPE_CLASS_TEXT);

        AlertDialog.Builder builder = createBuilder(Const.SetOperator_APN_GPRS, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                gprsApn = apn.getText().toString();
                // The Java literal starts with two backslashes for the empty operator, so APN web
                // goes out as \\,\web\, the NB-IoT shape with nothing in the first pair.
                btChatMaker.setOperatorApnGprs("\\\\,\\" + gprsApn + "\\");
            }
        });
        builder.show();
    }

    /**
     * Takes the scan time in seconds and sends it in the sensor's 30-second units
     * (setScanCorrectUnit), e.g. 300 sends SetScan(10).
     */
    public void openSetScanPopup() {
        LinearLayout layout = createLayout();
        // No prefill; the hint tells the user the unit is seconds, not the sensor's 30-second
        // steps.
        final EditText input = addInput(layout, null, "", InputType.TYPE_CLASS_NUMBER);
        input.setHint("seconds");

        AlertDialog.Builder builder = createBuilder(Const.SetScan, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString();
                // Input that LogUtils.isNumeric rejects closes the dialog without sending
                // anything; numbers go through setScanCorrectUnit, e.g. 60 becomes SetScan(2).
                if (LogUtils.isNumeric(value)) btChatMaker.setScan(sensorDetailFragment.setScanCorrectUnit(value));
            }
        });
        builder.show();
    }

    /**
     * Sends SetWakeup(value) as typed.
     */
    public void openSetWakeupDialog() {
        LinearLayout layout = createLayout();
        final EditText input = addInput(layout, null, "", InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = createBuilder(Const.SetWakeup, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Not checked: an empty field passes an empty string to setWakeup.
                btChatMaker.setWakeup(input.getText().toString());
            }
        });
        builder.show();
    }

    /**
     * Seek bar (0 to 100) on set_value_popup; keeps the value in the fragment's accSensitivity and
     * sends Acc_sensitivity(value).
     */
    public void openSetAccSeekBarSensitivity() {
        // Unlike the other dialogs this one inflates a layout with its own OK and Cancel buttons,
        // so the AlertDialog built below has no buttons of its own.
        View popupView = LayoutInflater.from(sensorDetailFragment.getContext()).inflate(R.layout.set_value_popup, null);
        TextView popupTitle = popupView.findViewById(R.id.popup_title);
        final TextView currentValue = popupView.findViewById(R.id.current_value);
        final SeekBar seekBar = popupView.findViewById(R.id.seekBar);
        TextView maxValueTextView = popupView.findViewById(R.id.max_value);

        popupTitle.setText(Const.Acc_sensitivity);
        // The range 0 to 100 is fixed here, and the max label is written from the same number.
        seekBar.setMax(100);
        maxValueTextView.setText(String.valueOf(100));
        String current = sensorDetailFragment.diagnosticPacket.getAccSensitivity();
        // Only a value that LogUtils.isNumeric accepts is preset, otherwise the bar stays at 0;
        // SeekBar clamps anything above 100 to 100.
        if (LogUtils.isNumeric(current)) seekBar.setProgress(Integer.parseInt(current));
        // Written by hand because the listener that keeps the label in step is attached only
        // afterwards, after setProgress has already run.
        currentValue.setText(String.valueOf(seekBar.getProgress()));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentValue.setText(String.valueOf(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Created rather than shown through a builder, so the layout's own buttons can hold this
        // reference and dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(sensorDetailFragment.getContext()).setView(popupView).create();

        Button cancel = popupView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button ok = popupView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stored on the fragment first, then the same string goes out; the dialog closes
                // only after both.
                sensorDetailFragment.accSensitivity = String.valueOf(seekBar.getProgress());
                btChatMaker.setAccSensitivity(sensorDetailFragment.accSensitivity);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Typed value for firmware below 168; kept in the fragment's accSensitivity and sent as
     * Acc_sensitivity(value).
     */
    public void openSetAccSensitivity() {
        LinearLayout layout = createLayout();
        // Prefilled with the sensor's last reported sensitivity; OK sends whatever is typed, empty
        // included.
        final EditText input = addInput(layout, null, sensorDetailFragment.diagnosticPacket.getAccSensitivity(), InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = createBuilder(Const.Acc_sensitivity, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sensorDetailFragment.accSensitivity = input.getText().toString();
                btChatMaker.setAccSensitivity(sensorDetailFragment.accSensitivity);
            }
        });
        builder.show();
    }

    /**
     * Sends Pdp_context(id) as typed.
     */
    public void openSetPdbContext() {
        LinearLayout layout = createLayout();
        // Prefilled from the sensor's reported PDP context id and sent as typed, empty included.
        final EditText input = addInput(layout, null, sensorDetailFragment.diagnosticPacket.getPdpContext(), InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = createBuilder(Const.Pdp_context, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                btChatMaker.setPdbContext(input.getText().toString());
            }
        });
        builder.show();
    }

    /**
     * Sends SetGIP(ip) as typed; the field starts with the sensor's gateway when that is an IP address.
     */
    public void openSetGIPDialog() {
        String gateway = sensorDetailFragment.diagnosticPacket.getGatewayNum();
        LinearLayout layout = createLayout();
        // Only a gateway that the fragment's checkIpAdress accepts is offered as the start value;
        // anything else leaves the field empty.
        final EditText input = addInput(layout, null, sensorDetailFragment.checkIpAdress(gateway) ? gateway : "",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        AlertDialog.Builder builder = createBuilder(Const.SetGIP, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                btChatMaker.setGIP(input.getText().toString());
            }
        });
        builder.show();
    }

    /**
     * Sends LoRaChannelsFreq(frequencies) as typed.
     */
    public void openSetLoRaChannelsDialog() {
        LinearLayout layout = createLayout();
        // Free text with no prefill: the frequency list goes out in whatever form is typed.
        final EditText input = addInput(layout, null, "", InputType.TYPE_CLASS_TEXT);

        AlertDialog.Builder builder = createBuilder(Const.LoRaChannelsFreq, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                btChatMaker.loRaChannelsFreq(input.getText().toString());
            }
        });
        builder.show();
    }

    /**
     * Tilt recognition on or off for firmware 168 and newer: EnableTiltAxis(1) or
     * EnableTiltAxis(0), kept in the fragment's enableAxis.
     */
    public void enableTiltAxisRadiobuttonDialog() {
        LinearLayout layout = createLayout();
        final RadioGroup radioGroup = new RadioGroup(sensorDetailFragment.getContext());
        final RadioButton enabled = addRadioButton(radioGroup, "Enabled");
        RadioButton disabled = addRadioButton(radioGroup, "Disabled");
        // Only a reported "0" preselects Disabled; any other value, null included, preselects
        // Enabled, and "0".equals copes with null.
        radioGroup.check("0".equals(sensorDetailFragment.diagnosticPacket.getTiltRecognition()) ? disabled.getId() : enabled.getId());
        layout.addView(radioGroup);

        AlertDialog.Builder builder = createBuilder(Const.EnableTiltAxis, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The checked button maps to "1" for Enabled and "0" for Disabled, stored on the
                // fragment before sending.
                sensorDetailFragment.enableAxis = radioGroup.getCheckedRadioButtonId() == enabled.getId() ? "1" : "0";
                btChatMaker.enableTiltAxis(sensorDetailFragment.enableAxis);
            }
        });
        builder.show();
    }

    /**
     * Typed value for firmware below 168; kept in the fragment's enableAxis and sent as
     * EnableTiltAxis(value).
     */
    public void enableTiltAxisDialog() {
        LinearLayout layout = createLayout();
        // A plain number field instead of radio buttons, so values other than 0 and 1 can be typed
        // and sent.
        final EditText input = addInput(layout, null, sensorDetailFragment.diagnosticPacket.getTiltRecognition(), InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = createBuilder(Const.EnableTiltAxis, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sensorDetailFragment.enableAxis = input.getText().toString();
                btChatMaker.enableTiltAxis(sensorDetailFragment.enableAxis);
            }
        });
        builder.show();
    }

    /**
     * Keeps the value in the fragment's accMovement and sends Movement_duration(value).
     */
    public void openMovementDuration() {
        LinearLayout layout = createLayout();
        // Prefilled with the sensor's reported movement duration; the typed text is stored on the
        // fragment and then sent.
        final EditText input = addInput(layout, null, sensorDetailFragment.diagnosticPacket.getAccMovement(), InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = createBuilder(Const.MovementDuration, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sensorDetailFragment.accMovement = input.getText().toString();
                btChatMaker.setMovementDuration(sensorDetailFragment.accMovement);
            }
        });
        builder.show();
    }

    /**
     * LoRa region (typed) and sub-band (seek bar 0 to 8) for firmware 171 and newer: keeps them in
     * region and progressSubband and sends LORA_SETTINGS(region,subband).
     */
    public void setLoraSettingsDialog() {
        LinearLayout layout = createLayout();
        // Region starts with the sensor's reported value; the sub-band bar below starts from its
        // reported sub-band.
        final EditText regionInput = addInput(layout, "Region", sensorDetailFragment.diagnosticPacket.getRegion(), InputType.TYPE_CLASS_NUMBER);
        final TextView subbandLabel = new TextView(sensorDetailFragment.getContext());
        final SeekBar seekBar = new SeekBar(sensorDetailFragment.getContext());
        // Sub-band positions run from 0 to 8, nine in all; a reported value above 8 is clamped by
        // SeekBar, a non-numeric one leaves 0.
        seekBar.setMax(8);
        String subband = sensorDetailFragment.diagnosticPacket.getSubband();
        if (LogUtils.isNumeric(subband)) seekBar.setProgress(Integer.parseInt(subband));
        // Set by hand for the starting value because the listener is attached only afterwards.
        subbandLabel.setText("Sub-band " + seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                subbandLabel.setText("Sub-band " + progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(subbandLabel);
        layout.addView(seekBar);

        AlertDialog.Builder builder = createBuilder(Const.LoraSettings, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String value = regionInput.getText().toString();
                // A region that LogUtils.isNumeric rejects sends nothing and leaves region and
                // progressSubband as they were; e.g. region 5 with the bar at 2 sends
                // LORA_SETTINGS(5,2).
                if (LogUtils.isNumeric(value)) {
                    region = Integer.parseInt(value);
                    progressSubband = seekBar.getProgress();
                    btChatMaker.setLoraSettings(region + "," + progressSubband);
                }
            }
        });
        builder.show();
    }

    /**
     * OTAA or ABP for firmware 169 and 170: sends OTAA(1) or OTAA(0). The fragment records "10" or
     * "00" from the sensor's reply.
     */
    public void setOtaaRadiobuttonDialog() {
        LinearLayout layout = createLayout();
        final RadioGroup radioGroup = new RadioGroup(sensorDetailFragment.getContext());
        final RadioButton otaa = addRadioButton(radioGroup, "OTAA");
        RadioButton abp = addRadioButton(radioGroup, "ABP");
        // Only a reported "00" preselects ABP; every other value, null included, preselects OTAA.
        radioGroup.check("00".equals(sensorDetailFragment.diagnosticPacket.getOtaa()) ? abp.getId() : otaa.getId());
        layout.addView(radioGroup);

        AlertDialog.Builder builder = createBuilder(Const.Otaa, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OTAA sends "1" and ABP "0"; nothing is stored here, as the fragment takes the
                // state from the sensor's reply.
                btChatMaker.setOtaa(radioGroup.getCheckedRadioButtonId() == otaa.getId() ? "1" : "0");
            }
        });
        builder.show();
    }

    /**
     * Sends SetMInterval(value) as typed.
     */
    public void openSetMIntervalDialog() {
        LinearLayout layout = createLayout();
        // No prefill; an empty field is passed on as an empty string.
        final EditText input = addInput(layout, null, "", InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = createBuilder(Const.SetMInterval, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                btChatMaker.setMInterval(input.getText().toString());
            }
        });
        builder.show();
    }

    /**
     * Sets the sensor clock: TM:<unix seconds>, the phone's current time offered first.
     */
    public void openTMDialog() {
        LinearLayout layout = createLayout();
        // Whole seconds since the Unix epoch, taken when the dialog opens; it can be edited and is
        // sent as typed, so a late OK still sends the time of opening.
        final EditText input = addInput(layout, null, String.valueOf(System.currentTimeMillis() / 1000L), InputType.TYPE_CLASS_NUMBER);

        AlertDialog.Builder builder = createBuilder(Const.TM, layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                btChatMaker.tmUnixTimestamp(input.getText().toString());
            }
        });
        builder.show();
    }

    /**
     * Support AlertDialog with a title, an optional view and a Cancel button; the caller adds OK.
     */
    private AlertDialog.Builder createBuilder(String title, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(sensorDetailFragment.getContext());
        builder.setTitle(title);
        // A null view leaves room for a message, which the activate dialogs set.
        if (view != null) builder.setView(view);
        // A null listener makes Cancel only close the dialog.
        builder.setNegativeButton("Cancel", null);
        return builder;
    }

    /**
     * Vertical layout with the margin GwPhoneNumberDialog gives its input.
     */
    private LinearLayout createLayout() {
        LinearLayout layout = new LinearLayout(sensorDetailFragment.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The biggest_margin dimension, passed through the fragment's getPixelValue, gives the
        // same padding on all four sides.
        int pixelValue = sensorDetailFragment.getPixelValue((int) sensorDetailFragment.getResources().getDimension(R.dimen.biggest_margin));
        layout.setPadding(pixelValue, pixelValue, pixelValue, pixelValue);
        return layout;
    }

    private ScrollView scroll(LinearLayout layout) {
        // The ScrollView takes a single child, so the whole form goes in as one layout.
        ScrollView scrollView = new ScrollView(sensorDetailFragment.getContext());
        scrollView.addView(layout);
        return scrollView;
    }

    /**
     * Adds an optional label and an EditText holding text.
     */
    private EditText addInput(LinearLayout layout, String label, String text, int inputType) {
        // A null label adds no TextView, for dialogs whose title already names the single value.
        if (label != null) {
            TextView labelView = new TextView(sensorDetailFragment.getContext());
            labelView.setText(label);
            layout.addView(labelView);
        }
        EditText input = new EditText(sensorDetailFragment.getContext());
        input.setInputType(inputType);
        input.setText(text);
        layout.addView(input);
        return input;
    }

    /**
     * Adds a label and a Spinner over a string array, selecting the stored position when it is a
     * number.
     */
    private Spinner addSpinner(LinearLayout layout, String label, int arrayId, String position) {
        TextView labelView = new TextView(sensorDetailFragment.getContext());
        labelView.setText(label);
        layout.addView(labelView);
        Spinner spinner = new Spinner(sensorDetailFragment.getContext());
        // Items come from the string array resource; callers store the picked position, so the
        // array order has to stay in step with the stored preferences.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(sensorDetailFragment.getContext(), arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A position that LogUtils.isNumeric rejects keeps the first item selected.
        if (LogUtils.isNumeric(position)) spinner.setSelection(Integer.parseInt(position));
        layout.addView(spinner);
        return spinner;
    }

    /**
     * Adds a RadioButton with a generated id, so RadioGroup.check can select it.
     */
    private RadioButton addRadioButton(RadioGroup radioGroup, String text) {
        RadioButton radioButton = new RadioButton(sensorDetailFragment.getContext());
        // Without setId every button would keep View.NO_ID, and check and getCheckedRadioButtonId
        // could not tell the options apart.
        radioButton.setId(View.generateViewId());
        radioButton.setText(text);
        // Added straight to the RadioGroup, which keeps only one of its buttons checked at a time.
        radioGroup.addView(radioButton);
        return radioButton;
    }
}

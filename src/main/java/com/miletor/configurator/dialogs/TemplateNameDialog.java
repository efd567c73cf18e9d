/*
 * Shows a modal dialog that lets the user name a configuration template and send it to the server.
 * When the fragment holds a diagnostic packet, the dialog first fills read-only fields with its
 * thresholds, measurement times, sensor id, gateway, network and cellular settings, and shows a
 * placeholder string for any empty field. OK stores the typed name on the fragment, turns the
 * fragment's templateInitialPojo into JSON with Gson and starts a PutTemplateTask with the name
 * and that JSON. Cancel only closes the dialog. All state is shared through public fields of
 * SensorDetailFragment, so templateInitialPojo must be filled before OK is pressed.
 */
package com.miletor.configurator.dialogs;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.interfaces.PutTemplateListener;
import com.miletor.configurator.pojos.ResultPojo;
import com.miletor.configurator.tasks.PutTemplateTask;

public class TemplateNameDialog {
    private SensorDetailFragment sensorDetailFragment;

    public TemplateNameDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    /**
     * Maps the role code from the diagnostic packet to a network label: "0", "1" and "2" give
     * Lora, Sigfox and GSM, and any other string gives "...". A null role throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    private String selectNetwork(String role) {
        switch (role) {
            case "0":
                return "Lora";
            case "1":
                return "Sigfox";
            case "2":
                return "GSM";
            default:
                return "...";
        }
    }

    public void openTemplateNamePopup(LayoutInflater inflater) {
        sensorDetailFragment.sendRequest = false;
        final Dialog popupView = new Dialog(sensorDetailFragment.getContext());
        // Touching outside the dialog does not close it, so only the buttons or the back key
        // dismiss it.
        popupView.setCanceledOnTouchOutside(false);
        popupView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupView.setContentView(R.layout.new_template_popup);

        final EditText input = popupView.findViewById(R.id.template_name);

        // Without a diagnostic packet, the summary fields keep the text that the layout gives
        // them.
        if(sensorDetailFragment.diagnosticPacket != null) {
            ((TextView) popupView.findViewById(R.id.temp_treshold)).setText(sensorDetailFragment.diagnosticPacket.getTempThreshold());
            ((TextView) popupView.findViewById(R.id.tilt_treshold)).setText(sensorDetailFragment.diagnosticPacket.getTiltThreshold());
            ((TextView) popupView.findViewById(R.id.measurement_times)).setText(sensorDetailFragment.diagnosticPacket.getMeasTimes());
            ((TextView) popupView.findViewById(R.id.sensor_id)).setText(sensorDetailFragment.diagnosticPacket.getcId());

            TextView gatewayTextView = popupView.findViewById(R.id.gateway);
            // An empty gateway shows the empty_text resource instead of a blank. The same check
            // repeats for each optional field below. Each getter must return non-null, because
            // equals is called on its result.
            if(sensorDetailFragment.diagnosticPacket.getGatewayNum().equals("")) {
                gatewayTextView.setText(R.string.empty_text);
            } else {
                gatewayTextView.setText(sensorDetailFragment.diagnosticPacket.getGatewayNum());
            }
            ((TextView) popupView.findViewById(R.id.network)).setText(selectNetwork(sensorDetailFragment.diagnosticPacket.getRole()));

            TextView nbApnTextView = popupView.findViewById(R.id.nbiot_apn);
            if(sensorDetailFragment.diagnosticPacket.getNbiotApn().equals("")) {
                nbApnTextView.setText(R.string.empty_text);
            } else {
                nbApnTextView.setText(sensorDetailFragment.diagnosticPacket.getNbiotApn());
            }

            TextView nbOperatorTextView = popupView.findViewById(R.id.nbiot_operator);
            if(sensorDetailFragment.diagnosticPacket.getNbiotOperator().equals("")) {
                nbOperatorTextView.setText(R.string.empty_text);
            } else {
                nbOperatorTextView.setText(sensorDetailFragment.diagnosticPacket.getNbiotOperator());
            }

            TextView apnTextView = popupView.findViewById(R.id.gprs_apn);
            if(sensorDetailFragment.diagnosticPacket.getGprsApn().equals("")) {
                apnTextView.setText(R.string.empty_text);
            } else {
                apnTextView.setText(sensorDetailFragment.diagnosticPacket.getGprsApn());
            }
        }

        Button cancel = popupView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popupView.dismiss();
            }
        });

        Button ok = popupView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is stored on the fragment before validation, so the fragment can read
                // it after the dialog has closed.
                sensorDetailFragment.templateName = input.getText().toString();
                // An empty name keeps the dialog open and puts an inline error on the field.
                if(!sensorDetailFragment.templateName.equals("")) {
                    if(sensorDetailFragment.isNetworkAvailable(sensorDetailFragment.getContext())) {
                        Gson gson = new Gson();
                        // The running task is kept on the fragment. Its callback shows the
                        // send_template toast whatever the returned ResultPojo contains.
                        sensorDetailFragment.putTemplateTask = new PutTemplateTask(new PutTemplateListener() {
                            @Override
                            public void putTemplate(ResultPojo resultPojo) {
                                sensorDetailFragment.displayToast(R.string.send_template);
                            }
                        }).execute(sensorDetailFragment.templateName, gson.toJson(sensorDetailFragment.templateInitialPojo));
                    } else {
                        // When offline, nothing is sent. The toast is shown only while the
                        // fragment is attached to an activity.
                        if(sensorDetailFragment.getActivity() != null) {
                            sensorDetailFragment.displayToast(R.string.no_connections);
                        }
                    }
                    // The dialog closes after any non-empty name, whether or not a request was
                    // started.
                    popupView.dismiss();
                } else {
                    input.setError("Put template name");
                }
            }
        });
        popupView.show();
    }
}

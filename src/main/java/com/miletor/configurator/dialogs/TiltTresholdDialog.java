/*
 * Installs a click handler on the fragment's tilt layout that, for firmware below 168, opens a
 * popup with a seek bar for the tilt threshold in degrees. The bar starts at the fragment's
 * tiltTreshold. Each move writes the value back to the fragment and, as a zero-padded string, into
 * the diagnostic packet, and updates the label. OK sends the value to the sensor through
 * btChatMaker.setTilt, while Cancel only closes and keeps the changed values.
 * openTiltTresholdPopup must be called once to install the listener; calling it opens nothing by
 * itself.
 */
package com.miletor.configurator.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.utils.Const;
import com.miletor.configurator.utils.Log;

public class TiltTresholdDialog {

    private static final String TAG = "TiltTresholdDialog";

    private SensorDetailFragment sensorDetailFragment;

    public TiltTresholdDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    /**
     * The inflater is used only for its context, to get the system layout inflater when a click
     * happens.
     */
    public void openTiltTresholdPopup(final LayoutInflater inflater) {
        sensorDetailFragment.tiltLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // From firmware 168 upward, a click on the tilt layout does nothing here.
                if(sensorDetailFragment.firmvare < 168) {
                    LayoutInflater layoutInflater = (LayoutInflater) inflater.getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View popupView = layoutInflater.inflate(R.layout.set_value_popup, null);
                    final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                    popupWindow.update(0, 0, popupWindow.getWidth(), popupWindow.getHeight());
                    final TextView popupTitle = popupView.findViewById(R.id.popup_title);
                    final TextView currentValue = popupView.findViewById(R.id.current_value);
                    final SeekBar seekBar = popupView.findViewById(R.id.seekBar);

                    // Any exception while the initial value is applied is logged and closes the
                    // popup. The setup below still runs.
                    try {
                        // The max is set before the progress, because setProgress clamps its value
                        // to the current max.
                        seekBar.setMax(Const.DEFAULT_TILT_TRESHOLD_MAX);
                        currentValue.setText(sensorDetailFragment.tiltTreshold + "°");
                        seekBar.setProgress(sensorDetailFragment.tiltTreshold);
                    } catch (Exception e) {
                        Log.d(TAG, "### tilt treshold is null");
                        popupWindow.dismiss();
                    }
                    TextView maxValueTextView = popupView.findViewById(R.id.max_value);
                    maxValueTextView.setText(String.valueOf(Const.DEFAULT_TILT_TRESHOLD_MAX));
                    popupTitle.setText(R.string.tilt_treshold);

                    seekBar.setThumb(sensorDetailFragment.getResources().getDrawable(R.drawable.tilt_ico));

                    // The listener is attached after setProgress, so applying the initial value
                    // does not trigger it.
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            sensorDetailFragment.tiltTreshold = progress;

                            // The value is padded to two digits: 7 is written as "07" and 15 as
                            // "15".
                            if (progress < 10) {
                                String value = "0" + String.valueOf(progress);
                                sensorDetailFragment.diagnosticPacket.setTiltThreshold(value);
                            } else {
                                sensorDetailFragment.diagnosticPacket.setTiltThreshold(String.valueOf(progress));
                            }

                            currentValue.setText(sensorDetailFragment.tiltTreshold + "°");
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });

                    Button cancel = popupView.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            popupWindow.dismiss();
                        }
                    });

                    Button ok = popupView.findViewById(R.id.ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            try {
                                // The same padding is used here, applied to the fragment field
                                // that the seek bar listener keeps updated.
                                if (sensorDetailFragment.tiltTreshold < 10) {
                                    String value = "0" + String.valueOf(sensorDetailFragment.tiltTreshold);
                                    sensorDetailFragment.btChatMaker.setTilt(value);
                                } else {
                                    sensorDetailFragment.btChatMaker.setTilt(String.valueOf(sensorDetailFragment.tiltTreshold));
                                }
                            } catch (Exception e) {

                            }
                            // Exceptions from setTilt are swallowed, and the popup closes either
                            // way.
                            popupWindow.dismiss();
                        }
                    });
                    // The offsets are the fragment's width and height each divided by
                    // Const.SCREEN_DIVIDER, measured from the popup's own content view.
                    popupWindow.showAsDropDown(popupView, sensorDetailFragment.width/Const.SCREEN_DIVIDER, sensorDetailFragment.height/Const.SCREEN_DIVIDER);
                }
            }
        });
    }
}

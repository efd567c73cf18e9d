/*
 * Wires a tap on the fragment's temperature row to a popup whose seek bar covers the threshold
 * range, copies every move of the bar into the fragment's tempTreshold and diagnostic packet, and
 * on OK sends the value to the sensor through the fragment's btChatMaker. All state lives in the
 * SensorDetailFragment given to the constructor; the dialog keeps none of its own. Each tap
 * inflates and shows a new popup, so nothing carries over from an earlier one except the
 * fragment's fields.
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

/**
 * Offers a seek bar for the temperature threshold, Const.DEFAULT_TRESHOLD_MIN to
 * Const.DEFAULT_TEMP_TRESHOLD_MAX degrees Celsius, and sends the chosen value over the fragment's
 * Bluetooth chat. The fragment handles the SetATemp reply.
 */
public class TempTresholdDialog {

    private static final String TAG = "TempTresholdDialog";

    /**
     * The popup reads this fragment's temperature row, width and height, and reads and changes its
     * tempTreshold, diagnosticPacket and btChatMaker.
     */
    private SensorDetailFragment sensorDetailFragment;

    public TempTresholdDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    /**
     * Only attaches the click listener to the temperature row; the popup opens on each tap.
     */
    public void openTempTresholdPopup(final LayoutInflater inflater) {
        // The fragment's tempLinearLayout must already exist when this is called, since it is
        // dereferenced here and not on the tap.
        sensorDetailFragment.tempLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LayoutInflater layoutInflater = (LayoutInflater) inflater.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View popupView = layoutInflater.inflate(R.layout.set_value_popup, null);
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
                popupWindow.update(0, 0, popupWindow.getWidth(), popupWindow.getHeight());
                final TextView popupTitle = popupView.findViewById(R.id.popup_title);
                final TextView currentValue = popupView.findViewById(R.id.current_value);
                final SeekBar seekBar = popupView.findViewById(R.id.seekBar);

                // The seek bar starts at 0, so its progress is the threshold minus the minimum.
                try {
                    // The bar runs from 0 to the width of the range; with the minimum of 10, a
                    // stored threshold of 25 sets progress 15.
                    seekBar.setMax(Const.DEFAULT_TEMP_TRESHOLD_MAX - Const.DEFAULT_TRESHOLD_MIN);
                    currentValue.setText(sensorDetailFragment.tempTreshold + "°C");
                    seekBar.setProgress(sensorDetailFragment.tempTreshold - Const.DEFAULT_TRESHOLD_MIN);
                } catch (Exception e) {
                    // An exception in any of the three setup calls above is logged and closes the
                    // popup.
                    Log.d(TAG, "### temp treshold is null");
                    popupWindow.dismiss();
                }
                TextView maxValueTextView = popupView.findViewById(R.id.max_value);
                maxValueTextView.setText(String.valueOf(Const.DEFAULT_TEMP_TRESHOLD_MAX));
                popupTitle.setText(R.string.temp_treshold);

                // Attached after the setProgress call above, so the initial position does not fire
                // it; progress 15 writes back 15 + 10 = 25.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Every move, whether made by the user or not, goes into the fragment and
                        // its diagnostic packet at once, before OK; only the command to the sensor
                        // waits for OK.
                        sensorDetailFragment.tempTreshold = progress + Const.DEFAULT_TRESHOLD_MIN;
                        sensorDetailFragment.diagnosticPacket.setTempThreshold(String.valueOf(sensorDetailFragment.tempTreshold));

                        currentValue.setText(sensorDetailFragment.tempTreshold + "°C");
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                Button cancel = popupView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Only closes the popup; the fragment's fields keep the value the bar last
                        // set.
                        popupWindow.dismiss();
                    }
                });

                Button ok = popupView.findViewById(R.id.ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Values start at the minimum of 10, so no leading zero is needed as it is
                        // for the tilt threshold.
                        try {
                            sensorDetailFragment.btChatMaker.setATemp(String.valueOf(sensorDetailFragment.tempTreshold));
                        } catch (Exception e) {

                        }
                        // Closes the popup even when sending the command throws.
                        popupWindow.dismiss();
                    }
                });
                popupWindow.showAsDropDown(popupView, sensorDetailFragment.width/Const.SCREEN_DIVIDER, sensorDetailFragment.height/Const.SCREEN_DIVIDER);
            }
        });
    }
}

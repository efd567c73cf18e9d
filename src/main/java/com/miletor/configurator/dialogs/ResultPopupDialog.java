package com.miletor.configurator.dialogs;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;

/**
 * Shows a single text result, such as the Sigfox PAC, in a popup.
 */
public class ResultPopupDialog {

    private SensorDetailFragment sensorDetailFragment;

    public ResultPopupDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    /**
     * Same popup as RestartDialog, but it stores nothing and stays open until the user taps
     * outside it or presses back.
     */
    public void openResultPopupDialog(String result) {
        Dialog dialog = new Dialog(sensorDetailFragment.getContext());
        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature must come before setContentView; Android throws once content has
        // been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup);
        // The layout's title view holds the whole result, so long text wraps in that view.
        TextView dialogTitle = dialog.findViewById(R.id.title);
        dialogTitle.setText(result);
        dialog.show();
    }
}

/*
 * Shows a title-only popup and records the fragment's uid in settings for the requested action.
 * After Const.POP_UP_WAIT milliseconds it dismisses the popup and finishes the activity. Action 1
 * stores the uid through setGpsfixUid, action 2 through setRebootUid, and other values store
 * nothing.
 */
package com.miletor.configurator.dialogs;

import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.utils.Const;

public class RestartDialog {

    private SensorDetailFragment sensorDetailFragment;

    public RestartDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    public void openRestartDialog(int title, final int action) {
        final Dialog dialog = new Dialog(sensorDetailFragment.getContext());
        // Touches outside don't close it; the delayed runnable is what dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_popup);
        TextView dialogTitle = dialog.findViewById(R.id.title);
        dialogTitle.setText(title);
        dialog.show();
        if (action == 1) {
            sensorDetailFragment.settings.setGpsfixUid(sensorDetailFragment.uid);
        } else if (action == 2) {
            sensorDetailFragment.settings.setRebootUid(sensorDetailFragment.uid);
        }
        // Handler() binds to the calling thread's Looper, so this method must run on a thread that
        // has one, such as the main thread. The settings are written before the delay starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                sensorDetailFragment.activity.finish();
            }
        }, Const.POP_UP_WAIT);
    }
}

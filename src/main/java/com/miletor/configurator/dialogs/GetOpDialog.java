/*
 * Shows a dialog of operator names that fills in as the fragment's operatorList grows. getOpDialog
 * empties that list, opens the dialog and sets isOpenDialog. Each later updatedData call copies
 * the current list into the adapter and takes the progress bar out of indeterminate mode once the
 * list reaches Const.MAX_NUMBER_OF_OPERATORS. isOpenDialog turns false again through the cancel
 * button or through a cancel such as the back key.
 */
package com.miletor.configurator.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.utils.Const;

import java.util.ArrayList;
import java.util.Arrays;

public class GetOpDialog {

    public GetOpDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    private SensorDetailFragment sensorDetailFragment;

    /**
     * Raw ArrayAdapter created by getOpDialog; updatedData fails on it if getOpDialog has not run
     * yet.
     */
    private ArrayAdapter itemsAdapter;

    public ProgressBar progressBar;

    public boolean isOpenDialog = false;

    public void getOpDialog() {
        // Clearing first means the dialog always opens empty, so content below is an empty array.
        sensorDetailFragment.operatorList.clear();
        isOpenDialog = true;
        final Dialog dialog = new Dialog(sensorDetailFragment.getContext());
        dialog.setCanceledOnTouchOutside(false);
        // Closing with the back key ends the updates, as the cancel button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                isOpenDialog = false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.get_operator_list);

        ListView operatorListView = dialog.findViewById(R.id.operator_list);
        progressBar = dialog.findViewById(R.id.applying_progress_bar);
        String[] content = new String[sensorDetailFragment.operatorList.size()];
        content = sensorDetailFragment.operatorList.toArray(content);
        // The copy into a new ArrayList is needed because ArrayAdapter's clear and insert throw
        // UnsupportedOperationException on the fixed-size list from Arrays.asList.
        itemsAdapter = new ArrayAdapter(sensorDetailFragment.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList(content)));
        operatorListView.setAdapter(itemsAdapter);

        Button dialogCancel = dialog.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isOpenDialog = false;
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Rebuilds rather than appends: the adapter is cleared, then every operator is inserted at the
     * end in list order.
     */
    public void updatedData() {
        itemsAdapter.clear();
        if(sensorDetailFragment.operatorList != null){
            for (String item : sensorDetailFragment.operatorList) {
                itemsAdapter.insert(item, itemsAdapter.getCount());
            }
        }
        // The test is equality, so only a list of exactly the maximum switches the bar to
        // determinate.
        if(sensorDetailFragment.operatorList.size() == Const.MAX_NUMBER_OF_OPERATORS){
            progressBar.setIndeterminate(false);
        }
        itemsAdapter.notifyDataSetChanged();
    }
}

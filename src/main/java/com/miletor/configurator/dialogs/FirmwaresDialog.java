/*
 * Shows the firmware entries received by the fragment as a tappable list and passes the id of the
 * tapped entry to fragment.getFirmware. Labels are built from each entry's name and version in
 * array order, so a tapped position indexes straight back into the same array. Once the dialog is
 * shown, its list adapter is wrapped in a delegate that restyles every row and leaves counts, ids
 * and observers to the original. A null array shows a request_problem toast instead of a dialog.
 */
package com.miletor.configurator.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.pojos.FirmwarePojo;

public class FirmwaresDialog {

    protected final static String TAG = "FirmwaresDialog";

    public FirmwaresDialog(SensorDetailFragment sensorDetailFragment) {
        this.fragment = sensorDetailFragment;
    }

    private SensorDetailFragment fragment;

    /**
     * firmwarePojos must keep its order while the dialog is open, since clicks index into it by
     * position.
     */
    public void showAlertDialogWithFirmwares(final FirmwarePojo[] firmwarePojos) {
        if (firmwarePojos != null) {
            final String[] firmwares = new String[firmwarePojos.length];
            for (int c = 0; c < firmwarePojos.length; c++) {
                // Example: name "A" with version "1.2" gives the label "A (1.2)".
                firmwares[c] = firmwarePojos[c].getName() + " (" + firmwarePojos[c].getVersion() + ")";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getContext());
            builder.setNegativeButton("Cancel", null);
            builder.setTitle("Firmwares");

            // which is the row position. An empty array gives a dialog with only the title and the
            // Cancel button.
            builder.setItems(firmwares, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The id is passed on as its String.valueOf text.
                    fragment.getFirmware(String.valueOf(firmwarePojos[which].getId()));
                }
            });

            final Dialog dialog = builder.create();
            // The swap waits for onShow because the AlertDialog sets up its ListView and item
            // adapter only when it is shown, not in builder.create.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(android.content.DialogInterface dialogInterface) {
                    ListView lv = ((AlertDialog) dialogInterface).getListView();
                    final ListAdapter originalAdapter = lv.getAdapter();

                    // Every method forwards to the original adapter, so positions map one to one
                    // and the builder's item click handling still delivers the matching which.
                    lv.setAdapter(new ListAdapter() {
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
                            // Styles are reapplied to every row returned, recycled convertView
                            // rows included: the height comes from command_row_height through
                            // getPixelValue, the text is black and the size is 25 in scaled
                            // pixels. The casts rely on each row of the builder's item layout
                            // being a TextView.
                            View v = originalAdapter.getView(position, convertView, parent);
                            ((TextView) v).setHeight(fragment.getPixelValue((int) fragment.getResources().getDimension(R.dimen.command_row_height)));
                            ((TextView) v).setTextColor(Color.BLACK);
                            ((TextView) v).setTextSize(25);
                            return v;
                        }

                        @Override
                        public int getViewTypeCount() {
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
                        public void registerDataSetObserver(
                                DataSetObserver observer) {
                            // Forwarding observer registration keeps the list in step with any
                            // change to the original adapter's data.
                            originalAdapter.registerDataSetObserver(observer);
                        }

                        @Override
                        public void unregisterDataSetObserver(
                                DataSetObserver observer) {
                            originalAdapter.unregisterDataSetObserver(observer);
                        }

                        @Override
                        public boolean areAllItemsEnabled() {
                            return originalAdapter.areAllItemsEnabled();
                        }

                        @Override
                        public boolean isEnabled(int pos) {
                            return originalAdapter.isEnabled(pos);
                        }
                    });
                }
            });
            dialog.show();
        } else {
            fragment.displayToast(R.string.request_problem);
        }
    }
}

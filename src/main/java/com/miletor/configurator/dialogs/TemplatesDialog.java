/*
 * Lists templates in an AlertDialog and passes the chosen one to the activity's apply dialog. Each
 * row shows the template name followed by the sensor id of its configuration in parentheses. A
 * click stores the template in activity.templatePojoSave and then opens templateApplyDialog with
 * the template's name. Once the dialog is shown, its list adapter is wrapped by a delegating
 * adapter that only restyles each row view. A null array shows a request-problem toast and no
 * dialog.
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
import com.miletor.configurator.activities.MainActivity;
import com.miletor.configurator.pojos.TemplatePojo;

public class TemplatesDialog {

    protected static final String TAG = "TemplatesDialog";

    private MainActivity activity;

    public TemplatesDialog(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * A null array is treated as a failed request. An empty array still opens a dialog, with only
     * the title and Cancel.
     */
    public void showAlertDialogWithTemplates(final TemplatePojo[] templatePojos) {
        if (templatePojos != null) {
            final String[] templatesStr = new String[templatePojos.length];
            for (int i = 0; i < templatePojos.length; i++) {
                // For example, name "Tank" with sensor id "42" gives the label "Tank (42)". Each
                // element and its configuration must be non-null.
                templatesStr[i] = templatePojos[i].getName() + " (" + templatePojos[i].getConfiguration().getSensor_id() + ")";
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setNegativeButton("Cancel", null);
            alertDialogBuilder.setTitle("Templates");

            // The labels were built in array order, so the clicked position indexes templatePojos
            // directly.
            alertDialogBuilder.setItems(templatesStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    // The template is saved on the activity before the apply dialog opens, so the
                    // apply step can read it from there.
                    activity.templatePojoSave = templatePojos[position];
                    activity.templateApplyDialog.showAlertDialogTemplateApply(templatePojos[position].getName());
                }
            });

            Dialog alertDialog = alertDialogBuilder.create();
            // The list view is read in onShow, after the dialog has built its content, and only
            // then is its adapter replaced.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ListView listView = ((AlertDialog) dialogInterface).getListView();
                    final ListAdapter originalAdapter = listView.getAdapter();

                    // Every method delegates to the original adapter, so counts, ids, enabled
                    // state and clicks stay the same. Only getView changes how rows look.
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
                            // convertView is passed through, so view recycling stays with the
                            // original adapter's row layout.
                            View view =  originalAdapter.getView(position, convertView, parent);
                            // The cast requires the default item layout's root view to be a
                            // TextView.
                            TextView textView = (TextView) view;

                            // The row height comes from the command_row_height dimension,
                            // truncated to int and passed through the activity's getPixelValue.
                            int heightPx = activity.getPixelValue((int) activity.getResources().getDimension(R.dimen.command_row_height));
                            textView.setHeight(heightPx);
                            textView.setTextColor(Color.BLACK);
                            // setTextSize with a bare number uses scaled pixels (sp).
                            textView.setTextSize(25);

                            return view;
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
                        public boolean areAllItemsEnabled() {
                            return originalAdapter.areAllItemsEnabled();
                        }

                        @Override
                        public boolean isEnabled(int id) {
                            return originalAdapter.isEnabled(id);
                        }

                        @Override
                        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
                            // Observers are registered on the original adapter, so its data
                            // changes still reach the list.
                            originalAdapter.registerDataSetObserver(dataSetObserver);
                        }

                        @Override
                        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
                            originalAdapter.unregisterDataSetObserver(dataSetObserver);
                        }
                    });
                }
            });
            alertDialog.show();
        } else {
            // The null case from the start of this method ends here with a toast.
            activity.displayToast(R.string.request_problem);
        }
    }
}

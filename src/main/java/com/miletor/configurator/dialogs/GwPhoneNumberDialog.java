/*
 * Lets the user edit the SMS gateway phone number. A click on the fragment's smsGWLinearLayout
 * opens an input dialog prefilled with the current number. A value that passes checkPhoneNumber is
 * stored in the fragment's gwPhoneNumber and sent through btChatMaker.setGTelephone; any other
 * value only shows a wrong_number toast. openGWPhoneNumberPopup must be called once to install the
 * listener, after which each click builds a fresh dialog.
 */
package com.miletor.configurator.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;

public class GwPhoneNumberDialog {

    public GwPhoneNumberDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    private SensorDetailFragment sensorDetailFragment;

    public void openGWPhoneNumberPopup(){
        sensorDetailFragment.smsGWLinearLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared on every click, before the dialog appears.
                        sensorDetailFragment.sendRequest = false;
                        AlertDialog.Builder alert = new AlertDialog.Builder(sensorDetailFragment.getContext());
                        alert.setTitle(R.string.SMSGWMOBNUMB);

                        // Set an EditText view to get user input
                        LinearLayout layout = new LinearLayout(sensorDetailFragment.getContext());
                        final EditText input = new EditText(sensorDetailFragment.getContext());
                        // The field fills its parent both ways, with equal margins on all four
                        // sides taken from the biggest_margin dimension through getPixelValue.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        int pixelValue = sensorDetailFragment.getPixelValue((int) sensorDetailFragment.getResources().getDimension(R.dimen.biggest_margin));
                        layoutParams.setMargins(pixelValue, pixelValue, pixelValue, pixelValue);
                        input.setLayoutParams(layoutParams);
                        // A stored number that fails checkPhoneNumber is replaced in the field by
                        // a fixed default digit string, so the field never opens empty.
                        input.setText((sensorDetailFragment.checkPhoneNumber(sensorDetailFragment.gwPhoneNumber)) ? sensorDetailFragment.gwPhoneNumber : "00421000000000");
                        // TYPE_CLASS_NUMBER without flags gives a digits-only keyboard, so a
                        // leading "+" cannot be typed.
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        layout.addView(input);
                        alert.setView(layout);

                        // Cancel leaves gwPhoneNumber and the device untouched.
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only a valid entry replaces gwPhoneNumber.
                                String number = input.getText().toString();
                                // gwPhoneNumber is updated before setGTelephone, so the command
                                // carries the new value. A rejected entry reaches only the toast.
                                if (sensorDetailFragment.checkPhoneNumber(number)) {
                                    sensorDetailFragment.gwPhoneNumber = number;
                                    sensorDetailFragment.btChatMaker.setGTelephone(sensorDetailFragment.gwPhoneNumber);
                                    dialog.cancel();
                                } else {
                                    sensorDetailFragment.displayToast(R.string.wrong_number);
                                }
                            }
                        });
                        alert.show();
                    }
                }
        );

    }
}

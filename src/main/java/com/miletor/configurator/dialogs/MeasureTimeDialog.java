/*
 * Turns a click on the fragment's measureTimeLinearLayout into a popup grid of toggle buttons that
 * edits a 24-bit schedule stored as a hex string in the fragment's diagnostic packet. Opening the
 * popup decodes that hex string into the character array offsetBits. The bits are rotated by the
 * fragment's dateOffSet unless the uid contains "SS", and each button is coloured green for '1'
 * and black for '0'. A button click flips its colour, its ButtonItem flag and its bit in
 * offsetBits. OK undoes the rotation, re-encodes the bits as hex, stores them in the fragment and,
 * when connected, sends them to the device; Cancel only closes. The fragment's button arrays and
 * matrix counters are shared state rewritten on every opening.
 */
package com.miletor.configurator.dialogs;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.utils.ButtonItem;
import com.miletor.configurator.utils.Const;

import java.math.BigInteger;

@SuppressWarnings("ALL")
public class MeasureTimeDialog {

    private static final String TAG = "MeasureTimeDialog";
    private SensorDetailFragment sensorDetailFragment;
    /**
     * Bits in on-screen order, one '0' or '1' character per slot. The array is rebuilt from the
     * packet each time the popup opens and read back by the OK handler, so toggles made before
     * Cancel are dropped on the next opening.
     */
    private char[] offsetBits = new char[24];

    public MeasureTimeDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }


    public void openMeasureTimePopup(LayoutInflater inflater) {
        // Only registers the listener; nothing is read from the packet until the layout is
        // clicked, so every opening sees the packet's current value.
        sensorDetailFragment.measureTimeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so a second popup can't be stacked on this one; Cancel, OK and the
                // catch block are the paths that enable it again.
                sensorDetailFragment.measureTimeLinearLayout.setEnabled(false);
                // The popup layout is inflated with no parent and wrapped in a PopupWindow sized
                // to its content; the grid inside it receives the buttons built below.
                LayoutInflater layoutInflater = (LayoutInflater) inflater.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(R.layout.set_measure_time_popup, null);
                final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView popupTitle = popupView.findViewById(R.id.popup_title);
                popupTitle.setText(R.string.measuring_time);
                GridLayout grid = popupView.findViewById(R.id.grid);
                final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                try {
                    String pomStr;
                    // Any failure from here on, such as a string BigInteger can't parse as hex,
                    // falls to the catch block, which shows a toast instead of the popup.
                    pomStr = sensorDetailFragment.diagnosticPacket.getMeasTimes();
                    System.out.println("### pomStr " + pomStr);

                    // Normalises the value to six hex digits (24 bits). "00000000" becomes
                    // "000000". Any other length that isn't 6 drops up to two leading characters,
                    // each only when the original string had '0' at that position. For example
                    // "00ABCDEF" becomes "ABCDEF", while "0A1B2C3" loses only its first character.
                    if (!pomStr.equals("00000000")) {
                        if (!(pomStr.length() == 6)) {
                            String original = pomStr;
                            if (original.charAt(0) == '0') {
                                pomStr = pomStr.substring(1);
                            }
                            if (original.charAt(1) == '0') {
                                pomStr = pomStr.substring(1);
                            }
                        }
                    } else {
                        pomStr = "000000";
                    }
                    int dButton = 0;
                    // Conversion to binary drops leading zeros (hex "000001" gives "1"), so
                    // padToRequiredLength is needed to bring the string back to the 24 characters
                    // the rotation indexes by.
                    pomStr = new BigInteger(pomStr, 16).toString(2);
                    pomStr = sensorDetailFragment.padToRequiredLength(pomStr, 24);
                    // rotate the 24 hour bits by the date offset
                    if (!sensorDetailFragment.uid.contains("SS")) {
                        // For a non-negative offset d this is a left rotation: offsetBits[k] takes
                        // pomStr[(k + d) mod 24]. With d = 2, pomStr[0] lands in offsetBits[22],
                        // pomStr[1] in offsetBits[23] and pomStr[2] in offsetBits[0]. An offset
                        // above 24 produces a negative index, and the exception ends in the catch
                        // block.
                        if (sensorDetailFragment.dateOffSet >= 0) {
                            for (int i = 0; i < pomStr.length(); i++) {
                                if (i >= sensorDetailFragment.dateOffSet) {
                                    offsetBits[i - sensorDetailFragment.dateOffSet] = pomStr.charAt(i);
                                } else {
                                    offsetBits[23 - (sensorDetailFragment.dateOffSet - i - 1)] = pomStr.charAt(i);
                                }
                            }
                        } else {
                            // For a negative offset the bits rotate right by its magnitude p:
                            // pomStr[i] goes to offsetBits[(i + p) mod 24], so with p = 1,
                            // pomStr[23] wraps to offsetBits[0]. This loop reads pomStr by the
                            // array's length, so pomStr must hold at least 24 characters.
                            int pozitiveDateOffSet = Math.abs(sensorDetailFragment.dateOffSet);
                            for (int i = 0; i < offsetBits.length; i++) {
                                if (i <= 23 - pozitiveDateOffSet) {
                                    offsetBits[i + pozitiveDateOffSet] = pomStr.charAt(i);
                                } else {
                                    offsetBits[i + pozitiveDateOffSet - 1 - 23] = pomStr.charAt(i);
                                }
                            }
                        }
                    } else {
                        // Units whose uid contains "SS" skip the rotation, and offsetBits is a
                        // straight copy of pomStr.
                        for (int i = 0; i < pomStr.length(); i++) {
                            if (i >= 0) {
                                offsetBits[i + 0] = pomStr.charAt(i);
                            } else {// never reached
                                offsetBits[23 - (0 - i - 1)] = pomStr.charAt(i);
                            }
                        }
                    }
                    System.out.println("### offset bits " + String.valueOf(offsetBits));

                    // j walks offsetBits downward from 22 as buttons are created, so the first
                    // button shows bit 22, the second bit 21, and so on down to bit 0.
                    int j = 22;
                    sensorDetailFragment.matrixI = 0;
                    // The loop counters are the fragment's matrixI and matrixJ fields, not locals,
                    // so their final values stay on the fragment. The click listeners below don't
                    // read them, which is why each ButtonItem keeps its own copy of the cell
                    // coordinates.
                    for (; sensorDetailFragment.matrixI < Const.MATRIX_COLUMN; sensorDetailFragment.matrixI++) {
                        sensorDetailFragment.matrixJ = 0;
                        for (; sensorDetailFragment.matrixJ < Const.MATRIX_ROW; sensorDetailFragment.matrixJ++) {
                            sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ] = new Button(sensorDetailFragment.getContext());
                            sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setText(String.valueOf(++dButton));
                            sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setBackgroundColor(sensorDetailFragment.getResources().getColor(R.color.blackColor));
                            sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setTextColor(sensorDetailFragment.getResources().getColor(R.color.whiteColor));
                            // The view id equals the index into buttonItemArray and is the only
                            // link the click listener uses to find this button's ButtonItem.
                            sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setId(dButton - 1);
                            grid.addView(sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ], params);

                            // Each opening replaces the fragment's ButtonItem entries, so their
                            // checked flags start from the packet value rather than from an
                            // earlier popup.
                            sensorDetailFragment.buttonItemArray[dButton - 1] = new ButtonItem();
                            sensorDetailFragment.buttonItemArray[dButton - 1].setId(dButton - 1);
                            sensorDetailFragment.buttonItemArray[dButton - 1].setMatrixI(sensorDetailFragment.matrixI);
                            sensorDetailFragment.buttonItemArray[dButton - 1].setMatrixJ(sensorDetailFragment.matrixJ);

                            // 49 is the character '1'. For the button at index k (k up to 22), j
                            // is 22 - k, so 23 - (j + 1) equals k and the checked flag lands on
                            // this button's own ButtonItem. Once j has stopped at 0, later buttons
                            // read bit 0 again and rewrite item 22 with the same value.
                            if (offsetBits[j] == 49) {//procitaj bit

                                sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setBackgroundColor(sensorDetailFragment.getResources().getColor(R.color.greenColor));
                                sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setTextColor(sensorDetailFragment.getResources().getColor(R.color.whiteColor));
                                sensorDetailFragment.buttonItemArray[23 - (j + 1)].setChecked(true);
                            } else {
                                sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setBackgroundColor(sensorDetailFragment.getResources().getColor(R.color.blackColor));
                                sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setTextColor(sensorDetailFragment.getResources().getColor(R.color.whiteColor));
                                sensorDetailFragment.buttonItemArray[23 - (j + 1)].setChecked(false);
                            }
                            // The cell at MATRIX_COLUMN_MINUS and MATRIX_ROW_MINUS is then
                            // recoloured from bit 23, the one bit the descending j never reaches,
                            // and its state goes to item 23.
                            if (sensorDetailFragment.matrixI == Const.MATRIX_COLUMN_MINUS && sensorDetailFragment.matrixJ == Const.MATRIX_ROW_MINUS) {
                                if (offsetBits[23] == 49) {//procitaj bit

                                    sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setBackgroundColor(sensorDetailFragment.getResources().getColor(R.color.greenColor));
                                    sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setTextColor(sensorDetailFragment.getResources().getColor(R.color.whiteColor));
                                    sensorDetailFragment.buttonItemArray[23].setChecked(true);
                                } else {
                                    sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setBackgroundColor(sensorDetailFragment.getResources().getColor(R.color.blackColor));
                                    sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setTextColor(sensorDetailFragment.getResources().getColor(R.color.whiteColor));
                                    sensorDetailFragment.buttonItemArray[23].setChecked(false);
                                }
                            }
                            // j is held at 0 rather than going negative, keeping offsetBits[j] in
                            // range for any cell after bit 0.
                            if (j > 0) {
                                j--;
                            }

                            sensorDetailFragment.buttonArray[sensorDetailFragment.matrixI][sensorDetailFragment.matrixJ].setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Scans every ButtonItem for the one whose id matches the
                                    // clicked view, then flips its checked flag, its colour and
                                    // its bit in offsetBits.
                                    for (int h = 0; h < sensorDetailFragment.buttonItemArray.length; h++) {
                                        int pom = v.getId();
                                        if (sensorDetailFragment.buttonItemArray[h].getId() == v.getId()) {
                                            if (sensorDetailFragment.buttonItemArray[h].isChecked()) {
                                                sensorDetailFragment.buttonArray[sensorDetailFragment.buttonItemArray[h].getMatrixI()][sensorDetailFragment.buttonItemArray[h].getMatrixJ()]
                                                        .setBackgroundColor(sensorDetailFragment.getResources().getColor(R.color.blackColor));
                                                sensorDetailFragment.buttonArray[sensorDetailFragment.buttonItemArray[h].getMatrixI()][sensorDetailFragment.buttonItemArray[h].getMatrixJ()]
                                                        .setTextColor(sensorDetailFragment.getResources().getColor(R.color.whiteColor));
                                                sensorDetailFragment.buttonItemArray[h].setChecked(false);
                                                // The id-to-bit mapping mirrors the one used when
                                                // the grid was built: id 23 owns bit 23, and any
                                                // other id k owns bit 22 - k (the pom == 0 case
                                                // gives the same 22). For example id 5 clears
                                                // offsetBits[17]; 48 is the character '0'.
                                                if (pom == 23) {
                                                    offsetBits[23] = 48;
                                                } else if (pom == 0) {
                                                    offsetBits[22] = 48;
                                                } else {
                                                    ++pom;
                                                    offsetBits[23 - pom] = 48;
                                                }
                                            } else {
                                                sensorDetailFragment.buttonArray[sensorDetailFragment.buttonItemArray[h].getMatrixI()][sensorDetailFragment.buttonItemArray[h].getMatrixJ()]
                                                        .setBackgroundColor(sensorDetailFragment.getResources().getColor(R.color.greenColor));
                                                sensorDetailFragment.buttonArray[sensorDetailFragment.buttonItemArray[h].getMatrixI()][sensorDetailFragment.buttonItemArray[h].getMatrixJ()]
                                                        .setTextColor(sensorDetailFragment.getResources().getColor(R.color.whiteColor));
                                                sensorDetailFragment.buttonItemArray[h].setChecked(true);
                                                // Same mapping as above, setting the bit to '1' (49)
                                                // instead.
                                                if (pom == 23) {
                                                    offsetBits[23] = 49;
                                                } else if (pom == 0) {
                                                    offsetBits[22] = 49;
                                                } else {
                                                    ++pom;
                                                    offsetBits[23 - pom] = 49;
                                                }
                                            }
                                        }
                                    }

                                }
                            });
                        }
                    }

                    Button dismissPopupBut = popupView.findViewById(R.id.cancel);
                    dismissPopupBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel leaves the packet and measureTime untouched; offsetBits keeps
                            // the toggles only until the next opening rebuilds it.
                            sensorDetailFragment.measureTimeLinearLayout.setEnabled(true);
                            popupWindow.dismiss();
                        }
                    });

                    Button okPopupBut = popupView.findViewById(R.id.ok);
                    okPopupBut.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // rezultBits receives offsetBits rotated back into stored order. Each
                            // branch is the inverse of the one used when opening, so with d = 2,
                            // offsetBits[22] returns to position 0 and offsetBits[0] to position
                            // 2.
                            char[] rezultBits = new char[24];
                            if (sensorDetailFragment.uid.contains("SS")) {
                                for (int i = 0; i < offsetBits.length; i++) {
                                    if (i <= 23) {
                                        rezultBits[i + 0] = offsetBits[i];
                                    } else {// never reached
                                        rezultBits[i + 0 - 1 - 23] = offsetBits[i];
                                    }
                                }
                            } else {
                                if (sensorDetailFragment.dateOffSet >= 0) {
                                    for (int i = 0; i < offsetBits.length; i++) {//uzmi rezultBits iz offsetBits*/
                                        if (i <= 23 - sensorDetailFragment.dateOffSet) {
                                            rezultBits[i + sensorDetailFragment.dateOffSet] = offsetBits[i];
                                        } else {
                                            rezultBits[i + sensorDetailFragment.dateOffSet - 1 - 23] = offsetBits[i];
                                        }
                                    }
                                } else {
                                    // For a negative offset this rotates left by its magnitude,
                                    // undoing the right rotation applied when the popup opened.
                                    int pozitiveDateOffSet = Math.abs(sensorDetailFragment.dateOffSet);
                                    for (int i = 0; i < offsetBits.length; i++) {//uzmi rezultBits iz offsetBits*/
                                        if (i >= pozitiveDateOffSet) {
                                            rezultBits[i - pozitiveDateOffSet] = offsetBits[i];
                                        } else {
                                            rezultBits[23 - (pozitiveDateOffSet - i - 1)] = offsetBits[i];
                                        }
                                    }
                                }
                            }
                            String newStr = String.valueOf(rezultBits);
                            // Converting binary back to hex again drops leading zeros, so
                            // padToRequiredLength restores six digits; all bits '0' encode as "0"
                            // before padding.
                            String result = new BigInteger(newStr, 2).toString(16);
                            result = sensorDetailFragment.padToRequiredLength(result, 6);
                            // measureTime is updated on every OK, but the packet and the device
                            // (through btChatMaker.setMTimes) only while isConnectAndService is
                            // true. Updating the packet makes the next opening show the saved
                            // bits.
                            sensorDetailFragment.measureTime = result;
                            System.out.println("### new result " + result);
                            if (sensorDetailFragment.isConnectAndService) {
                                System.out.println("### result measure time " + result);
                                sensorDetailFragment.diagnosticPacket.setMeasTimes(result);
                                sensorDetailFragment.btChatMaker.setMTimes(result);
                            }
                            sensorDetailFragment.measureTimeLinearLayout.setEnabled(true);
                            popupWindow.dismiss();
                        }
                    });
                } catch (Exception e) {
                    // Returning here skips showAtLocation, so on any error the popup is never
                    // shown and the layout is enabled again for another try.
                    sensorDetailFragment.measureTimeLinearLayout.setEnabled(true);
                    Log.d(TAG, "### Measure time problem");
                    sensorDetailFragment.displayToast(R.string.wrong_time_measurement);
                    return;
                }
                // Shown only after every button and listener is in place, centred with no offset.
                popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
            }
        });
    }
}

package com.miletor.configurator.dialogs;

import android.widget.Spinner;

/**
 * Base of the spinner listeners; puts a spinner on the row that matches a diagnostic role.
 */
public class SpinnerDialog {

    /**
     * Role "0" master selects row 1, "1" slave row 2, "2" forced standalone row 3, anything else
     * the placeholder row 0. setSelection fires onItemSelected again when the row changes.
     */
    public void setSpinner(String role, Spinner spinner) {
        // A null role throws NullPointerException from the switch. Roles must match exactly, so "
        // 0" or "00" falls to the placeholder row.
        switch (role) {
            case "0":
                spinner.setSelection(1);
                break;
            case "1":
                spinner.setSelection(2);
                break;
            case "2":
                spinner.setSelection(3);
                break;
            default:
                spinner.setSelection(0);
                break;
        }
    }
}

/*
 * Obtains location permission at runtime. Once coarse location is granted and a location provider
 * is on, it clears the main activity's device list and starts a BLE scan through the activity.
 * checkPermittion first triggers a fine-location request, sometimes behind an OK/Cancel prompt,
 * and then checks coarse location straight away. The answer to the request arrives through
 * permittionRequest, which keeps the activity open only when fine location is granted. Below API
 * level 23, checkPermittion does nothing.
 */
package com.miletor.configurator.dialogs;

import android.support.v4.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.miletor.configurator.activities.MainActivity;
import com.miletor.configurator.utils.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckPermittion {

    private MainActivity activity;

    public CheckPermittion(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false only on API 23 or later, when the permission is missing and
     * shouldShowRequestPermissionRationale is false; otherwise it returns true. A missing
     * permission is added to permissionsList whatever the rationale answer is.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if(Build.VERSION.SDK_INT >= 23) {
            if (this.activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                if (!this.activity.shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        }
        return true;
    }

    /**
     * True when either the GPS or the network provider is enabled; it is false only when both are
     * off.
     */
    private boolean checkIfLocationOpened() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled_GPS = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isEnabled_Network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return isEnabled_GPS || isEnabled_Network;
    }

    /**
     * When addPermission returns true for a missing permission, the request goes out directly.
     * When it returns false, the request waits behind showMessageOKCancel. With only fine location
     * checked, the prompt reads "App need access to Show Location".
     */
    private void marshmallowPermition() {
        if(Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsNeeded = new ArrayList<String>();
            final List<String> permissionsList = new ArrayList<String>();
            if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
                permissionsNeeded.add("Show Location");

            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    // Need Rationale
                    String message = "App need access to " + permissionsNeeded.get(0);
                    // Joins any further entries with ", "; with a single entry the loop body never
                    // runs.
                    for (int i = 1; i < permissionsNeeded.size(); i++)
                        message = message + ", " + permissionsNeeded.get(i);

                    showMessageOKCancel(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                                    Const.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                }
                            });
                    // Returning here means the request is made only if the user taps OK.
                    return;
                }
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            Const.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog and no permission request follows.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton("OK", okListener);
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * The request from marshmallowPermition is answered asynchronously, so the coarse-location
     * check here sees the state from before that request. A scan starts only if the permission was
     * already granted.
     */
    public void checkPermittion(){
        if (Build.VERSION.SDK_INT >= 23) {
            marshmallowPermition();
            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if(checkIfLocationOpened()){
                    // Clearing before scanning keeps results from an earlier scan out of the list.
                    this.activity.deviceListAdapter.clearData();
                    this.activity.scanLeDevice(true);
                }else{
                    showGPSDisabledAlertToUser();
                }
            }
        }
    }

    /**
     * Expects permissions and grantResults of equal length, as in a permission result. Other
     * request codes are ignored, and any fine-location result other than granted ends the
     * activity.
     */
    public void permittionRequest(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode) {
            case Const.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Because fine location is pre-seeded as granted, a result that leaves it out,
                // such as empty arrays, counts as granted and shows the toast.
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.activity, "Location permission GRANTED", Toast.LENGTH_SHORT).show();
                } else {
                    // Permission Denied
                    this.activity.finish();
                }
            }
        }
    }

    /**
     * The dialog is not cancelable, so the back key cannot close it. The positive button opens the
     * system location source settings screen and Cancel only closes the dialog; neither restarts
     * the scan.
     */
    public void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Goto Settings Page To Enable GPS", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(callGPSSettingIntent);
                    }
                });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }
}

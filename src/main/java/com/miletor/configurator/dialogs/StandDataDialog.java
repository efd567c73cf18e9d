package com.miletor.configurator.dialogs;

import android.support.v7.app.AlertDialog;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.pojos.Container;
import com.miletor.configurator.pojos.Stand;

/**
 * Shows the server's stand record and the container on it that matches the connected sensor.
 */
public class StandDataDialog {

    private SensorDetailFragment sensorDetailFragment;

    public StandDataDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    /**
     * Null or empty texts show the empty_text placeholder, as in TemplateNameDialog.
     */
    private String textOrEmpty(String text) {
        if (text == null || text.equals("")) {
            return sensorDetailFragment.getString(R.string.empty_text);
        }
        return text;
    }

    private String yesNo(boolean value) {
        return sensorDetailFragment.getString(value ? R.string.yes : R.string.no);
    }

    /**
     * One plain-text message: the stand's address, position, type and description, then the
     * container's ident, name, trash type, fill, volume, last measurement and alarms.
     */
    public void openStandDataDialog(Container container, Stand stand) {
        // Both stand and container must be non-null; every line dereferences them.
        String address = textOrEmpty(stand.getStreet());
        // The parser stores a missing house number as null, so it is left out of the address.
        if (stand.getHouseNr() != null) {
            address = address + " " + stand.getHouseNr();
        }
        // Example: street "Lake Rd", house number "7", and post code and city both empty give
        // "Lake Rd 7, " followed by the empty_text placeholder twice.
        address = address + ", " + textOrEmpty(stand.getPostCode()) + " " + textOrEmpty(stand.getCity());

        StringBuilder message = new StringBuilder();
        message.append("Stand\n");
        message.append("Address: ").append(address).append("\n");
        // Position and type skip textOrEmpty, so a null value prints as "null".
        message.append("Position: ").append(stand.getLatLon()).append("\n");
        message.append("Type: ").append(stand.getType()).append("\n");
        message.append("Description: ").append(textOrEmpty(stand.getDescription())).append("\n\n");

        message.append("Container\n");
        message.append("Ident: ").append(textOrEmpty(container.getIdent())).append("\n");
        message.append("Name: ").append(textOrEmpty(container.getName())).append("\n");
        message.append("Trash type: ").append(textOrEmpty(container.getTrashType())).append("\n");
        // hasPercent is false when the server sent a null percent; 0 would then be misleading.
        message.append("Fill: ").append(container.isHasPercent() ? container.getPercent() + " %"
                : sensorDetailFragment.getString(R.string.empty_text)).append("\n");
        // Volume is appended as returned, with no unit and no placeholder.
        message.append("Volume: ").append(container.getVolume()).append("\n");
        message.append("Last measurement: ").append(textOrEmpty(container.getMeasured_at())).append("\n");
        message.append("Fire alarm: ").append(yesNo(container.isFirealarm())).append("\n");
        message.append("Upturned: ").append(yesNo(container.isUpturned())).append("\n");
        // This is the last line, so it has no trailing newline.
        message.append("Opening blocked: ").append(yesNo(container.isOpening_blocked()));

        AlertDialog.Builder builder = new AlertDialog.Builder(sensorDetailFragment.getContext());
        builder.setTitle("Container");
        builder.setMessage(message.toString());
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}

/*
 * Response wrapper that holds an array of FirmwarePojo alongside BasePojo's result fields. The
 * array is not read from the body and must be set through setFirmwarePojos.
 */
package com.miletor.configurator.pojos;

import java.util.Arrays;

public class FirmwaresPojo extends BasePojo{
    private FirmwarePojo[] firmwarePojos;

    /**
     * Passing null makes BasePojo skip parsing, so the object starts with RESULT_OK.
     */
    public FirmwaresPojo(){
        super(null);
    }
    public FirmwaresPojo(String responseBody) {
        super(responseBody);
    }

    public FirmwarePojo[] getFirmwarePojos() {
        return firmwarePojos;
    }

    public void setFirmwarePojos(FirmwarePojo[] firmwarePojos) {
        this.firmwarePojos = firmwarePojos;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FirmwaresPojo{");
        // Prints only the firmware array, or "null" when it is unset, and leaves out the inherited
        // result fields.
        sb.append("firmwarePojos=").append(Arrays.toString(firmwarePojos));
        sb.append('}');
        return sb.toString();
    }
}

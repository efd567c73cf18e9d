/*
 * Merges the three packets read from a sensor and the user stored in Settings into one flat
 * TestPacket. The constructor only stores the four sources. fillTestPacketWithData reads them on
 * each call, so the packets must be filled before that call, and a later change to them shows up
 * only in packets built afterwards. Most values are copied unchanged, while region and subband go
 * through hexToDec, which turns hexadecimal text into decimal text.
 */
package com.miletor.configurator.parsers;

import com.miletor.configurator.entity.User;
import com.miletor.configurator.pojos.DiagnosticPacket;
import com.miletor.configurator.pojos.ManufacturePacket;
import com.miletor.configurator.pojos.MeasurementPacket;
import com.miletor.configurator.pojos.TestPacket;
import com.miletor.configurator.utils.Settings;

public class TestPacketParser {

    /**
     * The sources are held by reference, not copied. None may be null when fillTestPacketWithData
     * runs, since each one, Settings included, is dereferenced without a check.
     */
    private DiagnosticPacket diagnosticPacket;
    private ManufacturePacket manufacturePacket;
    private MeasurementPacket measurementPacket;
    private Settings settings;

    public TestPacketParser(DiagnosticPacket diagnosticPacket, ManufacturePacket manufacturePacket, MeasurementPacket measurementPacket, Settings settings) {
        this.diagnosticPacket = diagnosticPacket;
        this.manufacturePacket = manufacturePacket;
        this.measurementPacket = measurementPacket;
        this.settings = settings;
    }

    /**
     * Builds a new TestPacket on every call from the current contents of the stored packets. uid
     * comes from the measurement packet, firmware, radio, network and threshold values from the
     * diagnostic packet, and position from the manufacture packet.
     */
    public TestPacket fillTestPacketWithData(){
        TestPacket testPacket = new TestPacket();

        testPacket.setUid(measurementPacket.getUid());
        testPacket.setFwVer(diagnosticPacket.getFwVer());
        testPacket.setUnixTimestamp(diagnosticPacket.getUnixTimestamp());
        testPacket.setSigfoxId(diagnosticPacket.getSigfoxId());
        testPacket.setSigfoxPac(diagnosticPacket.getSigfoxPac());
        testPacket.setLoraId(diagnosticPacket.getLoraId());
        testPacket.setLoraPass(diagnosticPacket.getLoraPass());
        testPacket.setGatewayNum(diagnosticPacket.getGatewayNum());
        testPacket.setTempThreshold(diagnosticPacket.getTempThreshold());
        testPacket.setTiltThreshold(diagnosticPacket.getTiltThreshold());
        testPacket.setRole(diagnosticPacket.getRole());
        testPacket.setTxRadio(diagnosticPacket.getTxRadio());
        testPacket.setMeasTimes(diagnosticPacket.getMeasTimes());
        testPacket.setLastMeas(diagnosticPacket.getLastMeas());
        testPacket.setGpsLastfix(diagnosticPacket.getGpsLastfix());
        testPacket.setGpsTimeout(diagnosticPacket.getGpsTimeout());
        testPacket.setGsmTimeout(diagnosticPacket.getGsmTimeout());
        testPacket.setNbiotApn(diagnosticPacket.getNbiotApn());
        testPacket.setNbiotOperator(diagnosticPacket.getNbiotOperator());
        testPacket.setGprsApn(diagnosticPacket.getGprsApn());
        testPacket.setSimNumber(diagnosticPacket.getSimNumber());
        testPacket.setImei(diagnosticPacket.getImei());
        testPacket.setSignal_quality(diagnosticPacket.getSignalQuality());
        testPacket.setGprsOperator(diagnosticPacket.getGprsOperator());
        testPacket.setTiltRecognition(diagnosticPacket.getTiltRecognition());
        testPacket.setAccMovement(diagnosticPacket.getAccMovement());
        testPacket.setAccSensitivity(diagnosticPacket.getAccSensitivity());
        testPacket.setOtaa(diagnosticPacket.getOtaa());
        // Region and subband are the only converted fields: "1A" becomes "26" and "" stays "". If
        // either is null or not hex text, hexToDec throws and the whole build stops.
        testPacket.setRegion(hexToDec(diagnosticPacket.getRegion()));
        testPacket.setSubband(hexToDec(diagnosticPacket.getSubband()));
        testPacket.setPdpContext(diagnosticPacket.getPdpContext());
        testPacket.setLatitude(manufacturePacket.getLatitude());
        testPacket.setLatDir(manufacturePacket.getLatDir());
        testPacket.setLongitude(manufacturePacket.getLongitude());
        testPacket.setLonDir(manufacturePacket.getLonDir());
        testPacket.setSensor0(measurementPacket.getSensor0());
        testPacket.setSensor1(measurementPacket.getSensor1());
        testPacket.setSensor2(measurementPacket.getSensor2());
        testPacket.setSensor3(measurementPacket.getSensor3());
        testPacket.setVolt(measurementPacket.getVolt());
        testPacket.setTemperature(measurementPacket.getTemperature());
        testPacket.setTilt(measurementPacket.getTilt());

        // When no user is stored, the user fields stay unset on the TestPacket, and the device
        // data above is filled in either way. The last name goes into the setter named
        // setSureName.
        User user = settings.getUser();
        if (user != null) {
            testPacket.setFirstName(user.getFirstName());
            testPacket.setSureName(user.getLastName());
            testPacket.setEmail(user.getEmail());
            testPacket.setLogin(user.getLogin());
            testPacket.setUserRole(user.getRoleCode());
        }
        return testPacket;
    }

    /**
     * Parses hexNum in base 16 and returns the value as decimal text, so "ff" gives "255". Empty
     * input returns "" instead of failing. Null throws NullPointerException at equals, and text
     * that is not hex, or is above 7fffffff, throws NumberFormatException.
     */
    public String hexToDec(String hexNum) {
        if (!hexNum.equals("")) {
            return String.valueOf(Integer.parseInt(hexNum, 16));
        } else {
            return "";
        }
    }
}

/*
 * Mutable holder for the diagnostic values read from a sensor, all kept as text, plus the
 * isNbiotSensor flag. Every text field starts as an empty string, and signalQuality starts as "0",
 * so the getters return non-null values unless a setter was given null. TestPacketParser copies
 * most of these values into a TestPacket and passes region and subband through hexToDec.
 */
package com.miletor.configurator.pojos;

public class DiagnosticPacket {
    /**
     * The firmware is held in three separate strings, fwVerLong, fwVer and fwRev. They are set
     * independently, and TestPacketParser copies only fwVer.
     */
    private String fwVerLong = "";
    private String fwVer = "";
    private String fwRev = "";
    private String cId = "";
    /**
     * Kept as text, not as a number. No parsing or range check happens here, so any string that is
     * set is returned unchanged.
     */
    private String unixTimestamp = "";
    private String sigfoxId = "";
    private String sigfoxPac = "";
    private String loraId = "";
    private String loraPass = "";
    private String gatewayNum = "";
    /**
     * Thresholds are stored as the text received, with no numeric check, and TestPacketParser
     * copies them as text.
     */
    private String tempThreshold = "";
    private String tiltThreshold = "";
    private String role = "";
    private String txRadio = "";
    private String measTimes = "";
    private String lastMeas = "";
    private String gpsLastfix = "";
    private String gpsTimeout = "";
    private String gsmTimeout = "";

    private String nbiotOperator = "";
    private String nbiotApn = "";
    private String gprsOperator = "";
    private String gprsApn = "";
    private String simNumber = "";
    private String imei = "";
    /**
     * The only text field with a non-empty default, so a packet that was never filled still
     * reports "0" rather than "" for this value.
     */
    private String signalQuality = "0";
    private String tiltRecognition = "";
    private String accMovement = "";
    private String accSensitivity = "";
    private String otaa = "";
    /**
     * Region and subband must hold hexadecimal text or "", because TestPacketParser converts them
     * with Integer.parseInt in base 16. The "" default passes through as "", while null or other
     * text makes that conversion throw.
     */
    private String region = "";
    private String subband = "";
    private String pdpContext = "";

    /**
     * A plain flag with no link to the nbiot text fields; setting nbiotOperator or nbiotApn does
     * not change it.
     */
    private boolean isNbiotSensor = false;

    public String getAccMovement() {
        return accMovement;
    }

    public String getAccSensitivity() {
        return accSensitivity;
    }

    public String getFwRev() {
        return fwRev;
    }

    public String getFwVer() {
        return fwVer;
    }

    public String getFwVerLong() {
        return fwVerLong;
    }

    public String getGatewayNum() {
        return gatewayNum;
    }

    public String getGprsApn() {
        return gprsApn;
    }

    public String getGprsOperator() {
        return gprsOperator;
    }

    public String getGpsLastfix() {
        return gpsLastfix;
    }

    public String getGpsTimeout() {
        return gpsTimeout;
    }

    public String getGsmTimeout() {
        return gsmTimeout;
    }

    public String getImei() {
        return imei;
    }

    public String getLastMeas() {
        return lastMeas;
    }

    public String getLoraId() {
        return loraId;
    }

    public String getLoraPass() {
        return loraPass;
    }

    public String getMeasTimes() {
        return measTimes;
    }

    public String getNbiotApn() {
        return nbiotApn;
    }

    public String getNbiotOperator() {
        return nbiotOperator;
    }

    public String getOtaa() {
        return otaa;
    }

    public String getPdpContext() {
        return pdpContext;
    }

    public String getRegion() {
        return region;
    }

    public String getRole() {
        return role;
    }

    public String getSigfoxId() {
        return sigfoxId;
    }

    public String getSigfoxPac() {
        return sigfoxPac;
    }

    public String getSignalQuality() {
        return signalQuality;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public String getSubband() {
        return subband;
    }

    public String getTempThreshold() {
        return tempThreshold;
    }

    public String getTiltRecognition() {
        return tiltRecognition;
    }

    public String getTiltThreshold() {
        return tiltThreshold;
    }

    public String getTxRadio() {
        return txRadio;
    }

    public String getUnixTimestamp() {
        return unixTimestamp;
    }

    public String getcId() {
        return cId;
    }

    /**
     * Returns false until setNbiotSensor is called. TestPacketParser does not copy this flag into
     * the TestPacket.
     */
    public boolean isNbiotSensor() {
        return isNbiotSensor;
    }

    public void setAccMovement(String accMovement) {
        this.accMovement = accMovement;
    }

    public void setAccSensitivity(String accSensitivity) {
        this.accSensitivity = accSensitivity;
    }

    public void setFwRev(String fwRev) {
        this.fwRev = fwRev;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    public void setFwVerLong(String fwVerLong) {
        this.fwVerLong = fwVerLong;
    }

    public void setGatewayNum(String gatewayNum) {
        this.gatewayNum = gatewayNum;
    }

    public void setGprsApn(String gprsApn) {
        this.gprsApn = gprsApn;
    }

    public void setGprsOperator(String gprsOperator) {
        this.gprsOperator = gprsOperator;
    }

    public void setGpsLastfix(String gpsLastfix) {
        this.gpsLastfix = gpsLastfix;
    }

    public void setGpsTimeout(String gpsTimeout) {
        this.gpsTimeout = gpsTimeout;
    }

    public void setGsmTimeout(String gsmTimeout) {
        this.gsmTimeout = gsmTimeout;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLastMeas(String lastMeas) {
        this.lastMeas = lastMeas;
    }

    public void setLoraId(String loraId) {
        this.loraId = loraId;
    }

    /**
     * Held and returned as plain text, and copied as text into the TestPacket by TestPacketParser.
     */
    public void setLoraPass(String loraPass) {
        this.loraPass = loraPass;
    }

    public void setMeasTimes(String measTimes) {
        this.measTimes = measTimes;
    }

    public void setNbiotApn(String nbiotApn) {
        this.nbiotApn = nbiotApn;
    }

    public void setNbiotOperator(String nbiotOperator) {
        this.nbiotOperator = nbiotOperator;
    }

    public void setNbiotSensor(boolean nbiotSensor) {
        isNbiotSensor = nbiotSensor;
    }

    public void setOtaa(String otaa) {
        this.otaa = otaa;
    }

    public void setPdpContext(String pdpContext) {
        this.pdpContext = pdpContext;
    }

    /**
     * Stores the value with no format check. A value that is not hex is rejected only later, when
     * TestPacketParser converts it.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSigfoxId(String sigfoxId) {
        this.sigfoxId = sigfoxId;
    }

    public void setSigfoxPac(String sigfoxPac) {
        this.sigfoxPac = sigfoxPac;
    }

    /**
     * Overwrites the "0" default; passing "" here leaves the value empty like the other fields.
     */
    public void setSignalQuality(String signalQuality) {
        this.signalQuality = signalQuality;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    /**
     * The same rule as setRegion applies: the text reaches hexToDec unchanged.
     */
    public void setSubband(String subband) {
        this.subband = subband;
    }

    public void setTempThreshold(String tempThreshold) {
        this.tempThreshold = tempThreshold;
    }

    public void setTiltRecognition(String tiltRecognition) {
        this.tiltRecognition = tiltRecognition;
    }

    public void setTiltThreshold(String tiltThreshold) {
        this.tiltThreshold = tiltThreshold;
    }

    public void setTxRadio(String txRadio) {
        this.txRadio = txRadio;
    }

    public void setUnixTimestamp(String unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }
}

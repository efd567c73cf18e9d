/*
 * Holds one device record as a flat set of mutable fields, almost all of them strings, each
 * reached through one getter and one setter. No method computes, parses or validates anything:
 * each setter stores exactly the value it is given and each getter hands it back. The constructor
 * gives most string fields an empty string, so they do not read as null until a setter stores
 * null. The fields it skips start as null, and the char and float fields start at the Java zero
 * defaults.
 */
package com.miletor.configurator.pojos;

public class TestPacket {

    /**
     * The four sensor fields, like temperature, tilt and volt below, are not set in the
     * constructor, so their getters return null on a fresh instance until a setter runs.
     */
    private String sensor3;
    private String sensor2;
    private String sensor1;
    private String sensor0;
    private String temperature;
    private String tilt;
    private String accMovement;
    private String accSensitivity;
    private String pdpContext;
    private String gprsApn;
    private String nbiotOperator;
    private String gprsOperator;
    private String region;
    private String subband;
    private String otaa;
    private String gsmTimeout;
    private String nbiotApn;
    private String imei;
    private String simNumber;
    private String volt;
    private String signal_quality;
    private String lastMeas;
    private char lonDir;
    private char latDir;
    private float longitude;
    private float latitude;

    /**
     * email, sureName and firstName, like login and userRole below, are also left null by the
     * constructor.
     */
    private String email;
    private String sureName;
    private String firstName;

    private String gpsLastfix;
    private String uid;
    private String fwVer;
    private String unixTimestamp;
    private String sigfoxId;
    private String sigfoxPac;
    private String loraId;
    private String loraPass;
    private String gatewayNum;
    private String tempThreshold;
    private String tiltThreshold;
    private String tiltRecognition;
    private String role;
    private String txRadio;
    private String measTimes;
    private String gpsTimeout;

    /**
     * userRole starts null and is kept apart from the role field, which starts as an empty string;
     * nothing here keeps the two in step.
     */
    private String login;
    private String userRole;

    /**
     * Pre-fills the listed string fields with "" so callers can call length() or equals() on those
     * getters' results without a NullPointerException before anything is set; the order of the
     * assignments has no effect because each line writes a different field.
     */
    public TestPacket() {
        this.uid = "";
        this.fwVer = "";
        this.unixTimestamp = "";
        this.sigfoxId = "";
        this.sigfoxPac = "";
        this.loraId = "";
        this.loraPass = "";
        this.gatewayNum = "";
        this.tempThreshold = "";
        this.tiltThreshold = "";
        this.role = "";
        this.txRadio = "";
        this.measTimes = "";
        this.lastMeas = "";
        this.gpsLastfix = "";
        this.gpsTimeout = "";
        this.gsmTimeout = "";
        this.nbiotOperator = "";
        this.nbiotApn = "";
        this.gprsApn = "";
        this.simNumber = "";
        this.imei = "";
        this.signal_quality = "";
        this.gprsOperator = "";
        this.tiltRecognition = "";
        this.accMovement = "";
        this.accSensitivity = "";
        this.otaa = "";
        this.region = "";
        this.subband = "";
        this.pdpContext = "";
    }

    /**
     * Getters return the stored reference itself; because String is immutable, a caller cannot
     * change the packet through what it gets back.
     */
    public String getAccMovement() {
        return accMovement;
    }

    public String getAccSensitivity() {
        return accSensitivity;
    }

    /**
     * Returns null until setEmail runs, since the constructor does not fill this field.
     */
    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFwVer() {
        return fwVer;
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

    public char getLatDir() {
        return latDir;
    }

    /**
     * Returns the float exactly as stored; latDir is not applied to its sign or range, so the two
     * values are read and kept separately.
     */
    public float getLatitude() {
        return latitude;
    }

    public String getLogin() {
        return login;
    }

    public char getLonDir() {
        return lonDir;
    }

    public float getLongitude() {
        return longitude;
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

    /**
     * On a fresh instance getSensor0 through getSensor3, getTemperature, getTilt and getVolt all
     * return null rather than an empty string.
     */
    public String getSensor0() {
        return sensor0;
    }

    public String getSensor1() {
        return sensor1;
    }

    public String getSensor2() {
        return sensor2;
    }

    public String getSensor3() {
        return sensor3;
    }

    public String getSigfoxId() {
        return sigfoxId;
    }

    public String getSigfoxPac() {
        return sigfoxPac;
    }

    /**
     * Unlike the other accessors, this name keeps the field's underscore, so name-based property
     * mapping sees signal_quality and not signalQuality.
     */
    public String getSignal_quality() {
        return signal_quality;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public String getSubband() {
        return subband;
    }

    public String getSureName() {
        return sureName;
    }

    public String getTempThreshold() {
        return tempThreshold;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTilt() {
        return tilt;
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

    public String getUid() {
        return uid;
    }

    public String getUnixTimestamp() {
        return unixTimestamp;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getVolt() {
        return volt;
    }

    /**
     * Setters store the argument as given, with no trimming, null check or format check; passing
     * null replaces the empty-string default set by the constructor.
     */
    public void setAccMovement(String accMovement) {
        this.accMovement = accMovement;
    }

    public void setAccSensitivity(String accSensitivity) {
        this.accSensitivity = accSensitivity;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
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

    /**
     * Accepts any char; nothing ties it to the sign or range of latitude.
     */
    public void setLatDir(char latDir) {
        this.latDir = latDir;
    }

    /**
     * Stores the float as given; a float holds about seven significant decimal digits, so a
     * coordinate with more digits is already rounded when it arrives here.
     */
    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setLonDir(char lonDir) {
        this.lonDir = lonDir;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLoraId(String loraId) {
        this.loraId = loraId;
    }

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

    public void setOtaa(String otaa) {
        this.otaa = otaa;
    }

    public void setPdpContext(String pdpContext) {
        this.pdpContext = pdpContext;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSensor0(String sensor0) {
        this.sensor0 = sensor0;
    }

    public void setSensor1(String sensor1) {
        this.sensor1 = sensor1;
    }

    public void setSensor2(String sensor2) {
        this.sensor2 = sensor2;
    }

    public void setSensor3(String sensor3) {
        this.sensor3 = sensor3;
    }

    public void setSigfoxId(String sigfoxId) {
        this.sigfoxId = sigfoxId;
    }

    public void setSigfoxPac(String sigfoxPac) {
        this.sigfoxPac = sigfoxPac;
    }

    public void setSignal_quality(String signal_quality) {
        this.signal_quality = signal_quality;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public void setSubband(String subband) {
        this.subband = subband;
    }

    public void setSureName(String sureName) {
        this.sureName = sureName;
    }

    public void setTempThreshold(String tempThreshold) {
        this.tempThreshold = tempThreshold;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTilt(String tilt) {
        this.tilt = tilt;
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

    /**
     * No format or uniqueness is enforced, so two instances can hold the same uid.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The timestamp is kept as text and is never converted or checked as a number here.
     */
    public void setUnixTimestamp(String unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public void setVolt(String volt) {
        this.volt = volt;
    }
}

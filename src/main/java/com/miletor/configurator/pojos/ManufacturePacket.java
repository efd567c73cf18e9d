/*
 * Holds one device reading (four sonar values, voltage, temperature, tilt, a position with
 * direction letters, an events string, a count and a crc) and lets Android pass it between
 * components as a Parcelable. The CREATOR rebuilds an instance through the protected Parcel
 * constructor, which reads the fields in exactly the order writeToParcel writes them. Other code
 * fills an instance through the setters after using the no-argument constructor, and
 * getCorrectEvent tests single characters of the events string.
 */
package com.miletor.configurator.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class ManufacturePacket implements Parcelable {
    private String cId;
    /**
     * getCorrectEvent reads one character of this string per position; only the character '1'
     * counts as set, and any other character at that index counts as unset.
     */
    private String events;
    private int sonar0;
    private int sonar1;
    private int sonar2;
    private int sonar3;
    private int voltage;
    private int temp;
    private int tilt;
    private String timestamp;
    private long timestampNumber;
    private float latitude;
    private char latDir;
    private float longitude;
    private char lonDir;
    private int eventsCnt;
    private int crc;

    /**
     * Leaves the strings null and the numbers zero; Parcel.writeString accepts null, so an
     * unfilled instance can still be parcelled and comes back with null strings.
     */
    public ManufacturePacket() {

    }

    /**
     * Must mirror writeToParcel field for field. Parcel data carries no names, so reordering or
     * adding a field on only one side shifts every later value into the wrong field.
     */
    protected ManufacturePacket(Parcel in) {
        cId = in.readString();
        events = in.readString();
        sonar0 = in.readInt();
        sonar1 = in.readInt();
        sonar2 = in.readInt();
        sonar3 = in.readInt();
        voltage = in.readInt();
        temp = in.readInt();
        tilt = in.readInt();
        timestamp = in.readString();
        timestampNumber = in.readLong();
        latitude = in.readFloat();
        // The direction letters travel as boxed Character values through writeValue, so they are
        // read back with readValue and unboxed by the cast; char.class has no class loader, so
        // null is passed here.
        latDir = (char) in.readValue(char.class.getClassLoader());
        longitude = in.readFloat();
        lonDir = (char) in.readValue(char.class.getClassLoader());
        eventsCnt = in.readInt();
        crc = in.readInt();
    }

    /**
     * Android looks up this static field by name to recreate packets from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<ManufacturePacket> CREATOR = new Creator<ManufacturePacket>() {
        @Override
        public ManufacturePacket createFromParcel(Parcel in) {
            return new ManufacturePacket(in);
        }

        @Override
        public ManufacturePacket[] newArray(int size) {
            return new ManufacturePacket[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    /**
     * Returns whether the character at bitPosition, counted from the start of events, is '1'. For
     * events "0100", position 1 gives true and position 0 gives false. A null events string throws
     * NullPointerException, and a position outside 0 to length minus 1 throws
     * StringIndexOutOfBoundsException.
     */
    public boolean getCorrectEvent(int bitPosition) {
        if (events.charAt(bitPosition) == '1')
            return true;
        else
            return false;
    }

    public int getCrc() {
        return crc;
    }

    public String getEvents() {
        return events;
    }

    public int getEventsCnt() {
        return eventsCnt;
    }

    public char getLatDir() {
        return latDir;
    }

    public float getLatitude() {
        return latitude;
    }

    public char getLonDir() {
        return lonDir;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getSonar0() {
        return sonar0;
    }

    public int getSonar1() {
        return sonar1;
    }

    public int getSonar2() {
        return sonar2;
    }

    public int getSonar3() {
        return sonar3;
    }

    public int getTemp() {
        return temp;
    }

    public int getTilt() {
        return tilt;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public long getTimestampNumber() {
        return timestampNumber;
    }

    public int getVoltage() {
        return voltage;
    }

    public String getcId() {
        return cId;
    }

    public void setCrc(int crc) {
        this.crc = crc;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public void setEventsCnt(int eventsCnt) {
        this.eventsCnt = eventsCnt;
    }

    public void setLatDir(char latDir) {
        this.latDir = latDir;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLonDir(char lonDir) {
        this.lonDir = lonDir;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setSonar0(int sonar0) {
        this.sonar0 = sonar0;
    }

    public void setSonar1(int sonar1) {
        this.sonar1 = sonar1;
    }

    public void setSonar2(int sonar2) {
        this.sonar2 = sonar2;
    }

    public void setSonar3(int sonar3) {
        this.sonar3 = sonar3;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimestampNumber(long timestampNumber) {
        this.timestampNumber = timestampNumber;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    @Override
    public String toString() {
        return "ManufacturePacket{" +
                "cId='" + cId + '\'' +
                ", events='" + events + '\'' +
                ", sonar0=" + sonar0 +
                ", sonar1=" + sonar1 +
                ", sonar2=" + sonar2 +
                ", sonar3=" + sonar3 +
                ", voltage=" + voltage +
                ", temp=" + temp +
                ", tilt=" + tilt +
                ", timestamp='" + timestamp + '\'' +
                ", timestampNumber=" + timestampNumber +
                ", latitude=" + latitude +
                ", latDir=" + latDir +
                ", longitude=" + longitude +
                ", lonDir=" + lonDir +
                ", eventsCnt=" + eventsCnt +
                ", crc=" + crc +
                '}';
    }

    /**
     * The flags argument is ignored; every field is written unconditionally, in the order the
     * Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cId);
        dest.writeString(events);
        dest.writeInt(sonar0);
        dest.writeInt(sonar1);
        dest.writeInt(sonar2);
        dest.writeInt(sonar3);
        dest.writeInt(voltage);
        dest.writeInt(temp);
        dest.writeInt(tilt);
        dest.writeString(timestamp);
        dest.writeLong(timestampNumber);
        dest.writeFloat(latitude);
        dest.writeValue(latDir);
        dest.writeFloat(longitude);
        dest.writeValue(lonDir);
        dest.writeInt(eventsCnt);
        dest.writeInt(crc);
    }
}

/*
 * Decodes a fixed-layout byte array into a ManufacturePacket by reading fixed offsets.
 * parseManufactureData drives each private helper over its own offsets: an 8-bit event mask, four
 * sonar bytes, voltage, temperature, tilt, a little-endian timestamp, two little-endian float
 * coordinates with their direction characters, and a 10-character id. The array must hold at least
 * 43 bytes, since the id reaches index 42. A null array gives null.
 */
package com.miletor.configurator.parsers;

import com.miletor.configurator.pojos.ManufacturePacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ManufacturePacketParser {

    private static final boolean DEBUG = true;

    /**
     * Set once in the constructor and read by every helper; the parser holds no other state.
     */
    private byte[] manufacturePacketArray;

    public ManufacturePacketParser(byte[] manufacturePacketArray) {
        System.out.println("### " + Arrays.toString(manufacturePacketArray));
        this.manufacturePacketArray = manufacturePacketArray;
    }

    /**
     * Input is in seconds and is scaled to milliseconds. The pattern uses a 24-hour clock.
     */
    private String getDate(long seconds) {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        df.setTimeZone(tz);
        Date date = new Date(seconds * 1000);
        return df.format(date);
    }

    public ManufacturePacket parseManufactureData() {

        if (manufacturePacketArray != null) {

            ManufacturePacket manufacturePacket = new ManufacturePacket();

            manufacturePacket.setcId(parseCID(33, 42));
            manufacturePacket.setEvents(parseEvent(7));

            manufacturePacket.setSonar0(parseSonar(8));
            manufacturePacket.setSonar1(parseSonar(9));
            manufacturePacket.setSonar2(parseSonar(10));
            manufacturePacket.setSonar3(parseSonar(11));

            manufacturePacket.setVoltage(parseVoltage(12));
            manufacturePacket.setTemp(parseByte(13));
            manufacturePacket.setTilt(parseTilt(14));
            // The timestamp is decoded twice: once formatted as date text in the device time zone,
            // and once kept as the raw seconds value.
            manufacturePacket.setTimestamp(getDate(parseTimeStamp()));
            manufacturePacket.setTimestampNumber(parseTimeStamp());

            byte[] latt = new byte[]{manufacturePacketArray[19], manufacturePacketArray[20], manufacturePacketArray[21], manufacturePacketArray[22]};
            manufacturePacket.setLatitude(parseGpsPosition(latt));

            manufacturePacket.setLatDir(parseLatDir(23));

            byte[] longi = new byte[]{manufacturePacketArray[24], manufacturePacketArray[25], manufacturePacketArray[26], manufacturePacketArray[27]};
            manufacturePacket.setLongitude(parseGpsPosition(longi));

            manufacturePacket.setLonDir(parseLatDir(28));


            return manufacturePacket;
        } else {
            return null;
        }
    }

    /**
     * Reads the four bytes as a little-endian float. Zero, negative values and NaN all come back
     * as 0.0f, and the hemisphere is read from the separate direction byte.
     */
    private float parseGpsPosition(byte[] b) {
        float result = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getFloat();
        if (result > 0) {
            return result;
        } else {
            return 0.0f;
        }
    }

    private int parseByte(int index) {
        return manufacturePacketArray[index] & 0xFF;
    }

    /**
     * The unsigned byte is doubled, so 0xC8 (200) reads as 400, and the range is 0 to 510.
     */
    private int parseSonar(int index) {
        return (manufacturePacketArray[index] & 0xFF) * 2;
    }

    /**
     * Unlike the other readers, this byte stays signed: 0xF6 gives -10, and the range is -128 to
     * 127.
     */
    private int parseTilt(int index) {
        return manufacturePacketArray[index];
    }

    private char parseLatDir(int index) {
        return (char) manufacturePacketArray[index];
    }

    /**
     * The signed byte counts in steps of 10 from 2500: 50 gives 3000, and -6 gives 2440.
     */
    private int parseVoltage(int index) {
        return 2500 + (manufacturePacketArray[index] * 10);
    }

    /**
     * Both bounds are inclusive, so 33 to 42 yields 10 characters, one per byte.
     */
    private String parseCID(int begin, int end) {
        String cid = "";
        for (int i = begin; i <= end; i++) {

            cid += (char) manufacturePacketArray[i];

        }
        return cid;
    }

    /**
     * Left-pads the unsigned binary to 8 digits: 5 gives "101", which becomes "00000101".
     */
    private String parseEvent(int index) {
        String event = Integer.toBinaryString(manufacturePacketArray[index] & 0xFF);

        return String.format("%8s", event).replace(' ', '0');

    }

    /**
     * Reads bytes 15 to 18, least significant first: 0x10, 0x00, 0x00, 0x00 gives 16.
     */
    private long parseTimeStamp() {

        int[] buffer = new int[4];

        buffer[0] = manufacturePacketArray[15];
        buffer[1] = manufacturePacketArray[16];
        buffer[2] = manufacturePacketArray[17];
        buffer[3] = manufacturePacketArray[18];
        return ((buffer[3] & 0xFF) << 24) | ((buffer[2] & 0xFF) << 16) | ((buffer[1] & 0xFF) << 8) | (buffer[0] & 0xFF);

    }

}

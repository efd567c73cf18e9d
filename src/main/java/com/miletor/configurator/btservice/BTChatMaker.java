/*
 * Drives a line-based text dialogue with a sensor over one BLE characteristic. Outgoing commands
 * are built as ASCII text by prepareCommandData, or taken from fixed byte arrays, and go out
 * through writeBleCharacteric, which splits long payloads into paced chunks. Incoming
 * notifications go to parseBTResponse, which sorts them by searching for known reply fragments and
 * keeps the raw bytes. parseMeasurement and parseDiagnostic then read that stored reply, so each
 * must follow a parseBTResponse call on the matching packet. The PIN is worked out once from the
 * device name and cached for later requests.
 */
package com.miletor.configurator.btservice;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.miletor.configurator.enums.ChatResponse;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.interfaces.BleConfiguratorListener;
import com.miletor.configurator.pojos.DiagnosticPacket;
import com.miletor.configurator.pojos.MeasurementPacket;
import com.miletor.configurator.utils.Const;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * One instance serves one device. Its name, characteristic and service are fixed at construction,
 * and the last reply and the derived PIN are kept as per-instance state between calls.
 */
public class BTChatMaker implements BleConfiguratorListener {

    private static final String TAG = BTChatMaker.class.getSimpleName();
    /**
     * Every write and the notification enable in writeBleCharacteric target this characteristic.
     */
    private BluetoothGattCharacteristic characteristicFifo;
    /**
     * When null, writeBleCharacteric only logs and mirrors the payload, then returns without
     * sending anything.
     */
    private BluetoothLeService bluetoothLeService;
    /**
     * Source of the PIN in parsePinFromName and the uid copied into every measurement packet.
     */
    private String deviceName;
    /**
     * Sent by sendInitialRequest, and also searched for in replies, where finding it yields
     * FirstInput.
     */
    private byte firstSendArray[] = new byte[] {'a', '\n'};
    private byte reconnectArray[] = new byte[] {'x', '\n'};
    /**
     * The arrays from here on are reply fragments that parseBTResponse searches for. Most end in a
     * carriage return, but some do not (BYE, DIAGNOSTIC, GetSlav), so those match as the opening
     * part of a longer reply.
     */
    private byte at01Array[] = new byte[] {'A', 'T', 'O', '1', '\r'};
    private byte enterPinArray[] = new byte[] {'E', 'N', 'T', 'E', 'R', ' ', 'P', 'I', 'N', ':', '\r'};
    private byte byeArray[] = new byte[] {'B', 'Y', 'E'};
    private byte pinErrorArray[] = new byte[] {'P', 'I', 'N', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte pinOkArray[] = new byte[] {'P', 'I', 'N', ' ', 'O', 'K', '\r'};
    private byte cmdErrorArray[] = new byte[] {'C','M','D',' ','E','R','R','O','R','\r'};
    private byte stillConnectedArray[] = new byte[] {'S','t','i','l','l',' ','c','o','n','n','e','c','t','e','d','.'};
    private byte setTempArray[] = new byte[]{'S','e','t','A','T','e','m','p',' ','O','K','\r'};
    private byte setTempErrorArray[] = new byte[]{'S','e','t','A','T','e','m','p',' ','E','R','R','O','R','\r'};
    private byte setTiltArray[] = new byte[]{'S','e','t','T','i','l','t',' ','O','K','\r'};
    private byte setTiltErrorArray[] = new byte[]{'S','e','t','T','i','l','t',' ','E','R','R','O','R','\r'};
    private byte setNetworkArray[] = new byte[]{'S','e','t','N','e','t','w','o','r','k',' ','O','K','\r'};
    private byte setNetworkErrorArray[] = new byte[]{'S','e','t','N','e','t','w','o','r','k',' ','E','R','R','O','R','\r'};
    private byte setGTelephoneArray[] = new byte[]{'S','e','t','G','T','e','l','e','p','h','o','n','e',' ','O','K','\r'};
    private byte setGTelephoneErrorArray[] = new byte[]{'S','e','t','G','T','e','l','e','p','h','o','n','e',' ','E','R','R','O','R','\r'};
    private byte rebootArray[] = new byte[]{'R','e','b','o','o','t',' ','P','E','N','D','I','N','G','\r'}; //Reboot PENDING
    private byte gpsFixArray[] = new byte[]{'G', 'P', 'S', 'F', 'i', 'x', ' ', 'P', 'E', 'N', 'D', 'I', 'N', 'G', '\r'};
    private byte diagnosticArray[] = new byte[]{'D','I','A', 'G','N','O','S','T','I','C'};
    private byte setMasterArray[] = new byte[]{'S','e','t','M','a','s','t','e','r',' ','O','K','\r'};
    private byte setGIPArray[] = new byte[]{'S','e','t','G','I','P',' ','O','K','\r'};
    private byte setSlaveArray[] = new byte[]{'S','e','t','S','l','a','v','e',' ','O','K','\r'};
    private byte setStandAloneArray[] = new byte[]{'S','e','t','S','t','a','n','d','a','l','o','n','e',' ','O','K','\r'};
    private byte setScanArray[] = new byte[]{'S','e','t','S','c','a','n',' ','O','K','\r'};
    private byte setMTimesArray[] = new byte[]{'S','e','t','M','T','i','m','e','s',' ','O','K','\r'};
    private byte setMTimesErrorArray[] = new byte[]{'S','e','t','M','T','i','m','e','s',' ','E','R','R','O','R','\r'};
    private byte getSlavesArray[] = new byte[]{'G','e','t','S','l','a','v'};
    private byte delAllSlavesArray[] = new byte[]{'D','e','l','A','l','l','S','l','a','v','e','s',' ','O','K','\r'};
    private byte addSlavesExistArray[] = new byte[]{'A','d','d','S','l','a','v','e',' ','E','x','i','s','t','\r'};
    private byte addSlavesOkArray[] = new byte[]{'A','d','d','S','l','a','v','e',' ','O','K','\r'};
    private byte addSlavesErrorArray[] = new byte[]{'A','d','d','S','l','a','v','e',' ','E','R','R','O','R','\r'};
    private byte setMIntervalOkArray[] = new byte[]{'S', 'e', 't', 'M', 'I','n', 't', 'e', 'r','v', 'a','l', ' ', 'O','K', '\r'};

    private byte tmOkArray[] = new byte[]{'T','M',' ','O','K','\r'};

    /**
     * Short openings of measurement replies; parseMeasurement later strips the longer forms of
     * these markers from the stored reply.
     */
    private byte getMeasurementArray[] = new byte[]{'M', 'E', 'A', 'S', ':'};
    private byte sendMeasurementArray[] = new byte[]{'S', 'e', 'n', 'd', 'M'};
    private byte setOperatorApnNbiot[] = new byte[]{'S','e','t','O','p','e','r','a','t','o','r','_','N','B','I','O','T',' ','O','K','\r'};
    private byte setOperatorApnNbiotErr[] = new byte[]{'S','e','t','O','p','e','r','a','t','o','r','_','N','B','I','O','T',' ','E','R','R','O','R','\r'};
    private byte setOperatorApnGprs[] = new byte[]{'S','e','t','O','p','e','r','a','t','o','r','_','G','P','R','S',' ','O','K','\r'};
    private byte setOperatorApnGprsErr[] = new byte[]{'S','e','t','O','p','e','r','a','t','o','r','_','G','P','R','S',' ','E','R','R','O','R','\r'};
    private byte setWakeUpTiltOk[] = new byte[] {'W','a','k', 'e','u','p', ' ', 's','e','t', ' ', 't','i','l','t', ' ', 'O','K','\r'};
    private byte setWakeUpTiltError[] = new byte[] {'W','a','k', 'e','u','p', ' ', 's','e','t', ' ', 't','i','l','t', ' ', 'E','R','R','O','R','\r'};
    private byte setWakeUpOk[] = new byte[] {'W', 'a', 'k', 'e', 'u', 'p', ' ', 's', 'e', 't', ' ', 'O', 'K', '\r'};
    private byte setWakeUpError[] = new byte[] {'W', 'a', 'k', 'e', 'u', 'p', ' ', 's', 'e', 't', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte accSensitivityOk[] = new byte[] {'S', 'e', 'n', 's', 'i', 't', 'i', 'v', 'i', 't', 'y', ' ', 's', 'e', 't', ' ', 'O', 'K', '\r'};
    private byte accSensitivityError[] = new byte[] {'S', 'e', 'n', 's', 'i', 't', 'i', 'v', 'i', 't', 'y', ' ', 's', 'e', 't', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte pdpContextOk[] = new byte[] {'P','D','P',' ','c','o','n','t','e','x','t',' ','s','e','t',' ','O','K','\r'};
    private byte setPdpResetOk[] = new byte[] {'P','D','P',' ','c','o','n','t','e','x','t',' ','r','e','s','e','t',' ','O','K','\r'};
    private byte pdpContextError[] = new byte[] {'P','D','P',' ','c','o','n','t','e','x','t',' ','E','R','R','O','R','\r'};
    private byte factoryResetOk[] = new byte[] {'F', 'a', 'c', 't', 'o', 'r', 'y', 'R', 'e', 's', 'e', 't', ' ', 'O', 'K', '\r'};
    private byte factoryResetError[] = new byte[] {'F', 'a', 'c', 't', 'o', 'r', 'y', 'R', 'e', 's', 'e', 't', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte factoryDefaultOk[] = new byte[] {'F', 'a', 'c', 't', 'o', 'r', 'y', 'D', 'e', 'f', 'a', 'u', 'l', 't', ' ', 'O', 'K', '\r'};
    private byte factoryDefaultError[] = new byte[] {'F', 'a', 'c', 't', 'o', 'r', 'y', 'D', 'e', 'f', 'a', 'u', 'l', 't', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte movementDurationOk[] = new byte[] {'M', 'o', 'v', 'e', 'm', 'e', 'n', 't', ' ', 'd', 'u', 'r', 'a', 't', 'i', 'o', 'n', ' ', 's', 'e', 't', ' ', 'O', 'K', '\r'};
    private byte movementDurationError[] = new byte[] {'M', 'o', 'v', 'e', 'm', 'e', 'n', 't', ' ', 'd', 'u', 'r', 'a', 't', 'i', 'o', 'n', ' ', 's', 'e', 't', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte loRaChannelsFreqOk[] = new byte[] {'L', 'o', 'R', 'a', 'C', 'h', 'a', 'n', 'n', 'e', 'l', 's', 'F', 'r', 'e', 'q', ' ', 'O', 'K', '\r'};
    private byte loRaChannelsFreqError[] = new byte[] {'L', 'o', 'R', 'a', 'C', 'h', 'a', 'n', 'n', 'e', 'l', 's', 'F', 'r', 'e', 'q', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte enableTiltAxisOk[] = new byte[] {'E', 'n', 'a', 'b', 'l', 'e', 'T', 'i', 'l', 't', 'A', 'x', 'i', 's', ' ', 'O', 'K', '\r'};
    private byte enableTiltAxisError[] = new byte[] {'E', 'n', 'a', 'b', 'l', 'e', 'T', 'i', 'l', 't', 'A', 'x', 'i', 's', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte enableAxisOk[] = new byte[] {'A', 'X', 'I', 'S', ' ', 'e', 'n', 'a', 'b', 'l', 'e', 'd', '\r'};
    private byte enableAxisError[] = new byte[] {'A', 'X', 'I', 'S', ' ', 'd', 'i', 's', 'a', 'b', 'l', 'e', 'd', '\r'};
    private byte setOttaOk[] = new byte[] {'O', 't', 't', 'a', ' ', 's', 'e', 't', ' ', 'O', 'K', '\r'};
    private byte setOttaError[] = new byte[] {'O', 't', 't', 'a', ' ', 's', 'e', 't', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte setAbpOk[] = new byte[] {'A', 'B', 'P', ' ', 's', 'e', 't', ' ', 'O', 'K', '\r'};
    private byte setAbpError[] = new byte[] {'A', 'B', 'P', ' ', 's', 'e', 't', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte setLoraSettingsOk[] = new byte[] {'L', 'O', 'R', 'A', ' ', 'M', 'O', 'D', 'E', ' ', 's', 'e', 't', ' ', 'O', 'K', '\r'};
    private byte setLoraSettingsError[] = new byte[] {'L', 'O', 'R', 'A', ' ', 'M', 'O', 'D', 'E', ' ', 's', 'e', 't', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte setLoraSubbandOk[] = new byte[] {'L', 'O', 'R', 'A', ' ', 'S', 'U', 'B', 'B', 'A', 'N', 'D', ' ', 's', 'e', 't', ' ', 'O', 'K', '\r'};
    private byte setLoraSubbandError[] = new byte[] {'L', 'O', 'R', 'A', ' ', 'S', 'U', 'B', 'B', 'A', 'N', 'D', ' ', 's', 'e', 't', ' ', 'E', 'R', 'R', 'O', 'R', '\r'};
    private byte calibrateUsOk[] = new byte[] {'C', 'a', 'l', 'i', 'b', 'r', 'a', 't', 'e', 'U', 'S', ' ', 'O', 'K', '\r'};
    private byte calibrateUsError[] = new byte[] {'C', 'a', 'l', 'i', 'b', 'r', 'a', 't', 'e', 'U', 'S', ' ', 'E', 'r', 'r', 'o', 'r', '\r'};

    /**
     * A closing bracket followed by a carriage return anywhere in a reply classifies it as
     * OperatorMessage.
     */
    private byte operatorMessage[] = new byte[]{']','\r'};
    /**
     * Holds the last non-empty reply given to parseBTResponse and stays null until then.
     * parseMeasurement and parseDiagnostic parse this buffer rather than taking an argument.
     */
    private byte btResponseArray[];

    /**
     * Cache for parsePinFromName: once set it is returned directly and the device name is not
     * parsed again.
     */
    private byte pin[] = null;

    public BTChatMaker(String deviceName, BluetoothGattCharacteristic characteristicFifo, BluetoothLeService bluetoothLeService ) {
        this.deviceName = deviceName;
        this.characteristicFifo = characteristicFifo;
        this.bluetoothLeService = bluetoothLeService;
    }


    /**
     * Same as the three-argument constructor, but also keeps a fragment so that every outgoing
     * payload is echoed to its log.
     */
    public BTChatMaker(String deviceName, BluetoothGattCharacteristic characteristicFifo, BluetoothLeService bluetoothLeService, SensorDetailFragment sensorDetailFragment) {
        this.deviceName = deviceName;
        this.characteristicFifo = characteristicFifo;
        this.bluetoothLeService = bluetoothLeService;
        this.sensorDetailFragment = sensorDetailFragment;
    }

    private SensorDetailFragment sensorDetailFragment;


    /**
     * Builds the PIN as ASCII decimal digits followed by a newline, and caches it. For example, a
     * name "MS1234ABCD" loses "MS" to give "1234ABCD", keeps "ABCD" from index 4, parses that as
     * hex 43981, and yields the bytes of "43981\n". A remainder that is not valid hex makes
     * parseInt throw NumberFormatException, which is unchecked and passes out of this method.
     */
    public byte[] parsePinFromName() throws IOException {
        if(pin != null){
            return pin;
        }
        // A null name or one of any length other than 10 leaves pin null, and null is returned.
        if(deviceName != null && deviceName.length()==10) {

            // replaceAll removes every occurrence of these pairs anywhere in the name, not only at
            // the start. A name without them keeps all 10 characters, so substring(4) then leaves
            // 6 characters instead of 4.
            String tmpName = deviceName.replaceAll("MS|QS|SS", "");
            String pinString = tmpName.substring(4);
            int pinInt = Integer.parseInt(pinString, 16);

            byte pinBytes[] = String.valueOf(pinInt).getBytes();
            byte rbyte[] = new byte[] {'\n'};

            // The IOException in the signature comes from OutputStream.write(byte[]), which this
            // stream inherits.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream( ) ;
            outputStream.write( pinBytes ) ;
            outputStream.write( rbyte ) ;
            pin = outputStream.toByteArray();
        }
        return pin;
    }

    /**
     * Both conversions use the platform default charset, so non-ASCII text may not round-trip byte
     * for byte.
     */
    public byte[] stringToByteArray(String data){
        return data.getBytes();
    }

    public String byteArrayToString(byte[] data){
        return new String(data);
    }

    public byte[] initialSend(){
        return firstSendArray;
    }

    public byte[] reconnectSend(){
        return reconnectArray;
    }

    /**
     * Logs the payload, echoes it to the fragment log if one is set, then writes it to the
     * characteristic. A payload longer than the limit is written in full-size chunks spaced by 500
     * ms sleeps, followed by any shorter tail. The sleeps block the calling thread.
     */
    public void writeBleCharacteric(byte[] data){
        Log.d(TAG, "### SEND TO SENSOR "+ (bluetoothLeService==null ? "null" : "ok ")  + Arrays.toString(data) + " " + deviceName);
        if(sensorDetailFragment != null) {
            sensorDetailFragment.updateLog(new String(data));
        }
        if(bluetoothLeService == null) {
            return;
        }

        // Notifications are enabled again before every write, so replies to this command reach the
        // notification callback.
        bluetoothLeService.setCharacteristicNotification(characteristicFifo, true);

        // BLE writes are limited to 20-byte chunks
        if(data.length>Const.BLE_MESSAGE_LENGTH) {

            // position is the chunk size and j counts chunks sent; j always equals the loop index
            // i.
            int position = Const.BLE_MESSAGE_LENGTH;
            int j = 0;
            int addDataLength = data.length % Const.BLE_MESSAGE_LENGTH;

            // With a chunk size of 20 and a 45-byte payload, 45 / 20 gives 2 full chunks (bytes
            // 0–19 and 20–39), each followed by processQueue and a 500 ms pause, and 45 % 20
            // leaves 5 bytes for the tail.
            for(int i = 0 ; i< data.length / position; i++) {

                byte[] chunk = Arrays.copyOfRange(data, j * position, (j + 1) * position);
                bluetoothLeService.writeCharacteristic(characteristicFifo, chunk);
                bluetoothLeService.processQueue();

                try {
                    // An interrupt during the pause is caught and printed, and the next chunk is
                    // still sent; catching InterruptedException clears the thread's interrupt
                    // flag.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                j++;

            }
            // The tail (bytes 40–44 in the example above) is written without a processQueue call
            // or a pause after it. When the length is an exact multiple of the chunk size, no tail
            // is sent.
            if(addDataLength > 0) {
                byte[] chunk = Arrays.copyOfRange(data, data.length - addDataLength, data.length);
                bluetoothLeService.writeCharacteristic(characteristicFifo, chunk);
            }
        } else {
            // Payloads up to the chunk size go out as a single write, with no processQueue call or
            // pause.
            bluetoothLeService.writeCharacteristic(characteristicFifo, data);
        }
    }

    /**
     * Indexed by a 4-bit value from 0 to 15 to get its uppercase hex digit.
     */
    private static final byte[] HEX_CHAR = new byte[]
            {     '0' , '1' , '2' , '3' ,
                    '4' , '5' , '6' , '7' ,
                    '8' , '9' , 'A' , 'B' ,
                    'C' , 'D' , 'E' , 'F'
            } ;

    /**
     * Hex-encodes every byte except the last two, two uppercase digits per byte. For example,
     * {0x1F, 0xA0, 0x0D, 0x0A} gives "1FA0". Arrays of two bytes or fewer give an empty string, as
     * does null.
     */
    public static final String dumpBytes(byte[] bytes)
    {
        if(bytes ==null){
            return "";
        }
        StringBuilder sb = new StringBuilder() ;

        sb.setLength (0) ;

        for (int i = 0 ; i < bytes.length-2 ; i++)
        {
            // Masking with 0xF0 before the shift keeps the index in 0–15 even for negative bytes;
            // for example, (byte) 0xA0 gives (0xA0 & 0xF0) >> 4 = 10, which is 'A'.
            sb.append ((char) HEX_CHAR[(bytes[i] & 0xF0) >> 4]) ;
            sb.append ((char) HEX_CHAR[(bytes [i] & 0x0F)]) ;
        }

        return sb.toString () ;
    }


    /**
     * Maps a raw notification to a ChatResponse by testing each known fragment in a fixed order;
     * the first fragment found anywhere in the reply decides the result. Any non-empty reply is
     * also stored in btResponseArray, whether it matches or not.
     */
    public ChatResponse parseBTResponse(byte[] result) {
        if(result!= null && result.length>0) {
            System.out.println("### response " + new String(result));
            // The reply is stored before matching, so a later parseMeasurement or parseDiagnostic
            // call reads this exact packet.
            btResponseArray = result;


            // Order matters: a reply holding two known fragments maps to whichever check comes
            // first. Reordering these checks can change how existing replies are classified.
            if (isContainsSubArray(result, firstSendArray)  ) {
                return ChatResponse.FirstInput;
            }

            if (isContainsSubArray(result, enterPinArray)   ) {
                return ChatResponse.EnterPin;
            }

            if (isContainsSubArray(result, byeArray)  ) {
                return ChatResponse.ByeBye;
            }

            if ( isContainsSubArray(result, pinErrorArray)  ) {
                return ChatResponse.PinError;
            }

            if (isContainsSubArray(result, pinOkArray)  ) {
                return ChatResponse.PinOk;
            }

            // The "Still connected." notice is reported the same way as a command error.
            if (isContainsSubArray(result, cmdErrorArray) || isContainsSubArray(result, stillConnectedArray)  ) {
                return ChatResponse.CmdError;
            }

            if (isContainsSubArray(result, setTempArray) ) {
                return ChatResponse.SetATemp;
            }

            if (isContainsSubArray(result, setTiltArray) ) {
                return ChatResponse.SetTilt;
            }

            if (isContainsSubArray(result, setNetworkArray) ) {
                return ChatResponse.SetNetwork;
            }

            if (isContainsSubArray(result, setGTelephoneArray) ) {
                return ChatResponse.SetGTelephone;
            }

            if (isContainsSubArray(result, rebootArray) ) {
                return ChatResponse.Reboot;
            }

            if (isContainsSubArray(result, diagnosticArray) ) {
                return ChatResponse.GetDiagnostic;
            }

            if (isContainsSubArray(result, gpsFixArray) ) {
                return ChatResponse.GPSFix;
            }

            if (isContainsSubArray(result, setMasterArray) ) {
                return ChatResponse.SetMaster;
            }

            if (isContainsSubArray(result, setSlaveArray) ) {
                return ChatResponse.SetSlave;
            }

            if (isContainsSubArray(result, setStandAloneArray) ) {
                return ChatResponse.SetStandalone;
            }

            // Both wake-up reply wordings, with and without the tilt part, lead to the same
            // result; the error pair below works the same way.
            if (isContainsSubArray(result, setWakeUpOk) || isContainsSubArray(result, setWakeUpTiltOk)) {
                return ChatResponse.SetWakeupOk;
            }

            if (isContainsSubArray(result, setWakeUpError) || isContainsSubArray(result, setWakeUpTiltError)) {
                return ChatResponse.SetWakeupError;
            }

            if (isContainsSubArray(result, setScanArray) ) {
                return ChatResponse.SetScan;
            }

            if (isContainsSubArray(result, setMTimesArray) ) {
                return ChatResponse.SetMTimes;
            }

            // Only the first seven characters "GetSlav" are needed, so any reply containing them
            // is classified as GetSlaves here.
            if (isContainsSubArray(result, getSlavesArray) ) {
                return ChatResponse.GetSlaves;
            }

            if (isContainsSubArray(result, addSlavesExistArray) ) {
                return ChatResponse.AddSlaveExist;
            }

            if (isContainsSubArray(result, delAllSlavesArray) ) {
                return ChatResponse.DelAllSlaves;
            }

            if (isContainsSubArray(result, at01Array) ) {
                return ChatResponse.AT01;
            }

            if (isContainsSubArray(result, setGIPArray) ) {
                return ChatResponse.SetGIP;
            }

            if (isContainsSubArray(result, addSlavesOkArray) ) {
                return ChatResponse.AddSlaveOK;
            }

            if (isContainsSubArray(result, setTempErrorArray) ) {
                return ChatResponse.SetATempError;
            }

            if (isContainsSubArray(result, setTiltErrorArray) ) {
                return ChatResponse.SetTiltError;
            }

            if (isContainsSubArray(result, addSlavesErrorArray) ) {
                return ChatResponse.AddSlaveError;
            }

            if (isContainsSubArray(result, setMTimesErrorArray) ) {
                return ChatResponse.SetMTimesError;
            }

            if (isContainsSubArray(result, setNetworkErrorArray) ) {
                return ChatResponse.SetNetworkError;
            }

            if (isContainsSubArray(result, setGTelephoneErrorArray) ) {
                return ChatResponse.SetGTelephoneError;
            }

            if (isContainsSubArray(result, getMeasurementArray) ) {
                return ChatResponse.GetMeasurement;
            }

            if (isContainsSubArray(result, setOperatorApnNbiot) ) {
                return ChatResponse.SetApnOperatorNBIOT;
            }

            if (isContainsSubArray(result, setOperatorApnGprs) ) {
                return ChatResponse.SetApnOperatorGPRS;
            }

            if (isContainsSubArray(result, setOperatorApnNbiotErr) ) {
                return ChatResponse.SetApnOperatorNBIOTErr;
            }

            if (isContainsSubArray(result, setOperatorApnGprsErr) ) {
                return ChatResponse.SetApnOperatorGPRSErr;
            }

            if (isContainsSubArray(result, accSensitivityOk) ) {
                return ChatResponse.AccSensitivityOK;
            }

            if (isContainsSubArray(result, accSensitivityError) ) {
                return ChatResponse.AccSensitivityError;
            }

            if (isContainsSubArray(result, pdpContextOk) ) {
                return ChatResponse.PdpContextOK;
            }

            if (isContainsSubArray(result, setPdpResetOk) ) {
                return ChatResponse.PdpResetOK;
            }

            if (isContainsSubArray(result, pdpContextError) ) {
                return ChatResponse.PdpContextError;
            }

            if (isContainsSubArray(result, factoryResetOk) ) {
                return ChatResponse.FactoryResetOK;
            }

            if (isContainsSubArray(result, factoryResetError) ) {
                return ChatResponse.FactoryResetError;
            }

            if (isContainsSubArray(result, factoryDefaultOk) ) {
                return ChatResponse.FactoryDefaultOK;
            }

            if (isContainsSubArray(result, factoryDefaultError) ) {
                return ChatResponse.FactoryDefaultError;
            }

            if (isContainsSubArray(result, loRaChannelsFreqOk) ) {
                return ChatResponse.LoRaChannelsFreqOK;
            }

            if (isContainsSubArray(result, loRaChannelsFreqError) ) {
                return ChatResponse.LoRaChannelsFreqError;
            }

            // "AXIS enabled" counts as a successful tilt-axis change and "AXIS disabled" as an
            // error.
            if ( isContainsSubArray(result, enableTiltAxisOk) || isContainsSubArray(result, enableAxisOk) ) {
                return ChatResponse.EnableTiltAxisOK;
            }

            if ( isContainsSubArray(result, enableTiltAxisError) || isContainsSubArray(result, enableAxisError) ) {
                return ChatResponse.EnableTiltAxisError;
            }

            if (isContainsSubArray(result, movementDurationOk) ) {
                return ChatResponse.MovementDurationOK;
            }

            if (isContainsSubArray(result, movementDurationError) ) {
                return ChatResponse.MovementDurationError;
            }

            if (isContainsSubArray(result, setOttaOk) ) {
                return ChatResponse.OttaOK;
            }

            if (isContainsSubArray(result, setOttaError) ) {
                return ChatResponse.OttaError;
            }

            if (isContainsSubArray(result, setAbpOk) ) {
                return ChatResponse.ABPOK;
            }

            if (isContainsSubArray(result, setAbpError) ) {
                return ChatResponse.ABPError;
            }

            if (isContainsSubArray(result, setLoraSettingsOk) ) {
                return ChatResponse.SetLoraModeOK;
            }

            if (isContainsSubArray(result, setLoraSettingsError) ) {
                return ChatResponse.SetLoraModeError;
            }

            if (isContainsSubArray(result, setLoraSubbandOk) ) {
                return ChatResponse.SetLoraSubbandOK;
            }

            if (isContainsSubArray(result, setLoraSubbandError) ) {
                return ChatResponse.SetLoraSubbandError;
            }

            if (isContainsSubArray(result, setMIntervalOkArray)  ) {
                return ChatResponse.SetMIntervalOk;
            }

            if (isContainsSubArray(result, tmOkArray)  ) {
                return ChatResponse.TMOk;
            }

            if (isContainsSubArray(result, operatorMessage)  ) {
                return ChatResponse.OperatorMessage;
            }

            // The short fragment "SendM" is enough for a reply to count as a pending
            // send-measurement.
            if (isContainsSubArray(result, sendMeasurementArray)  ) {
                return ChatResponse.SendMeasurementPending;
            }

            if (isContainsSubArray(result, calibrateUsOk)  ) {
                return ChatResponse.CalibrateUsOk;
            }

            if (isContainsSubArray(result, calibrateUsError)  ) {
                return ChatResponse.CalibrateUsError;
            }

        }
        // Reached for null or empty input, and for a reply that contains none of the fragments
        // above.
        return ChatResponse.OtherChoice;
    }

    /**
     * Plain search for subArray as a contiguous run inside bigArray. On a mismatch, i is moved
     * back by the number of bytes already matched, so the search restarts one byte after the
     * failed start. For example, searching "abac" for "ac": a matches at 0, b fails and the search
     * restarts at 1, a matches at 2, then c at 3 completes the match and returns true.
     */
    public static boolean isContainsSubArray(byte[] bigArray, byte[] subArray) {
        try {
            int bigArrayLen = bigArray.length;
            int subArrayLen = subArray.length;
            // A pattern longer than the input can never match.
            if (subArrayLen > bigArrayLen) {
                return false;
            }
            int j = 0;
            for (int i = 0; i < bigArrayLen; i++) {
                // An empty subArray makes subArray[0] throw, and a null argument throws as well;
                // the catch below turns every such exception into a false result.
                if (bigArray[i] == subArray[j]) {
                    j += 1;
                } else {
                    i -= j;
                    j = 0;
                }
                if (j == subArrayLen) {
                    return true;
                }
            }
        } catch (Exception e){

        }
        return false;
    }

    /**
     * Parses a hex string such as "ff" into 255. Non-hex text throws NumberFormatException to the
     * caller.
     */
    public static int hexToDec(String hexValue){
        return Integer.parseInt(hexValue, 16);
    }


    /**
     * Strips leading zeros but keeps at least one character, because the lookahead stops the match
     * from reaching the end of the string. For example, "0012" becomes "12" and "0000" becomes
     * "0".
     */
    public String removeNullFromString(String measValue){
        return measValue.replaceFirst("^0+(?!$)", "");
    }

    /**
     * IOException from building the PIN is printed and nothing is sent in that case.
     */
    public void sendPinRequest(){
        try {
            writeBleCharacteric(parsePinFromName());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Splits the stored reply into at least seven semicolon-separated readings. Fields 0–3 and 5–6
     * lose their leading zeros, and the device name is set as uid. A reply with fewer than seven
     * fields yields a packet with only the uid set.
     */
    public MeasurementPacket parseMeasurement(){
        MeasurementPacket wmp = new MeasurementPacket();
        // Besides the line endings and markers, this removes the unit text and also every
        // uppercase C and S anywhere in the reply. The long "SendMeasurement PENDING" alternative
        // is tried before the single "S" at each position, so it is removed whole.
        String stringMeasurement = byteArrayToString(btResponseArray).replaceAll("(\\r|\\n|SendMeasurement PENDING|MEAS:|cm|mV|C|S)", "");
        String measurementSplit[];
        measurementSplit = stringMeasurement.split(";");

        if (measurementSplit.length < 7) {
            wmp.setUid(deviceName);
            return wmp;
        }

        wmp.setSensor0(removeNullFromString(measurementSplit[0]));
        wmp.setSensor1(removeNullFromString(measurementSplit[1]));
        wmp.setSensor2(removeNullFromString(measurementSplit[2]));
        wmp.setSensor3(removeNullFromString(measurementSplit[3]));
        // The voltage field keeps its leading zeros, unlike the other readings.
        wmp.setVolt(measurementSplit[4]);
        wmp.setTemperature(removeNullFromString(measurementSplit[5]));
        wmp.setTilt(removeNullFromString(measurementSplit[6]));
        wmp.setUid(deviceName);

        return wmp;
    }

    /**
     * Splits the stored diagnostic reply on semicolons. The first 16 fields are always mapped when
     * present. The rest are read in layouts chosen by the firmware number, which is parsed from
     * field 1 as hex.
     */
    public DiagnosticPacket parseDiagnostic(){
        DiagnosticPacket fwp = new DiagnosticPacket();
        String stringDiagnostic = byteArrayToString(btResponseArray).replaceAll("(\\r|\\n|DIAGNOSTIC:)", "");

        // semicolon-separated fields; the layout after index 15 depends on the firmware version
        String fwpSplit[];
        fwpSplit = stringDiagnostic.split(";");

        // A reply with fewer than 16 fields returns a packet with only the NB-IoT flag set, to
        // false.
        if (fwpSplit.length < 16) {
            fwp.setNbiotSensor(false);
            return fwp;
        }

        fwp.setcId(fwpSplit[0]);
        // Field 1 is read as hex and kept as a decimal string; for example, "A5" becomes "165".
        // This call is outside the try below, so a non-hex value throws NumberFormatException to
        // the caller.
        String fwVer = String.valueOf(hexToDec(fwpSplit[1]));
        fwp.setFwVer(fwVer);
        fwp.setUnixTimestamp(fwpSplit[2]);
        // The first two characters of field 3 are dropped; a field shorter than two characters is
        // skipped.
        if(fwpSplit[3].length() >= 2) {
            fwp.setSigfoxId(fwpSplit[3].substring(2));
        }
        fwp.setSigfoxPac(fwpSplit[4]);
        fwp.setLoraId(fwpSplit[5]);
        fwp.setGatewayNum(fwpSplit[6]);
        fwp.setTempThreshold(fwpSplit[7]);
        fwp.setTiltThreshold(fwpSplit[8]);
        fwp.setRole(fwpSplit[9]);
        fwp.setTxRadio(fwpSplit[10]);
        fwp.setMeasTimes(fwpSplit[11]);
        fwp.setLastMeas(fwpSplit[12]);
        fwp.setGpsLastfix(fwpSplit[13]);
        fwp.setGpsTimeout(fwpSplit[14]);
        fwp.setGsmTimeout(fwpSplit[15]);
        // Only the extended fields are guarded. If the reply has fewer fields than its firmware
        // layout reads, the resulting index exception is caught, and the packet keeps every field
        // set before that point.
        try {
        if(fwpSplit.length>16) {
            fwp.setNbiotSensor(true);
            fwp.setNbiotOperator(fwpSplit[16]);

            fwp.setNbiotApn(fwpSplit[17]);
            int firmWareNumber = Integer.valueOf(fwVer);
                // Below 165 the layout has no GPRS operator, so the APN sits at 18 and the list
                // ends at 22.
                if (firmWareNumber < 165) {
                    System.out.println("### firmvare is lower");

                    fwp.setGprsApn(fwpSplit[18]);
                    // Firmware 162 sends the IMEI before the SIM number, so indexes 19 and 20 are
                    // swapped for it alone.
                    if (firmWareNumber == 162) {
                        fwp.setSimNumber(fwpSplit[20]);
                        fwp.setImei(fwpSplit[19]);
                    } else {
                        fwp.setSimNumber(fwpSplit[19]);
                        fwp.setImei(fwpSplit[20]);
                    }
                    fwp.setSignalQuality(fwpSplit[21]);
                    fwp.setTiltRecognition(fwpSplit[22]);
                } else {
                    fwp.setGprsOperator(fwpSplit[18]);
                    fwp.setGprsApn(fwpSplit[19]);
                    fwp.setSimNumber(fwpSplit[20]);
                    fwp.setImei(fwpSplit[21]);
                    fwp.setSignalQuality(fwpSplit[22]);
                    fwp.setTiltRecognition(fwpSplit[23]);
                    fwp.setAccMovement(fwpSplit[24]);
                    fwp.setAccSensitivity(fwpSplit[25]);

                    fwp.setOtaa(fwpSplit[26]);
                    // From 171 on, region, subband and PDP context follow in fields 27–29, and
                    // from 187 on the long version and revision follow in 30–31. For example,
                    // firmware "BB" gives 187 and reads all 32 fields.
                    if (firmWareNumber >= 171) {
                        fwp.setRegion(fwpSplit[27]);
                        fwp.setSubband(fwpSplit[28]);
                        fwp.setPdpContext(fwpSplit[29]);
                        if(firmWareNumber>= 187) {
                            fwp.setFwVerLong(fwpSplit[30]);
                            fwp.setFwRev(fwpSplit[31]);
                        }
                    }
                }
        } else{
                fwp.setNbiotSensor(false);
        }
        } catch (Exception e){
            System.out.println("### Parse diagnostic problem "+e);
        }
        return fwp;
    }

    /**
     * Each of these wrappers passes a Const command name and an optional attribute to sendCommand.
     * An empty attribute sends the bare command name followed by a newline.
     */
    public void getDiagnostic() {
        sendCommand(Const.GetDiagnostic,"");
    }

    public void setGIP(String data) {
        sendCommand(Const.SetGIP,data);
    }

    public void setPreferences(String data) {
        sendCommand(Const.SetPreferences,data);
    }

    public void setWakeup(String wakeupDesc) {
        sendCommand(Const.SetWakeup,wakeupDesc);
    }

    public void setAccSensitivity(String value) {
        sendCommand(Const.Acc_sensitivity,value);
    }

    public void setOperatorApnGprs(String data) {
        sendCommand(Const.SetOperator_APN_GPRS,data);
    }

    public void setOperatorApnNbiot(String data) {
        sendCommand(Const.SetOperator_APN_NBIOT,data);
    }

    /**
     * Sends the fixed two-byte reconnect payload directly, without going through
     * prepareCommandData.
     */
    public void reconnectRequest(){
        writeBleCharacteric(reconnectSend());
    }

    public void getOP() {
        sendCommand(Const.GetOP,"");
    }

    public void factoryReset() {
        sendCommand(Const.FactoryReset,"");
    }

    public void gpsFix(){
        sendCommand(Const.GPSFix,"");
    }

    public void factoryDefault() {
        sendCommand(Const.FactoryDefault,"");
    }

    public void setPdbContext(String data) {
        sendCommand(Const.Pdp_context,data);
    }

    public void setMovementDuration(String data) {
        sendCommand(Const.MovementDuration,data);
    }

    public void loRaChannelsFreq(String data) {
        sendCommand(Const.LoRaChannelsFreq,data);
    }

    public void enableTiltAxis(String data) {
        sendCommand(Const.EnableTiltAxis,data);
    }

    public void setOtaa(String data) {
        sendCommand(Const.Otaa,data);
    }

    public void setLoraSettings(String data) {
        sendCommand(Const.LoraSettings,data);
    }

    public void calibrateUS() {
        sendCommand(Const.CalibrateUS,"");
    }

    public void setTilt(String tiltDesc) {
        sendCommand(Const.SetTilt,tiltDesc);
    }

    public void setGTelephone(String gsmData) {
        sendCommand(Const.SetGTelephone,gsmData);
    }

    public void setMaster() {
        sendCommand(Const.SetMaster,"");
    }

    public void setSlave() {
        sendCommand(Const.SetSlave,"");
    }

    public void setStandalone() {
        sendCommand(Const.SetStandalone,"");
    }

    public void reboot() {
        sendCommand(Const.Reboot,"");
    }

    public void setATemp(String data) {
        sendCommand(Const.SetATemp,data);
    }

    public void setNetwork(String data) {
        sendCommand(Const.SetNetwork,data);
    }

    public void setScan(String data) {
        sendCommand(Const.SetScan,data);
    }

    public void getSlaves() {
        sendCommand(Const.GetSlaves,"");
    }

    public void delAllSlaves() {
        sendCommand(Const.DeleteAllSlaves,"");
    }

    public void addSlaves(String data) {
        sendCommand(Const.AddSlave,data);
    }

    public void setMInterval(String data) {
        sendCommand(Const.SetMInterval,data);
    }

    public void setMTimes(String gsmData) {
        sendCommand(Const.SetMTimes,gsmData);
    }

    public void getMeasurement() {
        sendCommand(Const.GetMeasurement,"");
    }

    public void sendMeasurement() {
        sendCommand(Const.SendMeasurement,"");
    }

    /**
     * Sends the fixed opening payload that starts the dialogue.
     */
    public void sendInitialRequest() {
        writeBleCharacteric(initialSend());
    }

    /**
     * The string is sent exactly as given, with no newline added, unlike the commands built by
     * sendCommand.
     */
    public void sendAnyCommand(String command) {
        writeBleCharacteric(stringToByteArray(command));
    }

    /**
     * The timestamp is the attribute of the TM command; a successful reply is recognized as TMOk.
     */
    public void tmUnixTimestamp(String unixTimestamp){
        sendCommand(Const.TM,unixTimestamp);
    }

    public void sendCommand(String param, String attribute){
        writeBleCharacteric(prepareCommandData(param, attribute));

    }

    /**
     * Formats a command as one newline-terminated line. For example, param "ABC" with attribute
     * "1,2" gives "ABC(1,2)\n", while param "ABC:" gives "ABC:1,2\n", and an empty attribute gives
     * "ABC\n". A null attribute throws NullPointerException at the length check.
     */
    public byte[] prepareCommandData(String param, String attribute) {
        StringBuilder sb = new StringBuilder();
        if (attribute.length() == 0 ) {
            sb.append(param).append("\n");
        } else {
            // A colon anywhere in param switches to the plain form: the attribute follows the
            // param directly, with no parentheses.
            if (param.contains(":") ){
                sb.append(param).append(attribute).append("\n");

            } else {
                sb.append(param).append("(").append(attribute).append(")\n");

            }
        }
        System.out.println("### sended command "+sb.toString());
        return stringToByteArray(sb.toString());
    }

    /**
     * Returns the entries at odd positions of the semicolon-separated reply, skipping the all-zero
     * value "00000000". For example, "a;b;c;00000000" gives [b]. Any exception, such as a null
     * input, is logged and the list built so far is returned.
     */
    public List<String> parseSlaves(String slaveResult) {
        List<String> slaves = new Vector<>();
        try {
            // Removes the line endings and the "GetSlaves OK" status text so that only the list
            // fields remain.
            slaveResult = slaveResult.replaceAll("(\\r|\\n|GetSlaves OK)", "");
            System.out.println("### slaves " + slaveResult);
            String splitByte[];
            if (slaveResult.length() > 0) {
                splitByte = slaveResult.split(";");
                for(int i = 0 ; i<splitByte.length ; i++) {
                    // Only odd indexes (1, 3, 5 and so on) are taken; the even-indexed fields
                    // between them are ignored.
                    if(i%2==1 && !splitByte[i].equals("00000000")) {
                        slaves.add(splitByte[i]);
                    }
                }
            }

        } catch (Exception e){
            Log.d(TAG, "### wrong parse slave packet " + e);
        }
        return slaves;
    }


}

/*
 * Shared base for configurator fragments: onCreate copies the sensor UID, BLE address, scan list,
 * RSSI and manufacture packet from the fragment arguments, and mServiceConnection connects to that
 * address once the BLE service is bound. It also offers helpers that validate gateway numbers and
 * IP addresses before showing them, convert units, timestamps and dp values, and turn an
 * AutomaticCommand plus value into the matching btChatMaker call. btChatMaker is never assigned
 * here, so it must be set before executeCommand runs or a checkReconnect timer fires.
 * isRuningReconnect is false while a reconnect is pending on handlerReconnect.
 */
package com.miletor.configurator.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.miletor.configurator.R;
import com.miletor.configurator.btservice.BTChatMaker;
import com.miletor.configurator.btservice.BluetoothLeService;
import com.miletor.configurator.entity.User;
import com.miletor.configurator.enums.AutomaticCommand;
import com.miletor.configurator.enums.NetworkType;
import com.miletor.configurator.pojos.DiagnosticPacket;
import com.miletor.configurator.pojos.ManufacturePacket;
import com.miletor.configurator.pojos.TemplateInitialPojo;
import com.miletor.configurator.utils.CheckInternetConnect;
import com.miletor.configurator.utils.Const;
import com.miletor.configurator.utils.LogUtils;
import com.miletor.configurator.utils.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class BaseFragment extends Fragment {
	
	public static final String TAG = BaseFragment.class.getSimpleName();
	
	/**
	 * Screen size in pixels, filled only by getDisplayHeightAndWidth.
	 */
	public int height, width;
	
	public boolean sendRequest = true;
	
	public Settings settings;
	
	
	//arguments
	public String uid;
	public String bleAdress;
	public String scanedDevices;
	public ManufacturePacket manufacturePacket;
	protected int rssi;
	
	public BluetoothLeService bluetoothLeService;
	public BTChatMaker btChatMaker;
	public Activity activity;
	public DiagnosticPacket diagnosticPacket;
	public TemplateInitialPojo templateInitialPojo;
	public String gwPhoneNumber;
	public NetworkType networkType;
	
	public int tempTreshold;
	public int tiltTreshold;
	
	public String templateName;
	
	protected Runnable runnableReconnect;
	protected Runnable runnableDelayReconnect;
	
	protected Intent gattServiceIntent;
	
	protected Handler handlerReconnect = new Handler();
	
	protected Handler handlerDelayReconnect = new Handler();
	
	protected Handler handlerWaiting = new Handler();
	
	/**
	 * True when no reconnect is pending; checkReconnect clears it and the delayed task sets it
	 * back.
	 */
	protected boolean isRuningReconnect = true;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() must be non-null here; each key is optional, and a missing key leaves its
		// field null or 0.
		if (getArguments().containsKey(Const.ARG_SENSOR_UID)) {
        	uid = getArguments().getString(Const.ARG_SENSOR_UID);
        }
		
		if (getArguments().containsKey(Const.ARG_BLE_ADDRESS)) {
        	bleAdress = getArguments().getString(Const.ARG_BLE_ADDRESS);
        }
		
		if (getArguments().containsKey(Const.ARG_BLE_SCAN_DEVICES)) {
			scanedDevices = getArguments().getString(Const.ARG_BLE_SCAN_DEVICES);
        }
		
		if (getArguments().containsKey(Const.ARG_SENSOR_RSSI)) {
			rssi = getArguments().getInt(Const.ARG_SENSOR_RSSI);
        }
		
		if (getArguments().containsKey(Const.ARGS_SENSOR_DATA)) {
        	manufacturePacket = getArguments().getParcelable(Const.ARGS_SENSOR_DATA);
        }
		
		// Both objects are recreated on every onCreate, replacing any earlier template state.
		templateInitialPojo = new TemplateInitialPojo();
		settings = new Settings(getContext());
	}
	
	protected void checkAndSetPhoneNumberView(String phoneNumber, TextView textView){
		// Accepts either a full-length numeric phone number or text containing an IPv4 address;
		// anything else shows the empty-text string.
		if(checkPhoneNumber(phoneNumber) || checkIpAdress(phoneNumber))
			textView.setText(phoneNumber);
		else
			textView.setText(R.string.empty_text);
	}
	
	protected void checkAndSetNetworkModuleView(String networkModule, TextView textView){
		if(checkNetworkModule(networkModule))
			textView.setText(networkModule);
		else
			textView.setText(R.string.empty_text);
	}
	
	public boolean checkPhoneNumber(String phoneNumber){
		// Requires exactly Const.PHONE_NUMBER_LENGTH characters, all numeric according to
		// LogUtils.isNumeric.
		if(phoneNumber != null && !phoneNumber.equals("") && phoneNumber.length() == Const.PHONE_NUMBER_LENGTH && LogUtils.isNumeric(phoneNumber))
			return true;
		else
			return false;
	}
	
	public boolean checkIpAdress(String phoneNumber){
		if(phoneNumber != null && !phoneNumber.equals("") && isIpAdress(phoneNumber))
			return true;
		else
			return false;
	}
	
	public boolean checkNetworkModule(String networkModule){
		// True unless the ID equals one of the two zero-module IDs; networkModule must not be
		// null.
		if(!networkModule.equals(Const.ZERO_MODULE_ID) && !networkModule.equals(Const.ZERO_MODULE_SIGFOX_ID))
			return true;
		else
			return false;
	}
	
	public boolean isIpAdress(String pIP) {
        Pattern pattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
        if(pattern.matcher(pIP).find())
            return true;
        else
            return false;
    }
	
	public boolean isNetworkAvailable(Context context) {
		return CheckInternetConnect.isNetworkAvailable(context);
	}
	
	public byte[] hexStringToByteArray(String s) {
		// Two hex digits per byte, e.g. "0aFF" gives {10, -1}; a trailing odd character is
		// ignored.
		int len = s.length() / 2;
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++) {
			data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
	
	protected static IntentFilter makeGattUpdateIntentFilter(){
		// Receivers registered with this filter get connect, disconnect, services-discovered, data
		// and RSSI broadcasts.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Const.ACTION_GATT_CONNECTED);
		intentFilter.addAction(Const.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(Const.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(Const.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(Const.ACTION_RSSI_UPDATE);
		return intentFilter;
	}
	
	protected final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder bleService) {
			bluetoothLeService = ((BluetoothLeService.LocalBinder) bleService).getService();
			if (!bluetoothLeService.initialize()) {
				System.out.println("### bluetoooth not initialize");
				activity.finish();
			}
			if (bluetoothLeService != null) {
				// bleAdress comes from the arguments read in onCreate, so it is null if those
				// arguments lacked that key.
				final boolean result = bluetoothLeService.connect(bleAdress);
				if(result)
					System.out.println("### BLE CONNECT ON SERVICE");
				else
					System.out.println("### !!!!BLE NOT CONNECT ON SERVICE!!");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			System.out.println("### DISCONNECT ERROR ON SERVICE");
		}
	};
	
	protected void checkReconnect() {
		// Marks a reconnect as pending; the runnable resets the flag only after reconnectRequest
		// returns, Const.RECONNECT_PERIOD later.
		isRuningReconnect = false;
		runnableReconnect = new Runnable() {
			@Override
			public void run() {
				btChatMaker.reconnectRequest();
				isRuningReconnect = true;
			}
		};
		handlerReconnect.postDelayed(runnableReconnect, Const.RECONNECT_PERIOD);
	}
	
	protected String cmToInch(double cm) {
		// Truncates to two decimals rather than rounding: 10 cm gives 393.70..., which is cast to
		// 393 and then divided to 3.93.
		double inch = cm / 2.54 * 100;
		inch = (int) inch;
		inch /= 100;
		return String.valueOf(inch);
	}
	
	protected String getDateTime(long time) {
		System.out.println("### time " + time);
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// time is in seconds since the epoch, scaled to milliseconds, and formatted in UTC
		// regardless of the device zone.
		Date netDate = (new Date(time * 1000));
		return sdf.format(netDate);
	}
	
	public String parseStringToDate(String stringDate){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy hh:mm");
		Date date;
		String reverseDate = "";
		try {
			// A parse failure is printed and leaves the result as the empty string.
			date = simpleDateFormat.parse(stringDate);
			reverseDate = "." + (date.getMonth()) + "." + date.getYear();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return reverseDate;
	}

	protected void getDisplayHeightAndWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Point size = new Point();
		display.getSize(size);
		// Both values come from Display.getSize, in pixels.
		width = size.x;
		height = size.y;
	}
	
	public void displayToast(int textId){
		Toast.makeText(getContext(), textId, Toast.LENGTH_LONG).show();
	}
	
	public void displayToast(String text){
		Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
	}
	
	public int getPixelValue(int idp) {
		// Converts dp to pixels at the current density and truncates, e.g. 15 dp at density 1.5
		// gives 22.
		idp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, idp, getResources().getDisplayMetrics());
		return idp;
	}
	
	public void executeCommand(AutomaticCommand command, String value){
		// Each matched command calls one btChatMaker setter with the value as given; btChatMaker
		// must be set first.
		if(command == AutomaticCommand.Tilt)
			btChatMaker.setTilt(value);
		else if(command == AutomaticCommand.Temp)
			btChatMaker.setATemp(value);
		else if(command == AutomaticCommand.Gateway)
			btChatMaker.setGTelephone(value);
		else if(command == AutomaticCommand.NbiotApnOperator)
			btChatMaker.setOperatorApnNbiot(value);
		else if(command == AutomaticCommand.GprsApnOperator)
			btChatMaker.setOperatorApnGprs(value);
		else if(command == AutomaticCommand.Network)
			btChatMaker.setNetwork(value);
		else if(command == AutomaticCommand.WakeupInterval)
			btChatMaker.setWakeup(value);
		else if(command == AutomaticCommand.Role){
			// Role uses "1" for master, "2" for slave and "3" for standalone; any other value
			// sends nothing.
			if(value.equals("1"))
				btChatMaker.setMaster();
			else if(value.equals("2"))
				btChatMaker.setSlave();
			else if(value.equals("3"))
				btChatMaker.setStandalone();
		}
	}
	
	public boolean isUserCitizen(){
		User user = settings.getUser();
		// The role match is exact and case-sensitive, and a missing user or role code counts as
		// not citizen.
		if(user != null && user.getRoleCode() != null && user.getRoleCode().equals("citizen"))
			return true;
		return false;
	}
	
	public void networkTypeMessage(){
		// A null or unlisted networkType falls through to the unknown-problem message.
		displayToast(NetworkType.None == networkType ? R.string.none_network
				: NetworkType.Lora == networkType ? R.string.lora_network
				: NetworkType.SigFox == networkType ? R.string.sigfox_network
				: NetworkType.GSM == networkType ? R.string.gsm_network
				: NetworkType.NBIOT == networkType ? R.string.nbiot_network
				: NetworkType.GPRS == networkType ? R.string.gprs_network
				: NetworkType.CATM1 == networkType ? R.string.catm1_network
				: R.string.unknown_problem);
	}
	
	public void setCurrentNetworkType(int networkTypeValue){
		// Maps codes 0 to 6, e.g. 4 selects NBIOT and 6 selects CATM1.
		switch (networkTypeValue) {
			case 0:
				this.networkType = NetworkType.None;
				break;
			case 1:
				this.networkType = NetworkType.Lora;
				break;
			case 2:
				this.networkType = NetworkType.SigFox;
				break;
			case 3:
				this.networkType = NetworkType.GSM;
				break;
			case 4:
				this.networkType = NetworkType.NBIOT;
				break;
			case 5:
				this.networkType = NetworkType.GPRS;
				break;
			case 6:
				this.networkType = NetworkType.CATM1;
				break;
			default:
				// unknown values keep the current network type
				break;
		}
	}
	
	public String padToRequiredLength(String variable, int requiredLength){
		if(variable.length() == requiredLength){
			return variable;
		}else{
			// Left-pads with zeros, e.g. ("7", 3) gives "007"; longer input comes back unchanged
			// and is never trimmed.
			while (variable.length() < requiredLength) {
				variable = "0" + variable;
			}
		}
		return variable;
	}
	
	public String getDate(long timestamp) {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
		sdf.setTimeZone(tz);
		// timestamp is in seconds and is formatted in the device's default time zone.
		String localTime = sdf.format(new Date(timestamp * 1000));
		return localTime;
	}
	
	public String setScanCorrectUnit(String defaultMeasurementUnit){
		String correctUnit;
		int defauldUnitInt = Integer.parseInt(defaultMeasurementUnit);
		// Divides by 30 and pads to two digits, e.g. "300" gives "10" and "60" gives "02"; the
		// input must be a decimal integer string.
		defauldUnitInt = defauldUnitInt / 30;
		if(defauldUnitInt < 10)
			correctUnit = "0" + String.valueOf(defauldUnitInt);
		else
			correctUnit = String.valueOf(defauldUnitInt);
		return correctUnit;
	}
}

package com.miletor.configurator.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.miletor.configurator.btservice.BTChatMaker;
import com.miletor.configurator.btservice.BluetoothLeService;
import com.miletor.configurator.utils.CheckInternetConnect;
import com.miletor.configurator.utils.Const;
import com.miletor.configurator.utils.LogUtils;

/**
 * Common base for the sensor list and test screens: holds the BLE service binding for the
 * selected sensor, the handlers of the command chat and the shared checks. The activity twin of
 * BaseFragment.
 */
public class BaseActivity extends AppCompatActivity {
	
	/**
	 * Pixel size of the default display, filled in by getDisplayHeightAndWidth; both stay 0 until
	 * it has run.
	 */
	public int height, width;
	
	//selected sensor
	public String selectedUid;
	public String selectedBleAdress;
	
	/**
	 * Null until onServiceConnected, so callers such as disconnectDevice check it first.
	 */
	public BluetoothLeService bluetoothLeService;
	public BTChatMaker btChatMaker;
	
	protected Handler handlerReconnect = new Handler();
	
	protected Handler handlerMoment = new Handler();
	
	protected Handler handlerTest = new Handler();
	
	protected boolean isRuningReconnect = true;
	
	/**
	 * Valid only for exactly 14 characters that LogUtils.isNumeric accepts; null or empty gives
	 * false.
	 */
	public boolean checkPhoneNumber(String phoneNumber){
		if(phoneNumber != null && !phoneNumber.equals("") && phoneNumber.length() == Const.PHONE_NUMBER_LENGTH && LogUtils.isNumeric(phoneNumber))
			return true;
		else
			return false;
	}
	
	/**
	 * Only the all-zero 6 and 8 character forms count as unset; a null argument throws.
	 */
	public boolean checkNetworkModule(String networkModule){
		if(!networkModule.equals(Const.ZERO_MODULE_ID) && !networkModule.equals(Const.ZERO_MODULE_SIGFOX_ID))
			return true;
		else
			return false;
	}
	
	/**
	 * A template threshold counts from Const.DEFAULT_TRESHOLD_MIN to
	 * Const.DEFAULT_TILT_TRESHOLD_MAX. The same check serves tilt and temperature, so the upper
	 * limit is the larger one (tilt, 91); 0, the unset value, fails.
	 */
	public boolean checkTreshold(int treshold){
		if(treshold >= Const.DEFAULT_TRESHOLD_MIN && treshold <= Const.DEFAULT_TILT_TRESHOLD_MAX)
			return true;
		else
			return false;
	}
	
	/**
	 * A measurement mask as MeasureTimeDialog reads it: six hex digits, or eight with two leading
	 * zeros; null gives false.
	 */
	public boolean checkCorrectMeasureTime(String measureTime){
		// matches() must cover the whole string, so "abcdef" and "00ABCDEF" pass while "0ABCDEF"
		// (seven digits) and "01ABCDEF" fail.
		if(measureTime != null && measureTime.matches("(00)?[0-9a-fA-F]{6}"))
			return true;
		else
			return false;
	}
	
	/**
	 * Network codes 0 to 6 (None, Lora, SigFox, GSM, NBIOT, GPRS, CATM1) are valid.
	 */
	public boolean checkNetwork(int network){
		if(network >= 0 && network <= 6)
			return true;
		else
			return false;
	}
	
	/**
	 * Gives a mask that checkCorrectMeasureTime accepts in the form MeasureTimeDialog sends with
	 * SetMTimes: six lower-case hex digits, e.g. "00ABCDEF" gives "abcdef" and "00000F" gives
	 * "00000f".
	 */
	public String editMeasureTime(String measureTime){
		// Call only on a mask checkCorrectMeasureTime accepted: that caps it at 0xFFFFFF, so
		// parseInt cannot overflow, and any non-hex text would throw NumberFormatException.
		return String.format("%06x", Integer.parseInt(measureTime, 16));
	}
	
	/**
	 * Micro-sensors are the ones whose name contains "MS".
	 */
	public boolean isMSensor(String name){
		// The match is case-sensitive, so "ms" does not count; a null name throws.
		return name.contains("MS");
	}
	
	public boolean isNetworkAvailable(Context context) {
		return CheckInternetConnect.isNetworkAvailable(context);
	}
	
	/**
	 * These five actions are the ones BluetoothLeService broadcasts; a receiver registered with
	 * this filter hears nothing else.
	 */
	protected static IntentFilter makeGattUpdateIntentFilter(){
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Const.ACTION_GATT_CONNECTED);
		intentFilter.addAction(Const.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(Const.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(Const.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(Const.ACTION_RSSI_UPDATE);
		return intentFilter;
	}
	
	/**
	 * Connects to selectedBleAdress, which the caller sets before binding.
	 */
	protected final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder bleService) {
			// The cast holds because the service is bound in this process and returns its
			// LocalBinder.
			bluetoothLeService = ((BluetoothLeService.LocalBinder) bleService).getService();
			if (!bluetoothLeService.initialize()) {
				System.out.println("### bluetoooth not initialize");
				finish();
			}
			if (bluetoothLeService != null) {
				// A true result only means the attempt started; the actual link is reported later
				// by the ACTION_GATT_CONNECTED broadcast.
				final boolean result = bluetoothLeService.connect(selectedBleAdress);
				if(result)
					System.out.println("### BLE CONNECT ON SERVICE");
				else
					System.out.println("### !!!!BLE NOT CONNECT ON SERVICE!!");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Android calls this only when the service's process dies, not when the screen
			// unbinds.
			System.out.println("### DISCONNECT ERROR ON SERVICE");
		}
	};
	
	/**
	 * Drops the GATT link of the selected sensor only; unbinding the service and unregistering
	 * the receiver are left to the caller.
	 */
	public void disconnectDevice(){
		if(bluetoothLeService != null)
			bluetoothLeService.disconnect();
	}
	
	/**
	 * Opens the given screen in place of this one, which finishes.
	 */
	protected void showActivity(Class<?> activityClass){
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
		// Finishing after the start keeps this screen off the back stack.
		finish();
	}
	
	/**
	 * Display.getSize gives the usable area in pixels, which may leave out system bars.
	 */
	protected void getDisplayHeightAndWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Point size = new Point();
		display.getSize(size);
		width = size.x;
		height = size.y;
	}
	
	public void displayToast(int textId){
		Toast.makeText(this, textId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Converts dp to pixels using the current screen density, e.g. 10 dp at density 2.0 gives 20.
	 */
	public int getPixelValue(int idp) {
		// The cast truncates, e.g. 3 dp at density 1.5 gives 4.5 and returns 4.
		idp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, idp, getResources().getDisplayMetrics());
		return idp;
	}
}

/*
 * Runs the sensor list screen: a Bluetooth LE scan fills a device list, a search box and three
 * type checkboxes narrow it, a tap opens a detail screen for one sensor, and a template run
 * configures each selected sensor in turn. A template run is a chain of callbacks:
 * startServiceForTemplate binds the BLE service and registers the GATT receiver, serviceDiscovered
 * finds the FIFO characteristic and after a delay builds a BTChatMaker that sends the initial
 * request, and processCommandResponse moves through PIN, a diagnostic check and a fixed series of
 * settings, each sent later by waitaMoment. deviceCounter indexes selectedBleDevices and
 * bleDevicesStatus together, and finishDeviceForTemplate closes one sensor and starts the next
 * until the list is done. unresolvedOrder carries whether the last step failed, so the next
 * success does not overwrite that failure in the status.
 */
package com.miletor.configurator.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miletor.configurator.R;
import com.miletor.configurator.adapters.DeviceListAdapter;
import com.miletor.configurator.adapters.DeviceTemplateAdapter;
import com.miletor.configurator.broadcastreceivers.GattUpdateLogic;
import com.miletor.configurator.btservice.BTChatMaker;
import com.miletor.configurator.btservice.BluetoothLeService;
import com.miletor.configurator.dialogs.CheckPermittion;
import com.miletor.configurator.dialogs.TemplateApplyDialog;
import com.miletor.configurator.dialogs.TemplatesDialog;
import com.miletor.configurator.enums.AutomaticCommand;
import com.miletor.configurator.enums.ChatResponse;
import com.miletor.configurator.enums.ConfigurationStatus;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.interfaces.GattUpdateListener;
import com.miletor.configurator.interfaces.GetTemplatesListener;
import com.miletor.configurator.parsers.ManufacturePacketParser;
import com.miletor.configurator.pojos.DiagnosticPacket;
import com.miletor.configurator.pojos.GpsFixDevice;
import com.miletor.configurator.pojos.ManufacturePacket;
import com.miletor.configurator.pojos.RebootDevice;
import com.miletor.configurator.pojos.TemplatePojo;
import com.miletor.configurator.pojos.TemplatesPojo;
import com.miletor.configurator.status.DeviceStatus;
import com.miletor.configurator.tasks.GetTemplatesTask;
import com.miletor.configurator.utils.Const;
import com.miletor.configurator.utils.GattAttributes;
import com.miletor.configurator.utils.Log;
import com.miletor.configurator.utils.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends BaseActivity implements GattUpdateListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Stays null until connectToSelectedDevices builds the template dialog, which is why
	 * finishDeviceForTemplate checks it before use.
	 */
	private ProgressBar progressBar;
	private ImageView btnScan, btnTest;
	private ImageButton applyTemplate, logout;
	public TextView numbersOfSensors;
	private TextView loginTitle;
	private EditText findDevice;
	private CheckBox findMicrosensors, findQuatrosensors, findSinglesensors;
	private ListView deviceListView;

	/**
	 * Holds every scanned device and the filtered subset; the filter handlers read getmLeDevices
	 * and write their result back with setFilteredDevices.
	 */
	public DeviceListAdapter deviceListAdapter = null;
	/**
	 * True between scanLeDevice(true) and scanLeDevice(false); openSensorDetail reads it to stop
	 * the scan before leaving the screen.
	 */
	private boolean mScanning = false;
	private ArrayList<String> deviceNameList = new ArrayList<String>();

	private TemplatesDialog templateDialog;
	public TemplateApplyDialog templateApplyDialog;
	private CheckPermittion checkPermittion;

	private DeviceTemplateAdapter itemsAdapter;
	/**
	 * One status per selected device, built in the same order as selectedBleDevices when a run
	 * starts, so deviceCounter indexes both lists.
	 */
	private ArrayList<DeviceStatus> bleDevicesStatus = new ArrayList<DeviceStatus>();
	/**
	 * Built by the delayed runnable in runnableWaiting, once for each device connection; every
	 * command of the run goes through it, so it is null until the first device's services are
	 * found.
	 */
	private BTChatMaker btChatMaker;
	/**
	 * Set from the current device's GetDiagnostic reply; the later steps read its role, network
	 * ids and NB-IoT flag from here.
	 */
	private DiagnosticPacket diagnosticPacket;
	private Settings settings;
	/**
	 * Semicolon-joined names of all scanned devices, rebuilt on each tap and passed to the detail
	 * screen; two devices A and B give "A;B;".
	 */
	private String scanedDevices;

	/**
	 * Devices chosen for a template run; they are read by index deviceCounter, so their order is
	 * the order in which sensors are configured.
	 */
	public ArrayList<BluetoothDevice> selectedBleDevices = new ArrayList<BluetoothDevice>();
	/**
	 * Index of the device being configured; it only grows, in finishDeviceForTemplate, and the run
	 * ends once it reaches bleDevicesStatus.size().
	 */
	private int deviceCounter = 0;

	/**
	 * Template being applied; connectToSelectedDevices starts no connection while it is null, and
	 * each configuration step reads its values.
	 */
	public TemplatePojo templatePojoSave;

	/**
	 * Copy of deviceCounter taken as each next device starts, reset to 0 with it.
	 */
	private int oldDeviceCounter = 0;

	/**
	 * True when the last step failed or was skipped; the next successful reply then keeps the
	 * failure status instead of writing its own, and clears the flag.
	 */
	private boolean unresolvedOrder = false;
	/**
	 * Guards runnableWaiting so one BTChatMaker is made per device connection; set back to true
	 * when a device finishes and on resume.
	 */
	public boolean firstServiceDiscovered = true;
	private BluetoothAdapter mBluetoothAdapter;
	// Flags telling which sensor type checkbox is checked
	public boolean msIsChecked = false;
	public boolean qsIsChecked = false;
	public boolean ssIsChecked = false;

	private Intent gattServiceIntent;
	/**
	 * Finding device with given UID
	 **/
	public String findId = "";
	/**
	 * Counts CmdError replies; the fifth gives up on the device. Reset at the start of a run and
	 * when it trips, not when a device finishes normally.
	 */
	private int cmdCounter;

	/**
	 * Last template download, kept so onPause can cancel it.
	 */
	private AsyncTask<String, Void, TemplatesPojo> getTemplatesTask;
	public HashSet<String> deviceUID = new HashSet<String>();
	private BluetoothManager bluetoothManager;
	private long counter = 0;

	/**
	 * Only a pending or running download is cancelled; cancel(true) may also interrupt its worker
	 * thread.
	 */
	private void cancelTasks() {
		if (getTemplatesTask != null) {
			final AsyncTask.Status status = getTemplatesTask.getStatus();
			if (status == AsyncTask.Status.RUNNING
					|| status == AsyncTask.Status.PENDING) {
				getTemplatesTask.cancel(true);
			}
		}
	}

	/**
	 * Checks the template against the current device before any command is written. The checks run
	 * in a fixed order, tilt threshold, temperature threshold, measurement times and network, and
	 * the first that fails sets its status and appends its text; if all pass, checkNetworkChoice
	 * decides. The device is taken from deviceCounter.
	 */
	private DeviceStatus checkIfThemeIsCorrect(String name) {
		DeviceStatus deviceStatus = bleDevicesStatus.get(deviceCounter);

		// Without a diagnostic packet no check is possible, so the device is marked
		// WrongDiagnostic.
		if (diagnosticPacket != null) {
			if (!(checkTreshold(templatePojoSave.getConfiguration()
					.getTilt_treshlod()))) {
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.WrongThemeTiltThreshold);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.WrongThemeTiltThreshold
								.getValue());
			} else if (!(checkTreshold(templatePojoSave.getConfiguration()
					.getTemperature_treshlod()))) {
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.WrongThemeTempThreshold);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.WrongThemeTempThreshold
								.getValue());
			} else if (!(checkCorrectMeasureTime(templatePojoSave
					.getConfiguration().getMeasurement_times()))) {
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.WrongThemeMeasurementTimes);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.WrongThemeMeasurementTimes
								.getValue());
			} else if (!(checkNetwork(templatePojoSave.getConfiguration()
					.getNetwork()))) {
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.WrongThemeNetwork);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.WrongThemeNetwork.getValue());
			} else {
				// Every value passed; the network setting must still fit what the device reports.
				deviceStatus = checkNetworkChoice(deviceStatus);
				return deviceStatus;
			}
		} else {
			deviceStatus
					.setConfigurationStatus(ConfigurationStatus.WrongDiagnostic);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.WrongDiagnostic.getValue());
		}
		return deviceStatus;
	}

	/**
	 * Decides whether the device can take the template's network. When isMSensor is true for its
	 * name, every check is skipped and the status becomes Next. Other devices must report role 0
	 * or 2, else MustBeMasterSetNetwork; then network 3 needs a phone number that checkPhoneNumber
	 * accepts, 2 a Sigfox id, 1 a LoRa id, and 4 needs nothing. Any other network value returns
	 * the status as it was, so it is not Next. Example: network 3 with a rejected gateway number
	 * gives NoGsm, and processCommandResponse finishes the device without writing a setting.
	 */
	private DeviceStatus checkNetworkChoice(DeviceStatus deviceStatus) {
		if (!isMSensor(deviceStatus.getName())) {
			if (diagnosticPacket.getRole().equals("0")
					|| diagnosticPacket.getRole().equals("2")) {
				int network = templatePojoSave.getConfiguration().getNetwork();
				switch (network) {
				case 4:
					break;
				case 3:
					if (!checkPhoneNumber(diagnosticPacket.getGatewayNum())) {
						deviceStatus
								.setConfigurationStatus(ConfigurationStatus.NoGsm);
						deviceStatus.setMessage(deviceStatus.getMessage()
								+ ConfigurationStatus.NoGsm.getValue());
						return deviceStatus;
					}
					break;
				case 2:
					if (!checkNetworkModule(diagnosticPacket.getSigfoxId())) {
						deviceStatus
								.setConfigurationStatus(ConfigurationStatus.NoSigfox);
						deviceStatus.setMessage(deviceStatus.getMessage()
								+ ConfigurationStatus.NoSigfox.getValue());
						return deviceStatus;
					}
					break;
				case 1:
					if (!checkNetworkModule(diagnosticPacket.getLoraId())) {
						deviceStatus
								.setConfigurationStatus(ConfigurationStatus.NoLora);
						deviceStatus.setMessage(deviceStatus.getMessage()
								+ ConfigurationStatus.NoLora.getValue());
						return deviceStatus;
					}
					break;
				default:
					return deviceStatus;
				}
			} else {
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.MustBeMasterSetNetwork);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.MustBeMasterSetNetwork.getValue());
				return deviceStatus;
			}
		}
		deviceStatus.setConfigurationStatus(ConfigurationStatus.Next);
		return deviceStatus;
	}

	/**
	 * Reconnects to the currently selected sensor.
	 */
	private void connectDeviceAfterDisconnect() {
		// Does nothing while the service is not bound; the connect result is only printed.
		if (bluetoothLeService != null) {
			final boolean result = bluetoothLeService.connect(selectedUid);
			if (result) {
				System.out.println("### connect BLE " + selectedUid);
			} else {
				System.out.println("### not connect connect BLE " + selectedUid);
			}

		}
	}
	
	/**
	 * Must run after setContentView, since each lookup reads the inflated layout, and the handlers
	 * set up in onCreate use these fields.
	 */
	private void findsViewById() {
		btnScan = findViewById(R.id.scan);
		btnTest = findViewById(R.id.test);
		applyTemplate = findViewById(R.id.template_btn);
		logout = findViewById(R.id.logout_btn);
		loginTitle = findViewById(R.id.login_title);
		numbersOfSensors = findViewById(R.id.number_od_sensors);
		deviceListView = findViewById(R.id.item_list);

		findDevice = findViewById(R.id.edit_find);
		findMicrosensors = findViewById(R.id.ms_checkbox);
		findQuatrosensors = findViewById(R.id.qs_checkbox);
		findSinglesensors = findViewById(R.id.ss_checkbox);
	}

	/**
	 * Closes the current device and moves to the next. The order matters: the status is stored at
	 * the old index before deviceCounter grows, reboot is sent before the link is dropped, and the
	 * service is unbound before it is bound again for the next address. When the counter passes
	 * the last device, the progress bar stops and a toast ends the run.
	 */
	private void finishDeviceForTemplate(DeviceStatus deviceStatus) {
		System.out.println("### finish device for template");
		// Lets runnableWaiting build a fresh chat maker for the next device.
		firstServiceDiscovered = true;
		// A failed or skipped step of this device says nothing of the next one's steps.
		unresolvedOrder = false;
		updateDeviceStatus(deviceStatus);
		deviceCounter++;
		// There is no chat maker to reboot with when the first device drops before its chat.
		if (btChatMaker != null) {
			btChatMaker.reboot();
		}
		disconnectDevice();
		stopServiceForTemplate();

		// Example: with three devices, deviceCounter is 3 after the third finishes, which is not
		// below size 3, so the run ends.
		if (deviceCounter < bleDevicesStatus.size()) {
			// The service connects to selectedBleAdress and selectedUid, so both must change
			// before startServiceForTemplate.
			selectedBleAdress = selectedBleDevices.get(deviceCounter)
					.getAddress();
			selectedUid = selectedBleDevices.get(deviceCounter).getName();
			oldDeviceCounter = deviceCounter;
			startServiceForTemplate();
		} else {
			displayToast(R.string.finish_temp_upload);
			if (progressBar != null) {
				progressBar.setIndeterminate(false);
				progressBar.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Splits an int big-endian, high byte first. Example: 0x01020304 gives {1, 2, 3, 4}; -1 gives
	 * four bytes of 0xFF, each read as -1 in Java.
	 */
	public static byte[] intToByteArray(int a) {
		byte[] ret = new byte[4];
		ret[3] = (byte) (a & 0xFF);
		ret[2] = (byte) ((a >> 8) & 0xFF);
		ret[1] = (byte) ((a >> 16) & 0xFF);
		ret[0] = (byte) ((a >> 24) & 0xFF);
		return ret;
	}

	/**
	 * Looks through each service's characteristics for the FIFO UUID and hands the first match to
	 * runnableWaiting; the return ends the search so one delayed start is posted per discovery.
	 * When nothing matches, nothing is posted.
	 */
	private void onServiseDiscovered() {
		List<BluetoothGattService> gattServices = bluetoothLeService
				.getSupportedGattServices();
		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService
					.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if (gattCharacteristic.getUuid().toString()
						.equals(GattAttributes.UUID_CHARACTERISTIC_FIFO)) {
					runnableWaiting(gattCharacteristic);
					return;
				}
			}
		}
	}

	/**
	 * Builds the detail screen's intent for this device: its RSSI by name and the manufacturer
	 * packet parsed from its scan record. The scan is stopped before leaving so the callback no
	 * longer adds to the list.
	 */
	private void openSensorDetail(View v, int index, BluetoothDevice device) {
		// set background
		final int rssi = deviceListAdapter.getRssi(device.getName());
		// The record is found by the device's index in the full device list, not by the tapped
		// position, which can differ while a filter is active.
		final ManufacturePacketParser parser = new ManufacturePacketParser(
				deviceListAdapter.getRecord(deviceListAdapter.getmLeDevices().indexOf(device)));
		final ManufacturePacket manufacturePacket = parser
				.parseManufactureData();
		v.setSelected(true);
		Context context = v.getContext();
		Intent intent = new Intent(context, SensorDetailActivity.class);
		intent.putExtra(Const.ARG_SENSOR_UID, device.getName());
		intent.putExtra(Const.ARG_BLE_ADDRESS, device.getAddress());
		intent.putExtra(Const.ARG_BLE_SCAN_DEVICES, scanedDevices);
		intent.putExtra(Const.ARG_SENSOR_RSSI, rssi);
		intent.putExtra(Const.ARGS_SENSOR_DATA, manufacturePacket);

		if (mScanning) {
			mScanning = false;
			scanLeDevice(false);
		}
		context.startActivity(intent);
	}

	/**
	 * Waits Const.INITIAL_PERIOD, then builds the BTChatMaker for selectedUid on the FIFO
	 * characteristic and sends the initial request. The flag is checked inside the runnable, so
	 * when two discoveries post two runnables, the second finds it false and does nothing.
	 */
	private void runnableWaiting(final BluetoothGattCharacteristic mCharacteristic) {
		Runnable setInitialData = new Runnable() {
			@Override
			public void run() {
				if (firstServiceDiscovered) {
					btChatMaker = new BTChatMaker(selectedUid, mCharacteristic,
							bluetoothLeService);
					btChatMaker.sendInitialRequest();
					firstServiceDiscovered = false;
				}
			}
		};
		handlerReconnect.postDelayed(setInitialData, Const.INITIAL_PERIOD);
	}

	/**
	 * Downloads the template list in the background when the network is up and shows it in the
	 * templates dialog; a null result shows a problem toast. Exceptions while starting the task
	 * are only logged.
	 */
	private void sendSensorConfiguration() {
		try {
			if (isNetworkAvailable(this)) {
				getTemplatesTask = new GetTemplatesTask(
						new GetTemplatesListener() {

							@Override
							public void getTemplates(
									TemplatesPojo templatesPojo) {
								if (templatesPojo != null) {
									templateDialog
											.showAlertDialogWithTemplates(templatesPojo
													.getTemplatePojos());
								} else {
									displayToast(R.string.templates_problem);
								}
							}
						}).execute();
			} else {
				displayToast(R.string.no_connections);
			}
		} catch (Exception exc) {
			Log.d(TAG, "### send sensor configuration problem " + exc);
		}

	}

	/**
	 * Also installs the tap handler, so the list opens details on click whatever adapter is set.
	 */
	private void setListAdapter(BaseAdapter mBtScanAdapter) {
		deviceListView.setAdapter(mBtScanAdapter);
		deviceListView.setOnItemClickListener(scanResultOnItemClickListener);
	}

	/**
	 * Binds the BLE service and registers the GATT receiver; stopServiceForTemplate undoes both,
	 * so the calls must stay paired, or unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private void startServiceForTemplate() {
		gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	/**
	 * Throws IllegalArgumentException when called without a matching start; the cancel button in
	 * the template dialog catches it.
	 */
	private void stopServiceForTemplate() {
		unregisterReceiver(mGattUpdateReceiver);
		unbindService(mServiceConnection);
	}

	/**
	 * Stores the status at deviceCounter and redraws that row; it must run before deviceCounter
	 * moves, or it would write over the next device's row.
	 */
	private void updateDeviceStatus(DeviceStatus deviceStatus) {
		bleDevicesStatus.set(deviceCounter, deviceStatus);
		itemsAdapter.refreshDevice(deviceCounter, deviceStatus);
		System.out.println("### message " + deviceStatus.getMessage());
	}

	/**
	 * Below API 23 this returns false, so onCreate asks for the permission on those versions too.
	 */
	public boolean checkPermissionForReadExtertalStorage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final int result = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			return result == PackageManager.PERMISSION_GRANTED;
		}

		return false;
	}

	/**
	 * Same rule as the read check: false below API 23.
	 */
	public boolean checkPermissionForWriteExtertalStorage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final int result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			return result == PackageManager.PERMISSION_GRANTED;
		}

		return false;
	}

	/**
	 * Clears isRuningReconnect, then after Const.RECONNECT_PERIOD sends the initial request again
	 * and sets the flag back. While the flag is false, checkReconnectIfRunnable posts nothing, so
	 * only one re-send waits at a time.
	 */
	protected void checkReconnect() {
		isRuningReconnect = false;
		Runnable setInitialData = new Runnable() {
			@Override
			public void run() {
				btChatMaker.sendInitialRequest();
				isRuningReconnect = true;
			}
		};
		handlerReconnect.postDelayed(setInitialData, Const.RECONNECT_PERIOD);
	}

	/** Re-sends the initial request after a delay when reconnect is enabled. */
	public void checkReconnectIfRunnable() {
		if (isRuningReconnect) {
			checkReconnect();
		}
	}

	/**
	 * Starts a template run over selectedBleDevices: resets the counters, makes a Default status
	 * with an empty message for each device, builds the progress dialog around them and binds the
	 * service for the first device. The BLE callbacks drive the rest of the run; the dialog's
	 * button ends it by disconnecting and unbinding.
	 */
	public void connectToSelectedDevices(String templateName) {
		deviceCounter = 0;
		oldDeviceCounter = 0;
		cmdCounter = 0;
		DeviceStatus deviceStatus;
		bleDevicesStatus.clear();
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.applying_template);

		// Statuses are built in the order of selectedBleDevices, so one index serves both lists.
		for (int i = 0; i < selectedBleDevices.size(); i++) {
			deviceStatus = new DeviceStatus(selectedBleDevices.get(i).getName(),
					ConfigurationStatus.Default, "");
			bleDevicesStatus.add(deviceStatus);
		}

		TextView tempTitleBar = dialog
				.findViewById(R.id.applying_title_bar);
		tempTitleBar.setText(getString(R.string.title_apply_template) + " "
				+ templateName);
		ListView lv = dialog.findViewById(R.id.sensor_list);
		progressBar = dialog
				.findViewById(R.id.applying_progress_bar);
		itemsAdapter = new DeviceTemplateAdapter(this,
				R.layout.device_template_item, bleDevicesStatus);
		lv.setAdapter(itemsAdapter);

		// Without a saved template or a chosen device, the dialog opens but no connection starts.
		if (templatePojoSave != null) {
			if (selectedBleDevices.size() > 0) {
				selectedBleAdress = selectedBleDevices.get(deviceCounter)
						.getAddress();
				selectedUid = selectedBleDevices.get(deviceCounter).getName();
				startServiceForTemplate();
			}

		}

		Button dialogButton = dialog
				.findViewById(R.id.dialog_ok);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				disconnectDevice();
				try {
					// After a finished run the receiver is already unregistered, so
					// stopServiceForTemplate throws; the catch below takes it and the cancel toast
					// is not shown.
					if (mGattUpdateReceiver != null) {
						stopServiceForTemplate();
						displayToast(R.string.templates_canceled);
					}
				} catch (IllegalArgumentException iExc) {
					// Handle if receiver is not reg or not listening
					iExc.printStackTrace();
				}

				dialog.dismiss();
			}
		});

		dialog.show();

	}

	@Override
	public void disableReconnect(boolean reconnect) {

	}

	@Override
	public void disconnectReconnect(List<Byte> list) {
		// Marks the current device Disconnect, appends the text and moves on to the next device;
		// the byte list is not read.
		DeviceStatus deviceStatus = bleDevicesStatus.get(deviceCounter);
		deviceStatus.setConfigurationStatus(ConfigurationStatus.Disconnect);
		deviceStatus.setMessage(deviceStatus.getMessage()
				+ ConfigurationStatus.Disconnect.getValue());
		finishDeviceForTemplate(deviceStatus);
	}

	@Override
	public void errorCommandResponse(List<Byte> list) {

	}

	public boolean isEnableFilter() {
		// Example: all boxes off and findId empty give false; any box on or any search text gives
		// true.
		return msIsChecked || qsIsChecked || ssIsChecked || findId.length() > 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Const.RQS_ENABLE_BLUETOOTH) {
			// Refusing to turn Bluetooth on closes the screen, since scanning needs it.
			if (resultCode == Activity.RESULT_CANCELED) {
				finish();
				return;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both storage requests use request code 1; onRequestPermissionsResult hands each result
		// to checkPermittion.
		if (!checkPermissionForReadExtertalStorage()) {
			try {
				android.support.v4.app.ActivityCompat
						.requestPermissions(this,
								new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
								1);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}

		if (!checkPermissionForWriteExtertalStorage()) {
			try {
				android.support.v4.app.ActivityCompat
						.requestPermissions(this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								1);
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		// Views exist only once the layout is set, so findsViewById must follow.
		setContentView(R.layout.activity_sensors_list);
        findsViewById();
		getDisplayHeightAndWidth();
		templateDialog = new TemplatesDialog(this);
		templateApplyDialog = new TemplateApplyDialog(this);

		// Use this check to determine whether BLE is supported on the device.
		// Then you can
		// selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			// finish does not return from onCreate, so the rest of this method still runs before
			// the screen closes.
			finish();
		}
		settings = new Settings(getApplicationContext());

		// With no stored user, the title keeps the text from the layout.
		if (settings.getUser() != null) {
			loginTitle.setText(settings.getUser().getFirstName() + " "
					+ settings.getUser().getLastName());
		}

		deviceListAdapter = new DeviceListAdapter(this);
		setListAdapter(deviceListAdapter);

		btnTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showActivity(TestActivity.class);
			}
		});

		btnScan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The list is cleared before each scan, so devices no longer in range drop out.
				deviceListAdapter.clearData();
				scanLeDevice(true);
			}
		});

		applyTemplate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				displayToast(R.string.loading_templates);
				SensorDetailFragment fr = (SensorDetailFragment) getSupportFragmentManager()
						.findFragmentByTag(SensorDetailFragment.class.toString());
				// A visible detail fragment's device is disconnected before the templates load.
				if (fr != null && fr.isVisible()) {
					fr.disconnectDevice();
				}
				sendSensorConfiguration();
			}
		});

		findDevice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// if there is some text, then we can use this text to find the
				// right device
				if (s.length() != 0) {
					// findId holds the text as typed; the matching below uses contains, so it is
					// case-sensitive.
					findId = s.toString();
				} else {
					findId = "";
				}

				// remove all devices that don't contain this {findId} text or
				// have empty name
				// only after that sort array of BT-devices and show it
				ArrayList<BluetoothDevice> forFindDevicesList = new ArrayList<BluetoothDevice>();
				final ArrayList<BluetoothDevice> tempAllDevicesList = deviceListAdapter
						.getmLeDevices();
				// With search text, a device is kept when its name contains the text and, if a
				// type box is on, that type's tag as well; with no box on, the text alone decides.
				// Since && binds tighter than ||, each clause pairs one box with the text.
				// Example: text 12 with the QS box on keeps a name containing QS and 12 but drops
				// one containing MS and 12.
				if (findId.length() > 0) {
					for (int i = 0; i < tempAllDevicesList.size(); i++) {
						if (tempAllDevicesList.get(i) != null
								&& tempAllDevicesList.get(i).getName() != null) {
							boolean isContain = tempAllDevicesList.get(i)
									.getName().contains(findId);
							if (msIsChecked
									&& isContain
									&& tempAllDevicesList.get(i).getName()
											.contains("MS")
									|| qsIsChecked
									&& isContain
									&& tempAllDevicesList.get(i).getName()
											.contains("QS")
									|| ssIsChecked
									&& isContain
									&& tempAllDevicesList.get(i).getName()
											.contains("SS")
									|| (isContain && (!msIsChecked && !qsIsChecked && !ssIsChecked))) {
								forFindDevicesList.add(tempAllDevicesList
										.get(i));
							}
						}
					}
					// Names are never null here, since devices with null names were skipped, so
					// the case-blind comparison cannot fail.
					Collections.sort(forFindDevicesList,
							new Comparator<BluetoothDevice>() {
								@Override
								public int compare(BluetoothDevice lhs,
										BluetoothDevice rhs) {
									return lhs.getName().compareToIgnoreCase(
											rhs.getName());
								}
							});
				} else {
					// Without search text, only the type boxes filter; with every box off, no
					// device passes and the list given to the adapter is empty.
					deviceListAdapter.clearFilteredDevices();
					for (int i = 0; i < tempAllDevicesList.size(); i++) {
						if (tempAllDevicesList.get(i) != null
								&& tempAllDevicesList.get(i).getName() != null
								&& (msIsChecked
										&& tempAllDevicesList.get(i).getName()
												.contains("MS")
										|| qsIsChecked
										&& tempAllDevicesList.get(i).getName()
												.contains("QS") || ssIsChecked
										&& tempAllDevicesList.get(i).getName()
												.contains("SS"))) {
							forFindDevicesList.add(tempAllDevicesList.get(i));
						}
					}
					Collections.sort(forFindDevicesList,
							new Comparator<BluetoothDevice>() {
								@Override
								public int compare(BluetoothDevice lhs,
										BluetoothDevice rhs) {
									return lhs.getName().compareToIgnoreCase(
											rhs.getName());
								}
							});
				}
				deviceListAdapter.setFilteredDevices(forFindDevicesList);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		findMicrosensors.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The type boxes act as a radio group: checking one clears the other two flags and
				// boxes, then filters by the MS tag and any search text. contains of an empty
				// string is true, so with no text every name containing MS is kept.
				if (((CheckBox) view).isChecked()) {
					msIsChecked = true;
					qsIsChecked = false;
					ssIsChecked = false;
					findQuatrosensors.setChecked(false);
					findSinglesensors.setChecked(false);
					deviceListAdapter.clearFilteredDevices();
					ArrayList<BluetoothDevice> forFindDevicesList = new ArrayList<BluetoothDevice>();
					final ArrayList<BluetoothDevice> tempAllDevicesList = deviceListAdapter
							.getmLeDevices();
					for (int i = 0; i < tempAllDevicesList.size(); i++) {
						if (tempAllDevicesList.get(i) != null
								&& tempAllDevicesList.get(i).getName() != null) {
							boolean isContain = tempAllDevicesList.get(i)
									.getName().contains(findId);
							if (tempAllDevicesList.get(i).getName()
									.contains("MS")
									&& isContain) {
								forFindDevicesList.add(tempAllDevicesList
										.get(i));
							}
						}
					}
					Collections.sort(forFindDevicesList,
							new Comparator<BluetoothDevice>() {
								@Override
								public int compare(BluetoothDevice lhs,
										BluetoothDevice rhs) {
									return lhs.getName().compareToIgnoreCase(
											rhs.getName());
								}
							});
					deviceListAdapter.setFilteredDevices(forFindDevicesList);
				} else {
					// Unchecking leaves no box on, so only the search text filters; with no text
					// the filter is just cleared.
					msIsChecked = false;
					deviceListAdapter.clearFilteredDevices();
					if (findId.length() > 0) {
						ArrayList<BluetoothDevice> forFindDevicesList = new ArrayList<BluetoothDevice>();
						final ArrayList<BluetoothDevice> tempAllDevicesList = deviceListAdapter
								.getmLeDevices();
						for (int i = 0; i < tempAllDevicesList.size(); i++) {
							if (tempAllDevicesList.get(i) != null
									&& tempAllDevicesList.get(i).getName() != null
									&& tempAllDevicesList.get(i).getName()
											.contains(findId)) {
								forFindDevicesList.add(tempAllDevicesList
										.get(i));
							}
						}
						Collections.sort(forFindDevicesList,
								new Comparator<BluetoothDevice>() {
									@Override
									public int compare(BluetoothDevice lhs,
											BluetoothDevice rhs) {
										return lhs.getName()
												.compareToIgnoreCase(
														rhs.getName());
									}
								});
						deviceListAdapter.setFilteredDevices(forFindDevicesList);
					}
				}
			}
		});

		findQuatrosensors.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same as the MS box, with the QS tag.
				if (((CheckBox) view).isChecked()) {
					msIsChecked = false;
					qsIsChecked = true;
					ssIsChecked = false;
					findMicrosensors.setChecked(false);
					findSinglesensors.setChecked(false);
					deviceListAdapter.clearFilteredDevices();
					ArrayList<BluetoothDevice> forFindDevicesList = new ArrayList<BluetoothDevice>();
					final ArrayList<BluetoothDevice> tempAllDevicesList = deviceListAdapter
							.getmLeDevices();
					for (int i = 0; i < tempAllDevicesList.size(); i++) {
						if (tempAllDevicesList.get(i) != null
								&& tempAllDevicesList.get(i).getName() != null) {
							boolean isContain = tempAllDevicesList.get(i)
									.getName().contains(findId);
							if (tempAllDevicesList.get(i).getName()
									.contains("QS")
									&& isContain) {
								forFindDevicesList.add(tempAllDevicesList
										.get(i));
							}
						}
					}
					Collections.sort(forFindDevicesList,
							new Comparator<BluetoothDevice>() {
								@Override
								public int compare(BluetoothDevice lhs,
										BluetoothDevice rhs) {
									return lhs.getName().compareToIgnoreCase(
											rhs.getName());
								}
							});
					deviceListAdapter.setFilteredDevices(forFindDevicesList);
				} else {
					qsIsChecked = false;
					deviceListAdapter.clearFilteredDevices();
					if (findId.length() > 0) {
						ArrayList<BluetoothDevice> forFindDevicesList = new ArrayList<BluetoothDevice>();
						final ArrayList<BluetoothDevice> tempAllDevicesList = deviceListAdapter
								.getmLeDevices();
						for (int i = 0; i < tempAllDevicesList.size(); i++) {
							if (tempAllDevicesList.get(i) != null
									&& tempAllDevicesList.get(i).getName() != null
									&& tempAllDevicesList.get(i).getName()
											.contains(findId)) {
								forFindDevicesList.add(tempAllDevicesList
										.get(i));
							}
						}
						Collections.sort(forFindDevicesList,
								new Comparator<BluetoothDevice>() {
									@Override
									public int compare(BluetoothDevice lhs,
											BluetoothDevice rhs) {
										return lhs.getName()
												.compareToIgnoreCase(
														rhs.getName());
									}
								});
						deviceListAdapter.setFilteredDevices(forFindDevicesList);
					}
				}
			}
		});

		findSinglesensors.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same as the MS box, with the SS tag.
				if (((CheckBox) view).isChecked()) {
					msIsChecked = false;
					qsIsChecked = false;
					ssIsChecked = true;
					findMicrosensors.setChecked(false);
					findQuatrosensors.setChecked(false);
					deviceListAdapter.clearFilteredDevices();
					ArrayList<BluetoothDevice> forFindDevicesList = new ArrayList<BluetoothDevice>();
					final ArrayList<BluetoothDevice> tempAllDevicesList = deviceListAdapter
							.getmLeDevices();
					for (int i = 0; i < tempAllDevicesList.size(); i++) {
						if (tempAllDevicesList.get(i) != null
								&& tempAllDevicesList.get(i).getName() != null) {
							boolean isContain = tempAllDevicesList.get(i)
									.getName().contains(findId);
							if (tempAllDevicesList.get(i).getName()
									.contains("SS")
									&& isContain) {
								forFindDevicesList.add(tempAllDevicesList
										.get(i));
							}
						}
					}
					Collections.sort(forFindDevicesList,
							new Comparator<BluetoothDevice>() {
								@Override
								public int compare(BluetoothDevice lhs,
										BluetoothDevice rhs) {
									return lhs.getName().compareToIgnoreCase(
											rhs.getName());
								}
							});
					deviceListAdapter.setFilteredDevices(forFindDevicesList);
				} else {
					ssIsChecked = false;
					deviceListAdapter.clearFilteredDevices();
					if (findId.length() > 0) {
						ArrayList<BluetoothDevice> forFindDevicesList = new ArrayList<BluetoothDevice>();
						final ArrayList<BluetoothDevice> tempAllDevicesList = deviceListAdapter
								.getmLeDevices();
						for (int i = 0; i < tempAllDevicesList.size(); i++) {
							if (tempAllDevicesList.get(i) != null
									&& tempAllDevicesList.get(i).getName() != null
									&& tempAllDevicesList.get(i).getName()
											.contains(findId)) {
								forFindDevicesList.add(tempAllDevicesList
										.get(i));
							}
						}
						Collections.sort(forFindDevicesList,
								new Comparator<BluetoothDevice>() {
									@Override
									public int compare(BluetoothDevice lhs,
											BluetoothDevice rhs) {
										return lhs.getName()
												.compareToIgnoreCase(
														rhs.getName());
									}
								});
						deviceListAdapter.setFilteredDevices(forFindDevicesList);
					}
				}
			}
		});

		logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation first; on yes, the stored login is cleared before the
				// login screen opens.
				android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(
						MainActivity.this);
				alertDialogBuilder.setTitle(R.string.really_logout);
				alertDialogBuilder.setNegativeButton(R.string.no, null);
				alertDialogBuilder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								displayToast(R.string.logout_user);
								settings.logoutUser();
								showActivity(LoginActivity.class);
							}
						});

				alertDialogBuilder.create().show();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the scan and cancels the template download when the screen leaves the foreground;
		// a template run under way is not stopped here.
		scanLeDevice(false);
		cancelTasks();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		checkPermittion.permittionRequest(requestCode, permissions,
				grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the chat start for the next device connection.
		firstServiceDiscovered = true;
		// A stored UID is applied once: it is cleared even when adding it throws, so a bad value
		// cannot fail again on each resume.
		if (!settings.getRebootUid().equals("")) {
			try {
				System.out.println("### settings contain something");
				deviceListAdapter.addRebootingDevice(settings.getRebootUid());
				settings.setRebootUid("");
			} catch (Exception exc) {
				Log.d(TAG, "### Reboot setting is not empty " + exc);
				settings.setRebootUid("");
			}

		}

		// The GPS-fix UID follows the same apply-once rule as the reboot UID.
		if (!settings.getGpsfixUid().equals("")) {
			try {
				deviceListAdapter.addGpsfixDevice(settings.getGpsfixUid());
				settings.setGpsfixUid("");
			} catch (Exception exc) {
				Log.d(TAG, "### GPSFix setting is not empty " + exc);
				settings.setGpsfixUid("");
			}
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through BluetoothManager.
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Ensures Bluetooth is enabled on the device. If Bluetooth is not
		// currently enabled,
		// fire an intent to display a dialog asking the user to grant
		// permission to enable it.
		if (!mBluetoothAdapter.isEnabled()) {
			// The answer comes back in onActivityResult, which closes the screen if the user
			// refuses.
			final Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, Const.RQS_ENABLE_BLUETOOTH);
		}

		checkPermittion = new CheckPermittion(this);
		checkPermittion.checkPermittion();
	}

	/*
	 * Process response from devices which come through BLE from connected
	 * device.
	 */
	@Override
	public void processCommandResponse(byte[] data) {
		// Advances the run by one step per reply: PIN, diagnostic check, then tilt, temperature,
		// measurement times, gateway number, NB-IoT APN, GPRS APN and network, each reply queuing
		// the next command through waitaMoment. A network reply, AT01, a PIN error, a failed
		// template check or the fifth command error ends the device through
		// finishDeviceForTemplate.
		DeviceStatus deviceStatus;
		// The handlers below are separate ifs, not else-ifs: a handler that skips a step reassigns
		// chatResponse, so a later if runs the next step in this same call. Example: SetMTimes
		// with no gateway in the template, on a device for which isMSensor is true, sets
		// SetApnOperatorNBIOT and that block runs at once.
		ChatResponse chatResponse = btChatMaker
				.parseBTResponse(data);

		System.out.println("### response array result "
				+ Arrays.toString(data));

		System.out.println("### response from device:"
				+ btChatMaker.byteArrayToString(data));
		// A PIN prompt is answered with the PIN, and an accepted PIN leads to the diagnostic read.
		if (chatResponse == ChatResponse.EnterPin) {
			btChatMaker.sendPinRequest();
		}
		if (chatResponse == ChatResponse.PinOk) {
			btChatMaker.getDiagnostic();
		}
		// Nothing is written until the template passes the diagnostic check; Next starts the chain
		// with the tilt threshold.
		if (chatResponse == ChatResponse.GetDiagnostic) {
			diagnosticPacket = btChatMaker.parseDiagnostic();
			deviceStatus = checkIfThemeIsCorrect(selectedBleDevices.get(
					deviceCounter).getName());
			if ((deviceStatus.getConfigurationStatus() == ConfigurationStatus.Next)) {
				waitaMoment(AutomaticCommand.Tilt, String
						.valueOf(templatePojoSave.getConfiguration()
								.getTilt_treshlod()));
				checkReconnectIfRunnable();
				updateDeviceStatus(deviceStatus);
			} else {
				deviceStatus
						.setMessage(deviceStatus.getMessage()
								+ ConfigurationStatus.TiltIsNotSet.getValue());
				deviceStatus
						.setMessage(deviceStatus.getMessage()
								+ ConfigurationStatus.TempIsNotSet.getValue());
				deviceStatus
						.setMessage(deviceStatus.getMessage()
								+ ConfigurationStatus.TimeMeasureIsNotSet
										.getValue());
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.GWNumberIsNotSet.getValue());
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.NetworkIsNotSet.getValue());
				deviceStatus
						.setMessage(deviceStatus.getMessage()
								+ ConfigurationStatus.NbiotApnOperatorIsNotSet
										.getValue());
				deviceStatus
						.setMessage(deviceStatus.getMessage()
								+ ConfigurationStatus.GprsApnOperatorIsNotSet
										.getValue());
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.NetworkIsNotSet.getValue());
				finishDeviceForTemplate(deviceStatus);
			}
		}
		// From here each success stores its status and queues the next setting; the matching error
		// handler sets unresolvedOrder and queues the same next setting, so one failed step does
		// not stop the chain.
		if (chatResponse == ChatResponse.SetTilt) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			deviceStatus.setConfigurationStatus(ConfigurationStatus.SetTilt);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.SetTilt.getValue());
			updateDeviceStatus(deviceStatus);
			waitaMoment(AutomaticCommand.Temp, String
					.valueOf(templatePojoSave.getConfiguration()
							.getTemperature_treshlod()));
		}
		if (chatResponse == ChatResponse.SetTiltError) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			unresolvedOrder = true;
			deviceStatus
					.setConfigurationStatus(ConfigurationStatus.TiltIsNotSet);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.TiltIsNotSet.getValue());
			waitaMoment(AutomaticCommand.Temp, String
					.valueOf(templatePojoSave.getConfiguration()
							.getTemperature_treshlod()));
			updateDeviceStatus(deviceStatus);
		}
		if (chatResponse == ChatResponse.SetATemp) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			// Temperature success clears any unresolvedOrder left by a tilt error.
			unresolvedOrder = false;
			deviceStatus.setConfigurationStatus(ConfigurationStatus.SetTemp);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.SetTemp.getValue());
			updateDeviceStatus(deviceStatus);
			waitaMoment(AutomaticCommand.MeasureTime, templatePojoSave
					.getConfiguration().getMeasurement_times());
		}
		if (chatResponse == ChatResponse.SetATempError) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			unresolvedOrder = true;
			deviceStatus
					.setConfigurationStatus(ConfigurationStatus.TempIsNotSet);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.TempIsNotSet.getValue());
			waitaMoment(AutomaticCommand.MeasureTime, templatePojoSave
					.getConfiguration().getMeasurement_times());
			updateDeviceStatus(deviceStatus);
		}
		if (chatResponse == ChatResponse.SetMTimes) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			unresolvedOrder = false;
			deviceStatus
					.setConfigurationStatus(ConfigurationStatus.SetMeasureTime);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.SetMeasureTime.getValue());
			// A gateway number from the template is sent as it is; when it is empty, devices for
			// which isMSensor is false get "..." and the others skip the gateway step.
			if (!templatePojoSave.getConfiguration().getGateway().equals("")) {
				waitaMoment(AutomaticCommand.Gateway, templatePojoSave
						.getConfiguration().getGateway());
			} else {
				if (!isMSensor(selectedBleDevices.get(deviceCounter).getName())) {
					waitaMoment(AutomaticCommand.Gateway, "...");
				} else {
					unresolvedOrder = true;
					deviceStatus
							.setConfigurationStatus(ConfigurationStatus.GWNumberIsNotSet);
					deviceStatus.setMessage(deviceStatus.getMessage()
							+ ConfigurationStatus.GWNumberIsNotSet.getValue());
					// Reassigning chatResponse lets the NB-IoT APN block run in this same call.
					chatResponse = ChatResponse.SetApnOperatorNBIOT;
				}
			}
			updateDeviceStatus(deviceStatus);
		}
		if (chatResponse == ChatResponse.SetMTimesError) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			unresolvedOrder = true;
			deviceStatus
					.setConfigurationStatus(ConfigurationStatus.TimeMeasureIsNotSet);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.TimeMeasureIsNotSet.getValue());
			updateDeviceStatus(deviceStatus);
			if (!templatePojoSave.getConfiguration().getGateway().equals("")) {
				waitaMoment(AutomaticCommand.Gateway, templatePojoSave
						.getConfiguration().getGateway());
			} else {
				if (!isMSensor(selectedBleDevices.get(deviceCounter).getName())) {
					waitaMoment(AutomaticCommand.Gateway, "...");
				} else {
					unresolvedOrder = true;
					deviceStatus
							.setConfigurationStatus(ConfigurationStatus.GWNumberIsNotSet);
					deviceStatus.setMessage(deviceStatus.getMessage()
							+ ConfigurationStatus.GWNumberIsNotSet.getValue());
					chatResponse = ChatResponse.SetApnOperatorNBIOT;
				}
			}
			updateDeviceStatus(deviceStatus);
		}
		if (chatResponse == ChatResponse.SetGTelephone) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			// After a failed or skipped step the status stays on that failure; only an unbroken
			// chain records SetGWNumber.
			if (!unresolvedOrder) {
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.SetGWNumber);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.SetGWNumber.getValue());
			}
			unresolvedOrder = false;

			/** Set operator and APN for NB-IOT sensors */
			if (diagnosticPacket.isNbiotSensor()) {
				waitaMoment(
						AutomaticCommand.NbiotApnOperator,
						"\\" + templatePojoSave.getConfiguration().getNbiotOperator() + "\\,\\"
								+ templatePojoSave.getConfiguration().getNbiotApn() + "\\"
						);
			} else {
				// Other sensors mark the APN not set and drop into the NB-IoT block, which then
				// skips GPRS for them as well.
				unresolvedOrder = true;
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.NbiotApnOperatorIsNotSet);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.NbiotApnOperatorIsNotSet
								.getValue());
				chatResponse = ChatResponse.SetApnOperatorNBIOT;
			}

			updateDeviceStatus(deviceStatus);
		}
		if (chatResponse == ChatResponse.SetGTelephoneError) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			unresolvedOrder = true;
			deviceStatus
					.setConfigurationStatus(ConfigurationStatus.GWNumberIsNotSet);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.GWNumberIsNotSet.getValue());
			if (diagnosticPacket.isNbiotSensor()) {
				waitaMoment(
						AutomaticCommand.NbiotApnOperator,
						"\\" + templatePojoSave.getConfiguration().getNbiotOperator() + "\\,\\"
								+ templatePojoSave.getConfiguration().getNbiotApn() + "\\"
						);
			} else {
				unresolvedOrder = true;
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.NbiotApnOperatorIsNotSet);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.NbiotApnOperatorIsNotSet
								.getValue());
				chatResponse = ChatResponse.SetApnOperatorNBIOT;
			}
			updateDeviceStatus(deviceStatus);
		}

		/** APN and operator configuration for NBIOT sensors */
		if (chatResponse == ChatResponse.SetApnOperatorNBIOT) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			if (!unresolvedOrder) {
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.SetNbiotApnOperator);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.SetNbiotApnOperator.getValue());
			}
			unresolvedOrder = false;
			// The GPRS value has an empty operator field: APN ap gives \\,\ap\.
			if (diagnosticPacket.isNbiotSensor()) {
				waitaMoment(
						AutomaticCommand.GprsApnOperator,
						"\\\\,\\"
								+ templatePojoSave.getConfiguration().getGprsApn()
								+ "\\"
						);
				
			} else {
				unresolvedOrder = true;
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.GprsApnOperatorIsNotSet);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.GprsApnOperatorIsNotSet
								.getValue());
				// Non-NB-IoT sensors skip GPRS and drop into the GPRS block, which sends the
				// network or, when isMSensor is true, jumps to SetNetwork.
				chatResponse = ChatResponse.SetApnOperatorGPRS;
			}

			updateDeviceStatus(deviceStatus);
		}
		if (chatResponse == ChatResponse.SetApnOperatorNBIOTErr) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			unresolvedOrder = true;
			deviceStatus
					.setConfigurationStatus(ConfigurationStatus.NbiotApnOperatorIsNotSet);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.NbiotApnOperatorIsNotSet.getValue());
			if (diagnosticPacket.isNbiotSensor()) {
				waitaMoment(
						AutomaticCommand.GprsApnOperator,
						"\\\\,\\"
								+ templatePojoSave.getConfiguration().getGprsApn()
								+ "\\"
						);
			} else {
				unresolvedOrder = true;
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.GprsApnOperatorIsNotSet);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.GprsApnOperatorIsNotSet
								.getValue());
				chatResponse = ChatResponse.SetApnOperatorGPRS;
			}
			updateDeviceStatus(deviceStatus);
		}
		if (chatResponse == ChatResponse.SetApnOperatorGPRS) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			if (!unresolvedOrder) {
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.SetGprsApnOperator);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.SetGprsApnOperator.getValue());
			}
			unresolvedOrder = false;
			// Network is sent only when isMSensor is false; otherwise the SetNetwork block below
			// ends the device in this same call.
			if (!isMSensor(selectedBleDevices.get(deviceCounter).getName())) {
				waitaMoment(
						AutomaticCommand.Network,
						String.valueOf(templatePojoSave.getConfiguration()
								.getNetwork())
						);
				
			} else {
				unresolvedOrder = true;
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.NetworkIsNotSet);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.NetworkIsNotSet.getValue());
				chatResponse = ChatResponse.SetNetwork;
			}
			updateDeviceStatus(deviceStatus);
		}
		if (chatResponse == ChatResponse.SetApnOperatorGPRSErr) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			unresolvedOrder = true;
			deviceStatus
					.setConfigurationStatus(ConfigurationStatus.GprsApnOperatorIsNotSet);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.GprsApnOperatorIsNotSet.getValue());
			waitaMoment(
					AutomaticCommand.Network,
					String.valueOf(templatePojoSave.getConfiguration()
							.getNetwork())
					);
			updateDeviceStatus(deviceStatus);
		}

		/** Network configuration */
		if (chatResponse == ChatResponse.SetNetworkError) {
			// Network is the last step, so after its failure is shown the status is set to OK and
			// the device finishes.
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			unresolvedOrder = true;
			deviceStatus
					.setConfigurationStatus(ConfigurationStatus.NetworkIsNotSet);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.NetworkIsNotSet.getValue());
			updateDeviceStatus(deviceStatus);
			deviceStatus.setConfigurationStatus(ConfigurationStatus.OK);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.OK.getValue());
			finishDeviceForTemplate(deviceStatus);
		}
		if (chatResponse == ChatResponse.SetNetwork) {
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			if (!unresolvedOrder) {
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.SetNetwork);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.SetNetwork.getValue());
			}

			// The row is refreshed first so the network result shows, then OK closes the device.
			updateDeviceStatus(deviceStatus);
			unresolvedOrder = false;
			deviceStatus.setConfigurationStatus(ConfigurationStatus.OK);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.OK.getValue());
			finishDeviceForTemplate(deviceStatus);

		}
		if (chatResponse == ChatResponse.CmdError) {
			// CmdError replies send nothing; only the fifth, with cmdCounter above 4, gives up on
			// the device and resets the count.
			cmdCounter++;
			if (cmdCounter > 4) {
				cmdCounter = 0;
				deviceStatus = bleDevicesStatus.get(deviceCounter);
				deviceStatus
						.setConfigurationStatus(ConfigurationStatus.CmdCounterProblem);
				deviceStatus.setMessage(deviceStatus.getMessage()
						+ ConfigurationStatus.CmdCounterProblem.getValue());
				finishDeviceForTemplate(deviceStatus);
			}
		}
		if (chatResponse == ChatResponse.AT01) {
			// An AT01 reply ends the current device at once.
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			deviceStatus.setConfigurationStatus(ConfigurationStatus.AT01);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.AT01.getValue());
			finishDeviceForTemplate(deviceStatus);
		}

		if (chatResponse == ChatResponse.PinError) {
			// A wrong PIN disconnects at once, then the device is finished like any other.
			disconnectDevice();
			deviceStatus = bleDevicesStatus.get(deviceCounter);
			deviceStatus.setConfigurationStatus(ConfigurationStatus.PinError);
			deviceStatus.setMessage(deviceStatus.getMessage()
					+ ConfigurationStatus.PinError.getValue());
			finishDeviceForTemplate(deviceStatus);
		}
	}

	public void rotateAnimation(boolean flag) {
		// false removes the animation; true spins the scan button in place.
		if (!flag) {
			btnScan.clearAnimation();
			return;
		}
		btnScan.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The pivot is the centre of the measured scan button. The rotation takes two seconds and
		// repeats until scanning stops.
		RotateAnimation rotate = new RotateAnimation(0, 360,
				btnScan.getMeasuredWidth() / 2,
				btnScan.getMeasuredHeight() / 2);
		rotate.setDuration(2000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setFillAfter(true);
		btnScan.setAnimation(rotate);
	}

	/**
	 * Starts or stops the LE scan with mLeScanCallback and keeps mScanning and the spinning button
	 * in step. Exceptions are only logged, and mScanning is set before the scan call, so it can be
	 * true even when starting the scan threw.
	 */
	public void scanLeDevice(final boolean enable) {
		try {
			if (enable) {
				mScanning = true;
				displayToast(R.string.looking_device);
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				rotateAnimation(true);
			} else {
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				rotateAnimation(false);

			}
		} catch (Exception exc) {
			Log.d(TAG, "### List was change");

		}

	}

	/**
	 * Item manager in listview. Here define what is need to do when user click
	 * any position and all parameters by defined data. This parameters send all
	 * to another activity. If Item is busy then a toast will be
	 * displayed...
	 */
	AdapterView.OnItemClickListener scanResultOnItemClickListener = new AdapterView.OnItemClickListener() {
		// Turns down names containing BUSY and devices marked rebooting or in GPS fix by a visible
		// entry in the adapter; GPS fix is checked first when both apply. Any other tap opens the
		// detail screen.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The name list covers every scanned device, not just the filtered view; a null name
			// adds "null;".
			scanedDevices = "";
			for (BluetoothDevice device : deviceListAdapter.getmLeDevices()) {
				scanedDevices += device.getName() + ";";
			}
			final BluetoothDevice device = (BluetoothDevice) parent
					.getItemAtPosition(position);
			boolean isRebooting = false;
			boolean isGpsFix = false;
			if (device != null && device.getName() != null
					&& device.getName().contains("BUSY")) {
				displayToast(R.string.busy_sensor);
			} else if (device != null) {
				for (RebootDevice rebDevice : deviceListAdapter
						.getRebootingDevices()) {
					if (rebDevice.getUid().equals(device.getName())
							&& rebDevice.isVisible()) {
						isRebooting = true;
					}
				}
				for (GpsFixDevice gpsFixDevice : deviceListAdapter
						.getGpsFixDevices()) {
					if (gpsFixDevice.getUid().equals(device.getName())
							&& gpsFixDevice.isVisible()) {
						isGpsFix = true;
					}
				}
				if (isGpsFix) {
					view.setSelected(false);
					displayToast(R.string.gps_fix_reboot);
				} else if (isRebooting) {
					view.setSelected(false);
					displayToast(R.string.reboot);
				} else {
					view.setSelected(true);
					openSensorDetail(view, position, device);
				}
			}
		}
	};

	/**
	 * One receiver for the activity's whole life; the template service start and stop register and
	 * unregister this same object for each device. It gets the value bluetoothLeService holds when
	 * this field is initialized.
	 */
	protected final BroadcastReceiver mGattUpdateReceiver = new GattUpdateLogic(
			this, bluetoothLeService);

	/**
	 * Inverse of intToByteArray: reads the first four bytes big-endian, masking each to 0..255 so
	 * the sign does not spread. Example: {1, 2, 3, 4} gives 0x01020304 and {-1, -1, -1, -1} gives
	 * -1; an array shorter than four throws.
	 */
	public static int byteArrayToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i] & 0x000000FF) << shift;
		}
		return value;
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// The scan callback may come on a Bluetooth thread, so the adapter is updated on the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String deviceName = device.getName();
					// Only names of exactly ten characters starting with M, Q or S are listed; a
					// nine-character name, or one starting with another letter, is dropped.
					if (deviceName != null && deviceName.length() == 10) {
						if (deviceName.charAt(0) == 'M'
								|| deviceName.charAt(0) == 'Q'
								|| deviceName.charAt(0) == 'S') {
							deviceListAdapter.addDevice(device, rssi,
									scanRecord);
						}
					}
				}
			});
		}
	};

	@Override
	public void serviceDiscovered() {
		onServiseDiscovered();
	}

	@Override
	public void updateUI(String data) {

	}

	@Override
	public void updateLog(String message) {

	}

	/**
	 * Sends one configuration command after Const.WAIT_A_MOMENT on handlerMoment instead of at
	 * once. Measurement times pass through editMeasureTime first; Role maps 1, 2 and 3 to master,
	 * slave and standalone, and other values send nothing. The runnable reads btChatMaker when it
	 * runs, so it uses the chat maker current at that moment.
	 */
	protected void waitaMoment(final AutomaticCommand command, final String value) {
		Runnable sendCommand = new Runnable() {
			@Override
			public void run() {
				if (command == AutomaticCommand.Tilt) {
					btChatMaker.setTilt(value);
				} else if (command == AutomaticCommand.Temp) {
					btChatMaker.setATemp(value);
				} else if (command == AutomaticCommand.MeasureTime) {
					String editValue = editMeasureTime(value);
					btChatMaker.setMTimes(editValue);
				} else if (command == AutomaticCommand.Gateway) {
					btChatMaker.setGTelephone(value);
				} else if (command == AutomaticCommand.NbiotApnOperator) {
					btChatMaker.setOperatorApnNbiot(value);
				} else if (command == AutomaticCommand.GprsApnOperator) {
					btChatMaker.setOperatorApnGprs(value);
				} else if (command == AutomaticCommand.Network) {
					btChatMaker.setNetwork(value);
				} else if (command == AutomaticCommand.WakeupInterval) {
					btChatMaker.setWakeup(value);
				} else if (command == AutomaticCommand.Role) {
					if (value.equals("1")) {
						btChatMaker.setMaster();
					} else if (value.equals("2")) {
						btChatMaker.setSlave();
					} else if (value.equals("3")) {
						btChatMaker.setStandalone();
					}
				}
			}
		};
		handlerMoment.postDelayed(sendCommand, Const.WAIT_A_MOMENT);
	}
}

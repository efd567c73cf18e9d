/*
 * Receives Bluetooth LE GATT broadcasts and forwards connection, disconnection, service-discovery
 * and data events to a listener. Incoming data fragments build up in a buffer that persists across
 * broadcasts. Whenever a carriage return appears, the bytes up to it go to the listener as one
 * response and leave the buffer. The first broadcast of any kind enables reconnecting, and every
 * later one passes true to disableReconnect.
 */
package com.miletor.configurator.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miletor.configurator.R;
import com.miletor.configurator.btservice.BluetoothLeService;
import com.miletor.configurator.interfaces.GattUpdateListener;
import com.miletor.configurator.utils.Const;

import java.util.ArrayList;
import java.util.Arrays;

public class GattUpdateLogic extends BroadcastReceiver {
	
	private GattUpdateListener listener;
	private BluetoothLeService bluetoothLeService;
	/**
	 * Holds bytes not yet consumed as a complete response, so a reply split over several packets
	 * is rebuilt here.
	 */
	private ArrayList<Byte> responseList = new ArrayList<Byte>();
	
	protected static final String TAG = GattUpdateLogic.class.getSimpleName();
	
	public GattUpdateLogic(GattUpdateListener listener, final BluetoothLeService service){
		this.listener = listener;
		this.bluetoothLeService = service;
	}
	
	/**
	 * Cleared after the first broadcast of any action, not only data.
	 */
	private boolean isFirst = true;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    final String action = intent.getAction();
	    if (Const.ACTION_GATT_CONNECTED.equals(action)) {
	    	Log.d(TAG,"### CONNECT ACTION");
	    	listener.updateLog("CONNECT");
	    	listener.updateUI(action);
	    } else if (Const.ACTION_GATT_DISCONNECTED.equals(action)) {
	    	Log.d(TAG,"### DISCONNECT ACTION");
	    	listener.updateLog("DISCONNECT");
	    	listener.updateUI(action);
	        // Hands over the buffer, including any partial response still in it.
	        listener.disconnectReconnect(responseList);
	    } else if (Const.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
	    	listener.updateLog("SERVICE DISCOVER");
	    	Log.d(TAG,"### SERVICE DISCOVER");
	        listener.serviceDiscovered();
	    } else if (Const.ACTION_DATA_AVAILABLE.equals(action)) {
	    	byte[] data = intent.getByteArrayExtra(Const.EXTRA_DATA);
	    	
	    	// A data broadcast without the extra closes the service and returns early, skipping
	    	// the isFirst update at the end.
	    	if(data==null){
	    		if(bluetoothLeService!=null){
					bluetoothLeService.disconnect();
					bluetoothLeService.close();
					listener.updateUI(action);
	    		}
	    		return;
	    	}
	    	
	    	Log.d(TAG,"### AVAILABLE DATA" + new String(data));
	    	String out = new String(data);
	    	// "CMD ERROR\r"
	    	byte[] rubbish = new byte[]{67,77,68,32,69,82,82,79,82,13};
	    	// A packet equal to this fixed sequence logs a localized string instead of its own
	    	// text, but it is still buffered below.
	    	if(Arrays.equals(data, rubbish)){
	    		listener.updateLog(context.getResources().getString(R.string.communication_refresh));
	    	} else {
	    		listener.updateLog(out);
	    	}
	    	
	    	// Collect the incoming fragments into one buffer
	    	if(data!=null){
	    		for(byte d:data){
	    			responseList.add(d);
	    		}
	    	} else {
	    		responseList.add((byte) 0x3e); // '>'
	    	}
	    	
	    	/* Split the buffer at the first \r; failing that, drop everything
	    	 * up to and including the first \n.
	    	 */
	    	int crLoc = -1;
	    	int lfLoc = -1;
	    	
	    	for(int i=0;i<responseList.size();i++){
	    		if(responseList.get(i)==0x0d){
	    			crLoc = i;
	    			break;
	    		}
	    	}
	    	for(int i=0;i<responseList.size();i++){
	    		if(responseList.get(i)==0x0a){
	    			lfLoc = i;
	    			break;
	    		}
	    	}
	    	
	    	// Example: buffer "OK\rAB" gives crLoc 2, so the three bytes "OK\r" go to
	    	// processCommandResponse and "AB" waits for the next packet. Only one response is
	    	// taken per broadcast.
	    	if(crLoc>=0){
	    		byte[] indata = new byte[crLoc+1];
	    		for(int i=0;i<=crLoc;i++){
	    			indata[i] = responseList.get(i);
	    		}
	    		listener.processCommandResponse(indata);
	    		
	    		for(int i=0;i<=crLoc;i++){
    				responseList.remove(0);
    			}
	    		
	    	} else {
	    		// Without a carriage return, bytes up to and including the first line feed are
	    		// removed.
	    		if(lfLoc>=0){
	    			byte[] indata = new byte[responseList.size()];
		    		for(int i=0;i<responseList.size();i++){
		    			indata[i] = responseList.get(i);
		    		}
		    		
		    		for(int i=0;i<=lfLoc;i++){
	    				responseList.remove(0);
	    			}
	    		} else {
	    			// Neither \r nor \n in the buffer
	    			Log.d(TAG, "### other choice:"+responseList.toString());
	    			// The buffer is kept, so later fragments append to it.
	    			listener.errorCommandResponse(responseList);
	    		}
	    	}
	    }
	    
	    // Runs for every action, including connect and disconnect.
	    if(isFirst){
	    	// First broadcast received
	    	listener.disableReconnect(false);
	    	isFirst = false;
	    } else {
	    	listener.disableReconnect(true);
	    }
	    
	}

}

/*
 * Drives a tracker over either BLE or USB serial by turning incoming byte chunks into '$'…CR
 * control frames and passing them to the registered callbacks as typed requests and responses.
 * Data from the BLE notification handler and from onSerialData both go through the shared Framer,
 * then through _onRxRequest or _onRxResponse. Outgoing messages go to the serial socket in USB
 * mode, or are written to the RX characteristic over BLE. Firmware update runs with
 * TrackerUpdater: update starts it, an FT_START response pushes the file, an FT_END request
 * reports the result, and the next BLE-on event followed by a tracker-info response ends it with
 * onFwUpdated. setTrackerManagerCallbacks must be called before frames arrive, because dispatch
 * calls mCallbacks without a null check.
 */
package com.pt.sdk;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.pt.TLog;
import com.pt.sdk.request.GetTrackerInfo;
import com.pt.sdk.request.inbound.FileTransferResultRequest;
import com.pt.sdk.request.inbound.SPNEventRequest;
import com.pt.sdk.request.inbound.StoredTelemetryEventRequest;
import com.pt.sdk.request.inbound.TelemetryEventRequest;
import com.pt.sdk.response.ClearDiagTroubleCodesResponse;
import com.pt.sdk.response.ClearStoredEventsResponse;
import com.pt.sdk.response.ConfigureSPNEventResponse;
import com.pt.sdk.response.GetDiagTroubleCodesResponse;
import com.pt.sdk.response.GetStoredEventsCountResponse;
import com.pt.sdk.response.GetSystemVarResponse;
import com.pt.sdk.response.GetTrackerInfoResponse;
import com.pt.sdk.response.GetVehicleInfoResponse;
import com.pt.sdk.response.RetrieveStoredEventsResponse;
import com.pt.sdk.response.SetSystemVarResponse;
import com.pt.sdk.response.outbound.CompleteFileTransfer;
import com.pt.ws.CHFirmwareMgt;
import com.pt.ws.Firmware;
import com.pt.ws.FirmwareMgt;
import com.pt.ws.PtError;
import com.pt.ws.TrackerInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.WriteRequest;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 This class Manages BLE Tracker device for Services like commands and parameters, firmware upgrade, Framer for reassembly
 forms of full data from Uart Transport etc.
 */
public class TrackerManager extends BleuManager
{
	public static final String TAG = "PT";
	public static final int FT_CTRL = 0;
	public static final int FT_BLE = 1;
	/**
	 * RX is the characteristic that outgoing frames are written to, and TX is the one whose
	 * notifications carry incoming frames. Both are looked up in isRequiredServiceSupported and
	 * nulled on disconnect.
	 */
	private BluetoothGattCharacteristic mRXCharacteristic, mTXCharacteristic;
	protected BluetoothGattCharacteristic mRXBinCharacteristic, mTXBinCharacteristic;
	/**
	 * While false, BLE writes are split into MTU-sized packets. Nothing in this class sets it to
	 * true.
	 */
	protected boolean mUseLongWrite = false;
	protected TrackerInfo mTrackerInfo = null;
	/**
	 * Firmware update state machine. Its mState, mFileContent and handler are read and driven
	 * directly from the frame dispatch below.
	 */
	private final TrackerUpdater mUHT;
	/**
	 * Set when the tracker reports a good file transfer. Cleared once tracker info arrives after
	 * that, and on connect or disconnect.
	 */
	boolean wasUpdatePerformed = false;
	/**
	 * Latest live telemetry event. isUpdateAvailable returns false until one has arrived, and its
	 * location, time and odometer are pushed together with the tracker info.
	 */
	TelemetryEvent mLastEv = null;

	protected TrackerManagerCallbacks mCallbacks =  null;

	/** To reassemble the full data */
	protected static class Framer
	{
		/**
		 * sof is the index of the last '$' seen before the terminating CR, and eof is the index of
		 * that CR. Both are recomputed on each getFrame call.
		 */
		boolean hasSof;
		int sof;
		int eof;
		StringBuffer sb;

		public Framer()
		{
			hasSof = false;
			sof = 0;
			eof = 0;
			sb = new StringBuffer();
			reset();
		}

		/**
		 Appends the received data to the internal StringBuffer.
		 */
		public synchronized void append(byte[] data)
		{
			// Decoded with the platform default charset. A chunk may end in the middle of a frame,
			// and the text stays buffered until its CR arrives.
			sb.append(new String(data));
		}

		/**
		 Looks for a frame starting with '$' and ending with CR. If found, the frame is
		 removed from the internal StringBuffer and returned, otherwise null is returned.
		 */
		public synchronized ControlFrame getFrame()
		{
			boolean foundFrame = false;
			int i = 0;
			hasSof = false;
			// Scans from the start of the buffer. A later '$' moves sof forward, so "$A$B\r"
			// yields "$B\r" and the "$A" is thrown away. A CR seen before any '$' is skipped. An
			// empty buffer returns null at once.
			while (sb.length() > 0) {
				if (sb.charAt(i) == '$') {
					sof = i;
					hasSof = true;
				}
				else if (sb.charAt(i) == '\r' && hasSof) {
					eof = i;
					foundFrame = true;
					break;
				}
				i++;
				// Reaching the end without a CR after a '$' removes nothing and returns null, so a
				// partial frame waits for more data.
				if (i > sb.length() - 1)
					break;
			}
			if (foundFrame) {
				// For a buffer "xx$A\r$B", sof=2 and eof=4. The frame is "$A\r", the deleted range
				// includes the leading "xx", and "$B" stays for the next call.
				StringBuffer tsb = new StringBuffer(sb.substring(sof, eof + 1));
				sb.delete(0, eof + 1);
				return new ControlFrame(tsb);
			}
			else {
				return null;
			}
		}

		void reset()
		{
			hasSof = false;
			sof = 0;
			eof = 0;
			sb.setLength(0);
		}
	}
	/**
	 * One instance is shared by the BLE and USB receive paths. It is reset when a BLE connection
	 * is initialized or when a USB frame fails to parse.
	 */
	Framer framer = new Framer();

	// Constructor
	public TrackerManager(@NonNull final Context context) {
		super(context);
		mUHT = new TrackerUpdater(this);
	}

	/**
	 * Sets the Callbacks object.
	 * A {@link TrackerManagerCallbacks} object wil be used for receiving callbacks from Services defined by this class
	 *
	 * @param callbacks a callback listener
	 */
	public void setTrackerManagerCallbacks(@NonNull final TrackerManagerCallbacks callbacks)
	{
		mCallbacks = callbacks;
	}
	@NonNull
	protected TrackerManagerCallbacks getTrackerManagerCallback() {
		return mCallbacks;
	}

	@NonNull
	@Override
	protected BleManager.BleManagerGattCallback getGattCallback()
	{
		return new TrackerGattCallback();
	}

	/**
	 * BluetoothGatt callbacks object.
	 */
	private class TrackerGattCallback extends BleManager.BleManagerGattCallback
	{
		protected StringBuffer mCtrlBuffer = new StringBuffer();

		@Override
		protected void initialize()
		{
			// Enable notifications for Uart characteristic
			setNotificationCallback(mTXCharacteristic).with(new DataReceivedCallback() {
				@Override
				public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
					log(10, "\"" + data.getStringValue(0) + "\" received");
					framer.append(data.getValue());
					ControlFrame frame = framer.getFrame();
					while (frame != null) {
						// The type prefix selects the direction: 'R' frames are tracker-originated
						// requests, 'S' frames are responses to our requests, and anything else is
						// only logged.
						if (frame.mType.startsWith("R")) {
							onRxRequest(device, new BaseRequest(frame));
						}
						else if (frame.mType.startsWith("S")) {
							onRxResponse(device, new BaseResponse(frame));
						}
						else {
							TLog.w(TAG, "US: Unexpected control frame: " + frame.mType);
						}
						frame = framer.getFrame();
					}
				}
			});
			// The MTU request and the notification enable are queued and run in order after the
			// callback above is registered.
			requestMtu(255 + 5).enqueue();
			enableNotifications(mTXCharacteristic).enqueue();
			wasUpdatePerformed = false;
			// Clears bytes left from an earlier connection so they cannot prefix the first new
			// frame.
			framer.reset();
		}

		@Override
		protected boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt)
		{
			boolean isWriteRequest = false, isWriteCommand = false;
			final BluetoothGattService service = gatt.getService(Uart.RX_SERVICE_UUID);
			if(null != service){
				mRXCharacteristic = service.getCharacteristic(Uart.RX_CHAR_UUID);
				mTXCharacteristic = service.getCharacteristic(Uart.TX_CHAR_UUID);
				mRXBinCharacteristic = service.getCharacteristic(Uart.RX_BIN_CHAR_UUID);
				mTXBinCharacteristic = service.getCharacteristic(Uart.TX_BIN_CHAR_UUID);
			}

			if (null != mRXCharacteristic) {
				final int rxProperties = mRXCharacteristic.getProperties();
				isWriteRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
				isWriteCommand = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
				// Write-with-response is used when the characteristic supports it. Otherwise the
				// characteristic keeps its own write type and long writes stay off.
				if(isWriteRequest)
					mRXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
				else
					mUseLongWrite = false;
			}
			// The service is usable only when RX and TX both exist and RX accepts some kind of
			// write. The binary characteristics are optional and may stay null.
			return null != mRXCharacteristic && null != mTXCharacteristic && (isWriteRequest || isWriteCommand);
		}

		@Override
		protected void onDeviceDisconnected()
		{
			// Reset all values
			mRXCharacteristic = null;
			mTXCharacteristic = null;
			mRXBinCharacteristic = null;
			mTXBinCharacteristic = null;
			mUseLongWrite = false;
			mCtrlBuffer.setLength(0);
			mTrackerInfo = null;
			wasUpdatePerformed = false;
			mLastEv = null;
		}

		@Override
		protected void onServicesInvalidated() {
		}

		void onRxRequest(BluetoothDevice device, BaseRequest req) {
			String addr = device.getAddress();
			_onRxRequest(addr, req);
		}

		void onRxResponse(BluetoothDevice device, BaseResponse resp) {
			String addr = device.getAddress();
			_onRxResponse(addr, resp);
		}

	}

	/** This method just reduces the redundant code for BLE and USB transport both.
	 @param req the request object
	 @param addr device address
	 */
	void _onRxRequest(String addr, BaseRequest req)
	{
		// The EVENT, STORED_EVENTS and SPN tests are independent ifs. The FT_END branch hangs off
		// the SPN test, so it is reached for any type other than SPN_DATA_EVENT.
		if(req.mType.equals(BaseRequest.Type.EVENT.value())) {
			TelemetryEventRequest tmr = new TelemetryEventRequest(req);
			mLastEv = tmr.mTm;
			// After a successful file transfer, the next BLE-on event triggers a tracker-info
			// query. Its SIF response then completes the update in _onRxResponse.
			if(tmr.mTm.mEvent == EventParam.EV_BLE_ON && wasUpdatePerformed) {
				// Query the Device Info
				GetTrackerInfo gti = new GetTrackerInfo();
				sendRequest(gti, null, null);
			}
			mCallbacks.onRequest(addr, tmr);
		}
		if(req.mType.equals(BaseRequest.Type.STORED_EVENTS.value())) {
			StoredTelemetryEventRequest stmr = new StoredTelemetryEventRequest(req);
			mCallbacks.onRequest(addr, stmr);
		}
		if(req.mType.equals(BaseRequest.Type.SPN_DATA_EVENT .value())) {
			SPNEventRequest spner = new SPNEventRequest(req);
			mCallbacks.onRequest(addr, spner);
		}
		else if(req.mType.equals(BaseRequest.Type.FT_END.value())){
			FileTransferResultRequest fh = new FileTransferResultRequest(req);
			FileTransferResultRequest.FUP_STATUS fus = fh.getUpdateStatus();
			TLog.i(TAG, "TM: RFE, status=" + req.getValue(BaseRequest.Key.fus));
			// The result is accepted only while the updater is in state 104. Otherwise it is still
			// acknowledged, so the tracker gets a reply, and then ignored.
			if(mUHT.mState != 104) {
				TLog.w(TAG, "TM: Ignoring unexpected RFE in state " + mUHT.mState);
				final CompleteFileTransfer cft = new CompleteFileTransfer(0);
				sendResponse(cft, null, null);
				return;
			}
			if(fus == FileTransferResultRequest.FUP_STATUS.FILE_OK) {
				// Message 5 advances the updater. Setting wasUpdatePerformed arms the tracker-info
				// query on the next BLE-on event.
				mUHT.mHandler.sendEmptyMessage(5);
				wasUpdatePerformed = true;
			} else {
				mUHT.failed(6, "Tracker upgrade status: " + fus);
				mUHT.mIsAborted = true;
			}
			// The acknowledgement is sent on both the success and the failure path.
			final CompleteFileTransfer cft = new CompleteFileTransfer(0);
			sendResponse(cft, null, null);
		}
	}

	/** This method just reduces the redundant code for BLE and USB transport both.
	 @param resp the response object
	 @param addr device address
	 */
	void _onRxResponse(String addr, BaseResponse resp)
	{
		if(resp.mType.equals(BaseResponse.Type.SIF.value())) {
			GetTrackerInfoResponse tir = new GetTrackerInfoResponse(resp);
			mTrackerInfo = tir.mTi;

			// The post-update telemetry push and the flag reset happen before onResponse. Because
			// the flag is cleared, onFwUpdated fires once per completed update.
			if(wasUpdatePerformed && mLastEv != null) {
				new Thread(new PushTelemetry(addr, mLastEv.mGeoloc, mLastEv.mDateTime, mLastEv.mOdometer, mTrackerInfo)).start();
				wasUpdatePerformed = false;
				mCallbacks.onFwUpdated(addr, mTrackerInfo);
			}
			mCallbacks.onResponse(addr, tir);
		}
		else if(resp.mType.equals(BaseResponse.Type.FT_START.value())) {
			// A start response only pushes the file when the updater holds non-empty content;
			// otherwise it is logged and dropped.
			if(mUHT.mFileContent != null && mUHT.mFileContent.length > 0) {
				mUHT.pushContent(mUHT.mFileContent);
			}
			else {
				TLog.w(TAG, "TM: Ignoring SFS, no file to send !!!");
			}
		}
		else if(resp.mType.equals(BaseResponse.Type.GET_DTC.value())) {
			GetDiagTroubleCodesResponse dtcr = new GetDiagTroubleCodesResponse(resp);
			mCallbacks.onResponse(addr, dtcr);
		}
		else if(resp.mType.equals(BaseResponse.Type.CLEAR_STORED_EVENTS.value())) {
			ClearStoredEventsResponse cser = new ClearStoredEventsResponse(resp);
			mCallbacks.onResponse(addr, cser);
		}
		else if(resp.mType.equals(BaseResponse.Type.GET_STORED_EVENTS_COUNT.value())) {
			GetStoredEventsCountResponse gsecr = new GetStoredEventsCountResponse(resp);
			mCallbacks.onResponse(addr, gsecr);
		}
		else if(resp.mType.equals(BaseResponse.Type.RETRIEVE_STORED_EVENTS.value())) {
			RetrieveStoredEventsResponse rser = new RetrieveStoredEventsResponse(resp);
			mCallbacks.onResponse(addr, rser);
		}
		else if(resp.mType.equals(BaseResponse.Type.CLEAR_DTC.value())) {
			ClearDiagTroubleCodesResponse cdtcr =  new ClearDiagTroubleCodesResponse(resp);
			mCallbacks.onResponse(addr, cdtcr);
		}
		else if(resp.mType.equals(BaseResponse.Type.GET_SYS_VAR.value())) {
			GetSystemVarResponse gsvr = new GetSystemVarResponse(resp);
			mCallbacks.onResponse(addr, gsvr);
		}
		else if(resp.mType.equals(BaseResponse.Type.SET_SYS_VAR.value())) {
			SetSystemVarResponse ssvr = new SetSystemVarResponse(resp);
			mCallbacks.onResponse(addr, ssvr);
		}
		else if(resp.mType.equals(BaseResponse.Type.GET_VEH_INFO.value())) {
			GetVehicleInfoResponse vir = new GetVehicleInfoResponse(resp);
			mCallbacks.onResponse(addr, vir);
		}
		else if(resp.mType.equals(BaseResponse.Type.SET_SPN.value())) {
			ConfigureSPNEventResponse cspner = new ConfigureSPNEventResponse(resp);
			// Response types not matched above are dropped without a callback.
			mCallbacks.onResponse(addr, cspner);
		}

	}

	boolean mayBeConsoleMsg(byte [] data)
	{
		// The method requires at least one byte. For {'$','\r','\n'}, lp=2 and slp=1, so it
		// returns true. For a single byte, lp and slp are both 0 and one byte cannot equal both
		// '\r' and '\n', so it returns false.
		int lp = data.length - 1;
		int slp = lp > 0 ? lp - 1 : 0;
		if(data[slp] == '\r' && data[lp] == '\n') {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void onSerialData(byte [] data)
	{
		TLog.v(TAG, "TM:onSerialData: " + XModem.toHexString(data));
		final String addr = getUsbDevice().getDeviceName();
		// A chunk ending in CR LF is treated as console text: it is logged and never framed.
		// Control frames end with a bare CR.
		if(mayBeConsoleMsg(data)) {
			TLog.v(TAG, "TM:Console: " + new String(data));
			return;
		}
		framer.append(data);
		try {
			ControlFrame frame = framer.getFrame();
			while (frame != null) {
				if (frame.mType.startsWith("R")) {
					_onRxRequest(addr, new BaseRequest(frame));
				}
				else if (frame.mType.startsWith("S")) {
					_onRxResponse(addr, new BaseResponse(frame));
				}
				else {
					TLog.w(TAG, "US: Unexpected control frame: " + frame.mType);
				}
				frame = framer.getFrame();
			}
		}
		catch (Exception iex) {
			TLog.w(TAG, "US: Garbage frame: ");
			framer.reset();
		}
	}

	@Override
	public void onSerialIoError(Exception e)
	{
		super.onSerialIoError(e);
		TLog.e(TAG, "TM:Device disconnected!");
	}

	/** Sends a response to the tracker over USB or BLE.
	 */
	public void sendResponse(@NonNull final BaseResponse response, WriteSuccessCallback scb, WriteFailCallback fcb)
	{
		// USB mode hands the response and callbacks to the serial socket. BLE mode writes it to
		// the RX characteristic.
		if(isModeUsb) {
			mSerialSocket.write(response, scb, fcb);
		}
		else if (null == mRXCharacteristic)
			return;
		else if (null != response) {
			final WriteRequest writeReq = writeCharacteristic(mRXCharacteristic, response.toBytes())
					.with(new DataSentCallback() {
						@Override
						public void onDataSent(@NonNull BluetoothDevice device, @NonNull Data data) {
							log(10, "\"" + data.getStringValue(0) + "\" sent");
						}
					});
			if (scb != null)
				writeReq.done(scb);
			if (fcb != null)
				writeReq.fail(fcb);
			// Without long writes, the payload is split into MTU-sized packets. The done or fail
			// callbacks, when given, fire for the whole request.
			if (!mUseLongWrite)
				writeReq.split();
			writeReq.enqueue();
		}
	}

	public void sendRequest(@NonNull final BaseRequest request, WriteSuccessCallback scb, WriteFailCallback fcb)
	{
		if(isModeUsb) {
			mSerialSocket.write(request, scb, fcb);
		}
		else {
			// Unlike sendResponse, this method does not check for a missing RX characteristic
			// before building the write.
			final WriteRequest writeReq = writeCharacteristic(mRXCharacteristic, request.toBytes())
					.with(new DataSentCallback() {
						@Override
						public void onDataSent(@NonNull BluetoothDevice device, @NonNull Data data) {
							log(10, "\"" + data.getStringValue(0) + "\" sent");
						}
					});
			if (scb != null)
				writeReq.done(scb);
			if (fcb != null)
				writeReq.fail(fcb);
			if (!mUseLongWrite)
				writeReq.split();
			writeReq.enqueue();
		}
	}

	/**
	 * Writes the {@code data} to the {@code characteristic}.
	 *
	 * @param characteristic The characteristic to write to.
	 * @param data           The data to send.
	 * @return The request object that may be used to set callbacks and enqueue the request.
	 */
	@Override
	@NonNull
	protected WriteRequest writeCharacteristic(@Nullable final BluetoothGattCharacteristic characteristic,
											   @Nullable final byte[] data)
	{
		return super.writeCharacteristic(characteristic, data);
	}

	public TrackerInfo getTrackerInfo() { return mTrackerInfo; }

	public boolean isUpdating()
	{
		// State 100 is the updater's resting state; any other state counts as updating.
		return mUHT.mState != 100;
	}
	public void cancelUpdate() {
		if(isUpdating())
			mUHT.cancel();
	}

	@RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_NETWORK_STATE})
	public int update(Context context)
	{
		final String ak = Sdk.getInstance().getApiKey();
		// Throws when the API key is missing or there is no connected network. Returns -1 if an
		// update is already running, otherwise 0 after starting the updater.
		if(TextUtils.isEmpty(ak)) {
			throw new IllegalArgumentException("API Key is not configured!");
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isNetAvailable = (activeNetwork != null) ? activeNetwork.isConnected() : false;
		if (!isNetAvailable) {
			throw new IllegalStateException("TM: No network connectivity!");
		}
		if(isUpdating()) {
			return -1;
		}
		mUHT.init();
		return 0;
	}

	public int update(Context context, String fileName, Long filetype, byte[] content)
	{
		if(isUpdating()) {
			return -1;
		}
		// This overload skips the API key and network checks and starts the updater with the
		// caller's file name, type and content.
		mUHT.init(fileName, filetype, content);
		return 0;
	}

	@RequiresPermission(allOf = {Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_NETWORK_STATE})
	public boolean isUpdateAvailable(Context context)
	{
		final String ak = Sdk.getInstance().getApiKey();
		if(TextUtils.isEmpty(ak)) {
			throw new IllegalArgumentException("TM: API Key is not configured!");
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isNetAvailable = (activeNetwork != null) ? activeNetwork.isConnected() : false;
		if (!isNetAvailable) {
			throw new IllegalStateException("TM: No network connectivity!");
		}
		// A device must be present for the active transport, or the method throws.
		if(isModeUsb) {
			if(getUsbDevice() == null)
				throw new IllegalStateException("TM: No USB device available!");
		}
		else {
			if (getBluetoothDevice() == null)
				throw new IllegalStateException("TM: No BLE device available!");
		}


		// An update in progress counts as available. Without a telemetry event yet, the method
		// returns false.
		if(isUpdating()) {
			return true;
		}
		if(mLastEv == null) {
			return false;
		}

		// Check if mTrackerInfo is null. This means we don't have SIF response from tracker, so far!
		if(mTrackerInfo == null) {
			// Asks the tracker for its info and returns false. The SIF response fills mTrackerInfo
			// through _onRxResponse, so a later call can go on.
			GetTrackerInfo gti = new GetTrackerInfo();
			sendRequest(gti, null, null);
			return false;
		}

		final String addr = getAddress();
		TLog.d(TAG, "TM: Chk for update for device " + addr + " ...");
		final AtomicBoolean isAvailable = new AtomicBoolean();
		isAvailable.set(false);


		// The telemetry push runs on its own thread and is not awaited.
		new Thread(new PushTelemetry(addr, mLastEv.mGeoloc, mLastEv.mDateTime, mLastEv.mOdometer, mTrackerInfo)).start();

		final PtError err = new PtError();
		// The firmware lookup runs on the caller's thread, so this method blocks until it returns.
		// A null list means an error was written to err and is logged; only a non-empty list
		// yields true.
		List<Firmware> lfw = getFirmware(err);

		if(lfw != null) {
			if(!lfw.isEmpty()) {
				isAvailable.set(true);
			}
		}
		else {
			TLog.w(TAG, "TM: WS Error:" + err.toString());
		}
		TLog.d(TAG, "TM: Chk for update done.");
		return isAvailable.get();
	}

	/** The USB device's name in USB mode, else the Bluetooth address. */
	String getAddress()
	{
		// Keys firmware lookup and telemetry by USB device name in USB mode, or by Bluetooth
		// address over BLE.
		return isModeUsb ? getUsbDevice().getDeviceName() : getBluetoothDevice().getAddress();
	}

	/** The firmware newer than the tracker's, or null with err set. */
	List<Firmware> getFirmware(PtError err)
	{
		// Devices whose Bluetooth name starts with "HOS" are looked up through CHFirmwareMgt. All
		// others, and USB devices, are looked up by address through FirmwareMgt.
		if (!isModeUsb && getBluetoothDevice().getName().startsWith("HOS")) {
			return CHFirmwareMgt.get(mTrackerInfo, err);
		}
		return FirmwareMgt.get(getAddress(), mTrackerInfo, err);
	}
}

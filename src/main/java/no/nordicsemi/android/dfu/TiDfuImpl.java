/*
 * Drives an over-the-air firmware update for devices exposing the TI OAD service, built on the
 * Nordic DFU base classes. isClientCompatible must succeed first, since it is where this class
 * stores the control, block-request and notify characteristics that performDfu uses. performDfu
 * enables notifications, sends opcodes on the control characteristic, reads the firmware stream
 * into rawImageData, writes a header from getHeaderForImageNotify to the notify characteristic,
 * starts the OAD process and uploads the image through sendFirmware. Declared DFU exceptions
 * propagate to the caller, while I/O errors reading the stream are only printed.
 */
package no.nordicsemi.android.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

import no.nordicsemi.android.dfu.internal.exception.DeviceDisconnectedException;
import no.nordicsemi.android.dfu.internal.exception.DfuException;
import no.nordicsemi.android.dfu.internal.exception.UploadAbortedException;
import com.talnevik.bleoad.ti.TIOADEoadDefinitions;
import com.talnevik.bleoad.ti.TIOADEoadHeader;

class TiDfuImpl extends BaseTiDfuImpl {

	private static final String TAG = "TiDfuImpl";
	/**
	 * Byte length of the firmware read in performDfu; sendFirmware divides it by blockSize to log
	 * the packet count.
	 */
	private int appImageSize;

	private BluetoothGattCharacteristic mControlPointCharacteristic, mPacketCharacteristic;
	private BluetoothGattCharacteristic mNotifyCharacteristic;
	/**
	 * Holds the notification read at the end of performDfu.
	 */
	private byte[] response;

	@Override
	protected UUID getPacketCharacteristicUUID() {
		return TI_OAD_IMAGE_BLOCK_REQUEST;
	}

	@Override
	protected UUID getDfuServiceUUID() {
		return TI_OAD_SERVICE;
	}

	/**
	 * Returns null; this class instead finds the control characteristic itself, by
	 * TI_OAD_IMAGE_CONTROL, in isClientCompatible.
	 */
	@Override
	protected UUID getControlPointCharacteristicUUID() {
		return null;
	}
	/**
	 * Adds nothing to the base callback; one instance is kept in mBluetoothCallback and handed out
	 * by getGattCallback.
	 */
	protected class TiBluetoothCallback extends BaseTiDfuImpl.BaseTiBluetoothCallback {}

	private DfuCallback.DfuGattCallback mBluetoothCallback = new TiBluetoothCallback();

	TiDfuImpl(final Intent intent, final DfuBaseService service) {
		super(intent, service);
	}

	/**
	 * Accepts the device only if the OAD service has an image-control characteristic carrying a
	 * client-configuration descriptor, plus block-request and notify characteristics. The control
	 * characteristic is stored before the last check, so it can be set even when false is
	 * returned.
	 */
	@Override
	public boolean isClientCompatible(final Intent intent, final BluetoothGatt gatt) throws DfuException, DeviceDisconnectedException, UploadAbortedException {
		final BluetoothGattService service = gatt.getService(TI_OAD_SERVICE);
		if (service == null)
			return false;
		final BluetoothGattCharacteristic control = service.getCharacteristic(TI_OAD_IMAGE_CONTROL);
		if (control == null || control.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) == null)
			return false;
		mControlPointCharacteristic = control;
		mPacketCharacteristic = service.getCharacteristic(TI_OAD_IMAGE_BLOCK_REQUEST);
		mNotifyCharacteristic = service.getCharacteristic(TI_OAD_IMAGE_NOTIFY);
		return mPacketCharacteristic != null && mNotifyCharacteristic != null;
	}

	@Override
	public void performDfu(Intent intent) throws DfuException, DeviceDisconnectedException, UploadAbortedException {
		/*****************************************************************************************
		 * 操作步骤：
		 * 1.启用mNotifyCharacteristic的通知功能
		 * 2.启用mControlPointCharacteristic的通知功能
		 * 3.向mControlPointCharacteristic写入OP_CODE_GET_BLOCK_SIZE
		 * 4.向mControlPointCharacteristic写入OP_CODE_DEVICE_TYPE_CMD
		 * 5.向mNotifyCharacteristic写入header的数据
		 * 6.向mControlPointCharacteristic写入OP_CODE_START_OAD_PROCESS
		 * 7.向mPacketCharacteristic写入packets数据
		 * 8.读取通知响应。
		 * 过程中的异常抛给调用方。
		 * ****************************************************************************************/
		logw("TiDfuImpl DFU bootloader found");
		mProgressInfo.setProgress(DfuBaseService.PROGRESS_STARTING);
		mService.waitFor(1000);

		// The MTU is negotiated only when the intent carries EXTRA_MTU.
		if (intent.hasExtra(DfuBaseService.EXTRA_MTU)) {
			final int mtu = intent.getIntExtra(DfuBaseService.EXTRA_MTU, 517);
			logi("Requesting MTU = " + mtu);
			requestMtu(mtu);
		}
		final BluetoothGattCharacteristic controlPointCharacteristic = mControlPointCharacteristic;
		//1-2:启用mNotifyCharacteristic和mControlPointCharacteristic的通知功能。
		enableCCCD(mNotifyCharacteristic, NOTIFICATIONS);
		mService.sendLogBroadcast(DfuBaseService.LOG_LEVEL_APPLICATION, "Notifications  mNotifyCharacteristic  enabled");
		mService.waitFor(1000);

		enableCCCD(mControlPointCharacteristic, NOTIFICATIONS);
		mService.sendLogBroadcast(DfuBaseService.LOG_LEVEL_APPLICATION, "Notifications  mControlPointCharacteristic  enabled");

		mService.waitFor(1000);
		Log.d(TAG, "performDfu() called with: intent = [" + intent + "]");


		Log.d(TAG, "1--->OP_CODE_GET_BLOCK_SIZE");
		// Opcodes go out in a fixed order: block-size query, device-type command, then, only after
		// the header write, the start-OAD command.
		writeOpCode(controlPointCharacteristic, OP_CODE_GET_BLOCK_SIZE, false);
		mService.sendLogBroadcast(DfuBaseService.LOG_LEVEL_APPLICATION, "DFU Start sent (Op Code = 1, Upload Mode = " + mFileType + ")");

		Log.d(TAG, "2-->OP_CODE_DEVICE_TYPE_CMD");
		writeOpCode(controlPointCharacteristic, OP_CODE_DEVICE_TYPE_CMD, false);
		mService.sendLogBroadcast(DfuBaseService.LOG_LEVEL_APPLICATION, "DFU Start sent (Op Code = 10, Upload Mode = " + mFileType + ")");

		Log.d(TAG, "3-->WRITE_HEADER_PACKET");
		// Reads the stream's currently available bytes into rawImageData and records their count
		// in appImageSize; the finally block closes the stream whether or not reading failed.
		try {
			rawImageData = new byte[mFirmwareStream.available()];
			mFirmwareStream.read(rawImageData);
			mFirmwareStream.reset();
			appImageSize = rawImageData.length;
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			try {
				if (mFirmwareStream != null)
					mFirmwareStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//writeHeadersPacket
		byte [] headerBuf = getHeaderForImageNotify(rawImageData);
		// headerBuf is written to the notify characteristic, not the control one, with its whole
		// length passed in one writeHeadersPacket call.
		Log.d(TAG, "3.1-->WRITE_HEADER_PACKET");
		// write header packet to TI_OAD_IMAGE_NOTIFY
		writeHeadersPacket(mNotifyCharacteristic, headerBuf, headerBuf.length);
		Log.d(TAG, "3.2-->WRITE_HEADER_PACKET");
		mService.sendLogBroadcast(DfuBaseService.LOG_LEVEL_APPLICATION, "DFU Write Ti image Header");

		Log.d(TAG, "4--->OP_CODE_START_OAD_PROCESS");
		// Start-OAD follows the header, and only then does sendFirmware upload the image blocks.
		writeOpCode(controlPointCharacteristic, OP_CODE_START_OAD_PROCESS, false);
		mService.sendLogBroadcast(DfuBaseService.LOG_LEVEL_APPLICATION, "DFU Start sent (Op Code = 03, Upload Mode = " + mFileType + ")");

		Log.d(TAG, "4--->sendFirmware");
		sendFirmware();
		Log.d(TAG, "readNotificationResponse");
		// After the upload, the next notification from the device is read and kept in response.
		response = readNotificationResponse();
		Log.d(TAG, "performDfu() called with: intent = [" + intent + "]");
	}

	/**
	 * Builds the fixed-length identify packet from the parsed header, after validateImage is
	 * called: identification bytes, BIM version, header version, image information bytes, four
	 * bytes of image length, then software version bytes. i is the write position, advanced by j
	 * after each copy loop; if the identification value were 8 bytes, BIM version would land at
	 * index 8 and header version at 9. The buffer size is TI_OAD_IMAGE_IDENTIFY_PACKAGE_LEN, so
	 * all these fields must fit within it.
	 */
	public byte[] getHeaderForImageNotify(byte[] rawData){
		TIOADEoadHeader oadHeader = new TIOADEoadHeader(rawData);
		oadHeader.validateImage();

		// 固定长度的头数据
		byte[] headerForImageNotify = new byte[TIOADEoadDefinitions.TI_OAD_IMAGE_IDENTIFY_PACKAGE_LEN];
		int i = 0;
		int j = 0;
		for (j = 0; j < oadHeader.TIOADEoadImageIdentificationValue.length; j++) {
			headerForImageNotify[i + j] = oadHeader.TIOADEoadImageIdentificationValue[j];
		}
		i = i + j;
		headerForImageNotify[i++] = oadHeader.TIOADEoadBIMVersion;
		headerForImageNotify[i++] = oadHeader.TIOADEoadImageHeaderVersion;
		for (j = 0; j < oadHeader.TIOADEoadImageInformation.length; j++) {
			headerForImageNotify[i + j] = oadHeader.TIOADEoadImageInformation[j];
		}
		i = i + j;
		// GET_BYTE_FROM_UINT32 yields byte j of the image length for j from 0 to 3.
		for (j = 0; j < 4; j++) {
			headerForImageNotify[i++] = TIOADEoadDefinitions.GET_BYTE_FROM_UINT32(oadHeader.TIOADEoadImageLength, j);
		}

		for (j = 0; j < oadHeader.TIOADEoadImageSoftwareVersion.length; j++) {
			headerForImageNotify[i++] = oadHeader.TIOADEoadImageSoftwareVersion[j];
		}
		return headerForImageNotify;
	}
	/**
	 * Uploads the image through the block-request characteristic and logs the elapsed time. The
	 * logged packet count is a ceiling division: appImageSize 1000 with blockSize 240 gives (1000
	 * + 239) / 240 = 5. The reported size is bytes sent minus currentBlockOffSet.
	 */
	private void sendFirmware() throws DeviceDisconnectedException, DfuException, UploadAbortedException {
		Log.e(TAG, "------>总包数 ["+ (appImageSize + blockSize - 1) / blockSize +"]"+" OffSet ："+ "["+currentBlockOffSet+"]"+"blockSize:["+blockSize);
		final long startTime = SystemClock.elapsedRealtime();
		uploadTiFirmwareImage(mPacketCharacteristic);
		final long endTime = SystemClock.elapsedRealtime();
		final int size = mProgressInfo.getBytesSent() - currentBlockOffSet;
		final long time = endTime - startTime;
		loge("Transfer of " + size + " bytes has taken " + time + " ms");
		mService.sendLogBroadcast(DfuBaseService.LOG_LEVEL_APPLICATION, "Upload completed in " + time + " ms");
		
	}

	/**
	 * Returns the same callback instance on every call.
	 */
	@Override
	public DfuCallback.DfuGattCallback getGattCallback() {
		return mBluetoothCallback;
	}
}

package no.nordicsemi.android.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.talnevik.bleoad.ti.TIOADEoadDefinitions;

import java.util.Arrays;
import java.util.UUID;

import no.nordicsemi.android.dfu.internal.exception.DeviceDisconnectedException;
import no.nordicsemi.android.dfu.internal.exception.DfuException;
import no.nordicsemi.android.dfu.internal.exception.UploadAbortedException;

/**
 * The TI OAD step on the DFU library's custom base: the TI OAD service, its op codes and the
 * transfer the target drives, block by block, through notifications on the control point.
 */
abstract class BaseTiDfuImpl extends BaseCustomDfuImpl {
	static final UUID TI_OAD_SERVICE = TIOADEoadDefinitions.TI_OAD_SERVICE;
	static final UUID TI_OAD_IMAGE_NOTIFY = TIOADEoadDefinitions.TI_OAD_IMAGE_NOTIFY;
	static final UUID TI_OAD_IMAGE_BLOCK_REQUEST = TIOADEoadDefinitions.TI_OAD_IMAGE_BLOCK_REQUEST;
	static final UUID TI_OAD_IMAGE_CONTROL = TIOADEoadDefinitions.TI_OAD_IMAGE_CONTROL;

	static final byte[] OP_CODE_GET_BLOCK_SIZE = {TIOADEoadDefinitions.TI_OAD_EOAD_GET_BLK_SZ};
	static final byte[] OP_CODE_START_OAD_PROCESS = {TIOADEoadDefinitions.TI_OAD_EOAD_START_OAD_PROCESS};
	static final byte[] OP_CODE_DEVICE_TYPE_CMD = {TIOADEoadDefinitions.TI_OAD_EOAD_DEVICE_TYPE_CMD};

	/** The image, header included, as the target asks for it. */
	byte[] rawImageData;
	/** Bytes of each block write, as the target answered OP_CODE_GET_BLOCK_SIZE. */
	int blockSize = 20;
	/** Bytes already on the target when this transfer started. */
	int currentBlockOffSet;

	BaseTiDfuImpl(final Intent intent, final DfuBaseService service) {
		super(intent, service);
	}

	/** Writes the image header and checks the target's verdict on it. */
	void writeHeadersPacket(final BluetoothGattCharacteristic characteristic, final byte[] buffer, final int size)
			throws DeviceDisconnectedException, DfuException, UploadAbortedException {
		mReceivedData = null;
		writeOpCode(characteristic, Arrays.copyOf(buffer, size), false);
		final byte[] verdict = readNotificationResponse();
		if (verdict[0] != TIOADEoadDefinitions.TI_EOAD_STATUS_SUCCESS)
			throw new DfuException("Image header rejected", verdict[0]);
	}

	/** Answers each block request until the target reports the whole image received. */
	void uploadTiFirmwareImage(final BluetoothGattCharacteristic packetCharacteristic)
			throws DeviceDisconnectedException, DfuException, UploadAbortedException {
		final int payload = blockSize - TIOADEoadDefinitions.TI_OAD_BLOCK_NUMBER_LEN;
		mProgressInfo.setBytesSent(currentBlockOffSet);
		while (true) {
			// Each write (the start command, then each block) clears the last answer first, so the
			// request that follows it is the one read here.
			final byte[] request = readNotificationResponse();
			if (request[1] == TIOADEoadDefinitions.TI_EOAD_STATUS_DL_COMPLETE)
				return;
			if (request[1] != TIOADEoadDefinitions.TI_EOAD_STATUS_SUCCESS)
				throw new DfuException("Block transfer failed", request[1]);
			final int number = (int) TIOADEoadDefinitions.BUILD_UINT32(request, 2);
			final byte[] block = TIOADEoadDefinitions.imageBlock(rawImageData, number, blockSize);
			writeOpCode(packetCharacteristic, block, false);
			mProgressInfo.setBytesSent(number * payload + block.length - TIOADEoadDefinitions.TI_OAD_BLOCK_NUMBER_LEN);
		}
	}

	protected class BaseTiBluetoothCallback extends BaseCustomBluetoothCallback {
		/**
		 * The step waits for the header verdict (on image notify) and the block requests; the
		 * block size answer is kept, and other answers are not waited for.
		 */
		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value) {
			if (TI_OAD_IMAGE_NOTIFY.equals(characteristic.getUuid())
					|| value[0] == TIOADEoadDefinitions.TI_OAD_EOAD_IMAGE_BLOCK_WRITE_CHAR_RESPONSE)
				handleNotification(gatt, characteristic, value);
			else if (value.length >= 3 && value[0] == TIOADEoadDefinitions.TI_OAD_EOAD_GET_BLK_SZ)
				blockSize = (value[1] & 0xFF) | ((value[2] & 0xFF) << 8);
			notifyLock();
		}

		/** Blocks are written through writeOpCode, which waits for the write to complete. */
		@Override
		protected void onPacketCharacteristicWrite() {
			mRequestCompleted = true;
		}
	}
}

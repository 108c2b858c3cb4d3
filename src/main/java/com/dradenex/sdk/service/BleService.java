/*
 * Runs as a bound Android service that scans for Bluetooth LE locks, connects to one chosen
 * device, exchanges encrypted hex command frames with it, and reports each result through a
 * per-command callback. Every BleBinder command stores its callback, validates its arguments and
 * calls connectAndSendData. Once the GATT link is up and the first notification passes identity
 * verification, the command frames are written from the work thread. Replies are reassembled in
 * handleNotification, decrypted with CryptoKeys.secretKey, checked, and dispatched by
 * dealWithPacket on the code and param left in CommandState. Most replies end the session with
 * disConnectBle, which closes the GATT and clears every callback; until then, isOperating and the
 * non-null callback fields make every new command return without doing anything.
 */
package com.dradenex.sdk.service;

import app.lock.constants.CommandState;
import app.lock.constants.CryptoKeys;
import app.lock.protocol.AesUtil;
import app.lock.protocol.FrameBuilder;
import app.lock.protocol.Logger;
import app.lock.protocol.ProtocolUtil;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.dradenex.sdk.callback.AddOnlineKeyCallBack;
import com.dradenex.sdk.callback.AntiLockCallBack;
import com.dradenex.sdk.callback.AntiLockStatusCallBack;
import com.dradenex.sdk.callback.AuthInfoCallBack;
import com.dradenex.sdk.callback.AutoLockCallBack;
import com.dradenex.sdk.callback.BindStatusCallBack;
import com.dradenex.sdk.callback.BleScanCallBack;
import com.dradenex.sdk.callback.CommonCallBack;
import com.dradenex.sdk.callback.ConnectCallBack;
import com.dradenex.sdk.callback.ControlLockCallBack;
import com.dradenex.sdk.callback.FirmwareVersionCallBack;
import com.dradenex.sdk.callback.InputLocalCardCallBack;
import com.dradenex.sdk.callback.InputLocalFingerprintCallBack;
import com.dradenex.sdk.callback.KeyListCallBack;
import com.dradenex.sdk.callback.LanguageCallBack;
import com.dradenex.sdk.callback.LockTimeCallBack;
import com.dradenex.sdk.callback.MotorDirectionCallBack;
import com.dradenex.sdk.callback.OfflineCardReplaceTimeCallBack;
import com.dradenex.sdk.callback.OperateRecordCallBack;
import com.dradenex.sdk.callback.PassageModeCallBack;
import com.dradenex.sdk.callback.PowerCallBack;
import com.dradenex.sdk.callback.RoomInfoCallBack;
import com.dradenex.sdk.callback.TestCallBack;
import com.dradenex.sdk.callback.UnlockTypeCallBack;
import com.dradenex.sdk.callback.UpgradeCallBack;
import com.dradenex.sdk.callback.VolumeCallBack;
import com.dradenex.sdk.entity.Block;
import com.dradenex.sdk.entity.KeyData;
import com.dradenex.sdk.entity.YYNDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Each public field is service-wide state shared by the scan callback, the GATT callback thread,
 * both handlers and the binder methods, and none of it is synchronized. The protocol only works
 * with one scan or one command session at a time.
 */
public class BleService extends Service {

    /**
     * 服务UUID
     **/
    public static final String UUID_SERVICE = "140715ff-0000-1588-800a-00ad569b34fb";
    /**
     * 写数据Characteristic UUID
     */
    public static final String UUID_WRITE = "aa8bc415-eefd-6686-883e-af1407159900";
    /**
     * 通知Characteristic UUID
     */
    public static final String UUID_NOTIFY = "aa8bc415-eefd-6686-883e-af1407159901";
    /**
     * 主线程的Handler
     */
    public Handler mMainHandler;
    /**
     * work线程的Handler
     */
    public Handler mWorkHandler;
    /**
     * 写数据的Characteristic
     */
    public BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * 通知的Characteristic
     */
    public BluetoothGattCharacteristic mNotifyCharacteristic;
    /**
     * 蓝牙是否处于打开状态
     */
    public boolean isBleOpen = false;
    /**
     * 蓝牙扫描器
     */
    public BluetoothLeScanner mBleScanner;
    /**
     * 蓝牙扫描回调
     */
    public BleScanCallBack mBleScanCallBack;
    /**
     * GATT连接
     */
    public BluetoothGatt mBleGatt;
    /**
     * 扫描到的设备保存的名称
     */
    public List<String> mDeviceList;
    /**
     * 要连接的设备
     */
    public YYNDevice mDevice;
    /**
     * 连接回调
     */
    public ConnectCallBack mConnectCallBack;
    /**
     * SlaveId
     */
    public String mSlaveId = "0000000000000000";
    /**
     * 包是否有效的列表
     */
    public List<Block> mBlockList;
    /**
     * 通用指令回调
     */
    public CommonCallBack mCommonCallBack;
    /**
     * 是否是首包
     */
    public boolean isStartPacket;
    /**
     * 是否是身份验证包
     */
    public boolean isVerifyPacket;
    /**
     * 接收到的有效负载数据
     */
    public StringBuilder payloadData;
    /**
     * 有效负载的包数
     */
    public int payloadPacketCount;
    /**
     * 要发送的数据
     */
    public String sendData;
    /**
     * 要发送数据的长度
     */
    public int sendDataLength;

    /**
     * 是否正在扫描
     */
    public boolean isScanning = false;

    /**
     * 蓝牙是否正在操作
     */
    public boolean isOperating = false;
    /**
     * 是否绑定
     */
    public boolean isBind;
    /**
     * 录入本地卡回调
     */
    public InputLocalCardCallBack mInputLocalCardCallBack;
    /**
     * 录入本地指纹回调
     */
    public InputLocalFingerprintCallBack mInputLocalFingerprintCallBack;
    /**
     * 绑定状态回调
     */
    public BindStatusCallBack mBindStatusCallBack;
    /**
     * 开锁
     */
    public ControlLockCallBack mControlLockCallBack;
    /**
     * 锁时间
     */
    public LockTimeCallBack mLockTimeCallBack;
    /**
     * 声音回调
     */
    public VolumeCallBack mVolumeCallBack;
    /**
     * 语言回调
     */
    public LanguageCallBack mLanguageCallBack;
    /**
     * 默认开锁方式
     */
    public UnlockTypeCallBack mUnlockTypeCallBack;
    /**
     * 电机方向
     */
    public MotorDirectionCallBack mMotorDirectionCallBack;
    /**
     * 自动锁
     */
    public AutoLockCallBack mAutoLockCallBack;

    /**
     * 通道模式回调
     */
    public PassageModeCallBack mPassageModeCallBack;

    /**
     * 防撬回调
     */
    public AntiLockCallBack mAntiLockCallBack;
    /**
     * 软件版本回调
     */
    public FirmwareVersionCallBack mFirmwareVersionCallBack;

    /**
     * 查询电池回调
     */
    public PowerCallBack mPowerCallBack;

    /**
     * 查询防撬状态回调
     */
    public AntiLockStatusCallBack mAntiLockStatusCallBack;

    /**
     * 蓝牙广播监听器
     */
    public BleStateReceiver mBleStateReceiver;
    /**
     * 连接是否成功
     */
    public boolean isConnected = false;
    /**
     * 收到的开锁密钥列表
     */
    public List<KeyData> mKeyDataList;
    /**
     * 收到的开锁密钥列表回调
     */
    public KeyListCallBack mKeyListCallBack;
    /**
     * 开锁记录回调
     */
    public OperateRecordCallBack mOperateRecordCallBack;
    /**
     * 查询身份验证信息回调
     */
    public AuthInfoCallBack mAuthInfoCallBack;
    /**
     * 查询房屋信息回调
     */
    public RoomInfoCallBack mRoomInfoCallBack;
    /**
     * 离线卡替换时间回调
     */
    public OfflineCardReplaceTimeCallBack mOfflineCardReplaceTimeCallBack;
    /**
     * OTA升级回调
     */
    public UpgradeCallBack mUpgradeCallBack;
    /**
     * OTA升级时的包总数
     */
    public int packageTotal;

    /**
     * 要更新的包文件
     */
    public String upgradePackageData;

    /**
     * 当前要发送的包的索引
     */
    public int currentIndex;

    /**
     * 在线新增密钥回调
     */
    public AddOnlineKeyCallBack mAddOnlineKeyCallBack;

    /**
     * 产测回调
     */
    public TestCallBack mTestCallBack;



    @Override
    public IBinder onBind(Intent intent) {
        // Each bind hands out a new BleBinder, but all of them act on the same service fields, so
        // two bound clients share one scan slot and one command slot.
        return new BleBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The work thread runs scans, connects and frame writes, including their Thread.sleep
        // pauses, so the main thread never blocks on Bluetooth pacing. Its looper is quit in
        // onDestroy.
        HandlerThread workThread = new HandlerThread("bleThread");
        workThread.start();
        // Every user-facing callback is posted to mMainHandler. removeCallBackAndMessage empties
        // this queue and the work queue together, so anything still queued when a session ends is
        // dropped.
        mMainHandler = new Handler(Looper.getMainLooper());
        mWorkHandler = new Handler(workThread.getLooper());
        // These collections and the payload buffer must exist before the first scan result or
        // notification arrives. onDestroy sets mDeviceList back to null.
        mDeviceList = new ArrayList<>();
        mKeyDataList = new ArrayList<>();
        payloadData = new StringBuilder();

        // The receiver keeps isBleOpen in step with the adapter. Every command and scan checks
        // isBleOpen before touching the radio, and the receiver also fails any running scan or
        // session when the adapter turns off.
        mBleStateReceiver = new BleStateReceiver();
        registerReceiver(mBleStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        //判断蓝牙是否开启
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // ACTION_STATE_CHANGED only fires on a change, so the current state is read once here.
            // Without this line isBleOpen would stay false until the user toggles Bluetooth, and
            // every scan and command would fail with 1001.
            isBleOpen = true;
        }
    }

    /**
     * 扫描回调
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Devices that advertise no name are skipped before any other check, because every
            // filter below works on the name string.
            if (result.getDevice().getName() == null) {
                return;
            }
            String name = result.getDevice().getName();

            // Only names of at least three characters that begin with "YYN" pass. The length test
            // comes first so that substring(0, 3) cannot throw on a shorter name.
            if (name.length() < 3 || (!(name.substring(0, 3).equals("YYN")))) {
                return;
            }

            // mDeviceList remembers names already reported, so each device name reaches the caller
            // only once per scan. stopScan and the adapter-off path clear it, which lets the next
            // scan report the same devices again.
            if (mDeviceList.contains(name)) {
                return;
            }
            mDeviceList.add(name);

            boolean isEncrypted = false;

            // The encryption flag comes from the manufacturer-specific data stored under id 2000.
            // requireNonNull throws if the result has no scan record. The flag is true only when
            // the hex form of that value equals "01", and a missing entry leaves it false.
            byte[] encryptionValue = Objects.requireNonNull(result.getScanRecord()).getManufacturerSpecificData().get(2000);
            if (encryptionValue != null) {
                if (ProtocolUtil.bytesToHex(encryptionValue).equals("01")) {
                    isEncrypted = true;
                }
            }

            // Lambdas can only capture effectively final locals, so the flag is copied once it can
            // no longer change.
            final boolean finalIsEncrypted = isEncrypted;
            // The device object is built and delivered on the main thread. The null check sits
            // inside the posted lambda because stopScan or a failure can clear mBleScanCallBack
            // between the post and the run.
            mMainHandler.post(() -> {
                if (mBleScanCallBack != null) {
                    mBleScanCallBack.onBleScanResult(YYNDevice.from(result, finalIsEncrypted));
                }
            });


            // Logging happens on the scanner's callback thread, before the posted delivery has
            // run.
            Logger.log(result);
        }

        // Whatever errorCode the platform reports, the caller receives 1010. The scan state is
        // then torn down on the main thread in the same order stopScan uses.
        @Override
        public void onScanFailed(int errorCode) {

            mMainHandler.post(() -> {

                if (mBleScanCallBack != null) {

                    mBleScanCallBack.onBleScanFailed(1010);
                }

                // The scanner is asked to stop only while the adapter is on. After that the fields
                // are reset regardless.
                if (isBleOpen) {
                    mBleScanner.stopScan(scanCallback);
                }
                isScanning = false;
                isOperating = false;
                // Clearing the scanner, the callback and both flags is what lets startScan accept
                // a new request, since it returns early while mBleScanCallBack is set, isScanning
                // is true or isOperating is true.
                mBleScanner = null;
                mBleScanCallBack = null;
                // This also drops any scan results still queued on the main thread, so none are
                // delivered after the failure.
                removeCallBackAndMessage();
            });

        }
    };
    /**
     * 连接状态回调
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Connection and notification events arrive here on the GATT callback thread, not on
        // either handler, so handleNotification and dealWithPacket run there too.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // A non-zero status closes the GATT object. If the link never came up, the 10 s
            // timeout then reports 1002; a link lost during a command ends it through onDisconnect.
            if (status != 0) {
                // isConnected becomes true only after reSetData ran for a successful link. For
                // command sessions, onDisconnect is connectAndSendData's handler, which fails the
                // command with 1004 and disconnects.
                if (isConnected && mConnectCallBack != null) {
                    mConnectCallBack.onDisconnect();
                } else {
                    gatt.close();
                }
                return;
            }
            // reSetData must run before discoverServices. It derives the new primaryKey and arms
            // isVerifyPacket, so that the first notification after discovery is parsed as the
            // verification frame.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                //连接GATT成功
                reSetData();
                // The result arrives in onServicesDiscovered, which locates the write and notify
                // characteristics that every later send depends on.
                gatt.discoverServices();
                Logger.log("连接成功");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Logger.log("连接断开");

                // mConnectCallBack is non-null only while a command session is in progress. After
                // disConnectBle has cleared it, a late disconnect just closes the GATT object.
                if (mConnectCallBack != null) {
                    mConnectCallBack.onDisconnect();
                } else {
                    gatt.close();
                }
            }else {
                // Connecting and disconnecting states are only logged.
                Logger.log(newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // On success every characteristic of every service is compared by UUID, without first
            // looking up UUID_SERVICE, and the last match wins. A failed discovery only logs, so
            // no write characteristic is set for that session.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (int i = 0; i < gattServices.size(); i++) {
                    for (int j = 0; j < gattServices.get(i).getCharacteristics().size(); j++) {
                        BluetoothGattCharacteristic temp = gattServices.get(i).getCharacteristics().get(j);
                        // UUID.fromString parses the constant again on each comparison. The cost
                        // is small because a lock exposes few characteristics.
                        if (temp.getUuid().equals(UUID.fromString(UUID_WRITE))) {
                            mWriteCharacteristic = temp;
                        } else if (temp.getUuid().equals(UUID.fromString(UUID_NOTIFY))) {
                            mNotifyCharacteristic = temp;
                            // Notifications are enabled locally first. Descriptors are written
                            // only if that local registration succeeds.
                            if (gatt.setCharacteristicNotification(mNotifyCharacteristic, true)) {
                                List<BluetoothGattDescriptor> list = temp.getDescriptors();
                                // Every non-null descriptor of the notify characteristic is
                                // written, not only the client configuration descriptor. Each gets
                                // the notification value when the characteristic supports notify,
                                // otherwise the indication value when it supports indicate.
                                for (BluetoothGattDescriptor descriptor : list) {
                                    if (descriptor != null) {
                                        if ((temp.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                        } else if ((temp.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                        }
                                        gatt.writeDescriptor(descriptor);
                                    }
                                }
                            }
                        }

                    }
                }
            } else {
                // Only the status is logged. The session goes on with no write characteristic, so
                // a command has nothing to write to.
                Logger.log("当前状态：" + status);
            }
        }

        // Reads are never requested by this class. All lock replies come through
        // onCharacteristicChanged.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            Logger.log("接收数据成功");

        }

        // Write completions are not tracked. The send loops pace frames with fixed sleeps instead
        // of waiting for this callback.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // The notification is turned into a hex string once, and all parsing below uses
            // character offsets, two characters per byte.
            String data = ProtocolUtil.bytesToHex(characteristic.getValue());
            Logger.log("收到数据: " + data);

            // Short or malformed frames throw from substring or from Integer parsing. A 4-byte
            // field of "80000000" or higher overflows Integer and throws too. Each of these
            // becomes failure 1005, which also ends the session.
            try {
                handleNotification(data);
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                Logger.log("数据格式错误");
                executeFailCallBack(1005);
            }
        }

        // Handles three kinds of notification according to two flags that reSetData arms. The
        // first notification is the verification frame; after it, each reply is one start packet
        // announcing payloadPacketCount, followed by that many payload packets whose bodies are
        // concatenated into payloadData and decrypted only when the last counter arrives.
        private void handleNotification(String data) {
            if (isVerifyPacket) {
                //身份验证包
                String decryptionData = AesUtil.decrypt(data, ProtocolUtil.deriveKey(mDevice.getAddress(),
                        "0000000000000000"));
                // The first attempt uses a key derived from the device address and the default
                // slave id, the same value mSlaveId holds when connect got none. If that attempt
                // fails or its plaintext lacks the AA header and 55 trailer, the frame is
                // decrypted again with primaryKey, which reSetData derived from the address and
                // mSlaveId.
                if (decryptionData == null || !(decryptionData.startsWith("AA") && decryptionData.endsWith("55"))) {
                    decryptionData = AesUtil.decrypt(data, CryptoKeys.primaryKey);
                }
                // When neither key decrypts, nothing is reported and isVerifyPacket stays true, so
                // the next notification is tried again as a verification frame.
                if (decryptionData != null) {
                    // Offsets are in hex characters. Bytes 1 to 13 (chars 2–27) are checksummed
                    // and compared with byte 14 (chars 28–29). Byte 9 (chars 18–19) is the bind
                    // flag, and bytes 1 to 8 (chars 2–17) become the first half of the session
                    // key.
                    String verify = decryptionData.substring(2, 28);
                    String verifyChecksum = ProtocolUtil.checksum(verify);
                    if (verifyChecksum.equals(decryptionData.substring(28, 30))) {
                        // Only exactly "01" counts as bound. isBind is not read again in this
                        // class before disConnectBle resets it.
                        isBind = decryptionData.substring(18, 20).equals("01");
                        // The session key is the lock's 16 hex characters followed by either
                        // mSlaveId or the zero filler. That gives 32 hex characters when mSlaveId
                        // has 16, as the default does. Every later payload is decrypted with this
                        // key.
                        if (isBind) {
                            //已绑定
                            CryptoKeys.secretKey = decryptionData.substring(2, 18) + mSlaveId;
                        } else {
                            //未绑定
                            CryptoKeys.secretKey = decryptionData.substring(2, 18) + "0000000000000000";
                        }
                        // The flag is cleared before onConnect runs, so the reply to the command
                        // is parsed as a start packet. isStartPacket is still true from reSetData.
                        isVerifyPacket = false;
                        // For command sessions, onConnect builds the request frames and queues the
                        // write on the work thread. So nothing is sent to the lock until
                        // verification has succeeded.
                        mConnectCallBack.onConnect();
                        Logger.log("身份验证成功");
                    } else {
                        Logger.log("校验和错误");
                        executeFailCallBack(1005);
                    }
                }
            } else {

                // Start packet layout: bytes 1 to 4 (chars 2–9) are checksummed against byte 5
                // (chars 10–11). Chars 4–7 hold a version and chars 8–9 hold the number of payload
                // packets that follow.
                if (isStartPacket) {
                    //首包处理
                    String queryChecksum = ProtocolUtil.checksum(data.substring(2, 10));
                    // A bad checksum leaves isStartPacket true, but executeFailCallBack ends the
                    // session anyway.
                    if (queryChecksum.equals(data.substring(10, 12))) {

                        // Each version byte is printed in decimal. For example, chars "010A" give
                        // "1" and "10", so version becomes "1.10".
                        String versionNum = data.substring(4, 8);
                        version = Integer.parseInt(versionNum.substring(0, 2), 16) + "." +
                                Integer.parseInt(versionNum.substring(2, 4), 16);
                        // This count decides which packet counter completes the message. For
                        // example, "03" means the body of the packet with counter 3 triggers
                        // decryption.
                        payloadPacketCount = Integer.parseInt(data.substring(8, 10), 16);
                        isStartPacket = false;
                    } else {
                        Logger.log("校验和错误");
                        executeFailCallBack(1005);
                    }

                } else {

                    // Payload packet layout: "AA", a counter byte, the body, a checksum byte, then
                    // "55". The header and trailer are checked before anything else is parsed.
                    if (!(data.substring(0, 2).equals("AA") && data.substring(data.length() - 2).equals("55"))) {
                        Logger.log("协议头尾错误");
                        executeFailCallBack(1005);
                        return;
                    }

                    // The checksum covers the counter and the body. For a 20-byte packet (40 hex
                    // characters), chars 2–35 are checked against chars 36–37, and the body is
                    // chars 4–35, 16 bytes.
                    String queryChecksum = ProtocolUtil.checksum(data.substring(2, data.length() - 4));
                    if (queryChecksum.equals(data.substring(data.length() - 4, data.length() - 2))) {
                        //校验成功


                        int counter = Integer.parseInt(data.substring(2, 4), 16);

                        // The body is appended before the counter is examined, so payloadData
                        // keeps growing across packets until reSetData or reSetReceiveData empties
                        // it.
                        payloadData.append(data.substring(4, data.length() - 4));

                        // With payloadPacketCount 1, counter 1 completes the message. With a count
                        // of 3, counters 1 and 2 only append and counter 3 decrypts all three
                        // bodies together. Any other counter just appends.
                        if (counter == 0x01) {

                            if (payloadPacketCount == 1) {

                                // The decrypted layout is byte 0 command code, byte 1 param, byte
                                // 2 flag, bytes 3 and 4 not read here, then the content, then a
                                // 2-byte CRC16 over everything before it.
                                String decryptionData = AesUtil.decrypt(payloadData.toString(), CryptoKeys.secretKey);
                                if (decryptionData != null) {

                                    // dealWithPacket reads its dispatch keys from CommandState,
                                    // not from arguments, so these three assignments must happen
                                    // before it is called.
                                    CommandState.commandCode = Integer.parseInt(decryptionData.substring(0, 2), 16);
                                    CommandState.commandParam = Integer.parseInt(decryptionData.substring(2, 4), 16);
                                    CommandState.commandFlag = Integer.parseInt(decryptionData.substring(4, 6), 16);

                                    // The CRC is computed over the raw bytes of all but the last
                                    // two bytes of plaintext, and its hex string is compared with
                                    // the last four characters.
                                    String queryCRC = ProtocolUtil.crc16(ProtocolUtil.hexToBytes(decryptionData.substring(0, decryptionData.length() - 4)));
                                    if (queryCRC.equals(decryptionData.substring(decryptionData.length() - 4))) {

                                        // The content skips the five leading bytes and the CRC.
                                        // For example, a 12-byte plaintext (24 characters) gives
                                        // chars 10–19, five content bytes.
                                        String result = decryptionData.substring(10, decryptionData.length() - 4);
                                        dealWithPacket(result);

                                    } else {
                                        Logger.log("CRC校验错误");
                                        executeFailCallBack(1005);
                                    }
                                } else {
                                    Logger.log("解密出错");
                                    executeFailCallBack(1005);
                                }

                            }

                        } else if (counter == payloadPacketCount) {

                            // This multi-packet path repeats the single-packet steps above on the
                            // concatenated buffer, with the same plaintext layout and the same
                            // failure code.
                            String decryptionData = AesUtil.decrypt(payloadData.toString(), CryptoKeys.secretKey);
                            if (decryptionData != null) {
                                CommandState.commandCode = Integer.parseInt(decryptionData.substring(0, 2), 16);
                                CommandState.commandParam = Integer.parseInt(decryptionData.substring(2, 4), 16);
                                CommandState.commandFlag = Integer.parseInt(decryptionData.substring(4, 6), 16);

                                String queryCRC = ProtocolUtil.crc16(ProtocolUtil.hexToBytes(decryptionData.substring(0, decryptionData.length() - 4)));
                                if (queryCRC.equals(decryptionData.substring(decryptionData.length() - 4))) {

                                    String result = decryptionData.substring(10, decryptionData.length() - 4);
                                    dealWithPacket(result);

                                } else {
                                    Logger.log("CRC校验错误");
                                    executeFailCallBack(1005);
                                }
                            } else {
                                Logger.log("解密出错");
                                executeFailCallBack(1005);
                            }
                        }

                    } else {
                        // A bad packet checksum ends the session with 1005. The partial
                        // payloadData stays until the next reSetData.
                        Logger.log("校验和错误");
                        executeFailCallBack(1005);
                    }
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Logger.log("onDescriptorRead");
        }

        // Descriptor write results are not checked. The session moves on only when the first
        // notification arrives.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

        }

        // This callback and the ones below only log. None of them changes session state or reports
        // anything to the caller.
        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            Logger.log("onReliableWriteCompleted");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Logger.log("onReadRemoteRssi");
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            Logger.log("onMtuChanged");
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            Logger.log("onPhyUpdate");
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            Logger.log("onPhyRead");
        }
    };

    /**
     * The default start behaviour is kept. The service is driven entirely through the binder
     * returned by onBind.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering matches the single registerReceiver call in onCreate. A second onDestroy
        // would throw here.
        unregisterReceiver(mBleStateReceiver);
        mBleStateReceiver = null;
        // After this line a late scan result would find no list, so scans are expected to have
        // stopped before the service is destroyed.
        mDeviceList = null;
        // The work thread started in onCreate ends with the service.
        mWorkHandler.getLooper().quitSafely();
    }

    /**
     * Posted to the work thread by startScan only after isBleOpen was checked there. The private
     * constructor keeps creation inside the service.
     */
    public final class ScanRunnable implements Runnable {
        private ScanRunnable() {
        }

        @Override
        public void run() {
            // A fresh scanner is fetched on every run. The adapter state is checked again because
            // it can change between the post and the run.
            mBleScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            if (isBleOpen) {
                mBleScanner.startScan(scanCallback);
            }
            // Both flags are set even if the adapter turned off meanwhile, and stopScan or the
            // adapter-off path resets them. While isOperating is true, every command returns at
            // once, so a scan must be stopped before any command can start.
            isScanning = true;
            isOperating = true;
            Logger.log("扫描开始");

        }
    }

    /**
     * Posted to the work thread by connectBle. It opens the GATT link and arms the connect
     * timeout.
     */
    public final class ConnectRunnable implements Runnable {
        private ConnectRunnable() {
        }

        @Override
        public void run() {
            // TRANSPORT_LE exists from API 23 on and forces an LE link to dual-mode devices, while
            // older versions let the platform choose. autoConnect is false, so a single direct
            // attempt is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBleGatt = mDevice.getDevice().connectGatt(getBaseContext(),
                        false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBleGatt = mDevice.getDevice().connectGatt(getBaseContext(),
                        false, gattCallback);
            }
            Logger.log("开始连接");
            // After 10 s the session fails with 1002 unless isConnected was set. reSetData sets it
            // as soon as the link comes up, so verification and the reply are not bounded by this
            // timer. removeCallBackAndMessage in disConnectBle cancels the check once a session
            // ends.
            mWorkHandler.postDelayed(() -> {
                if(!isConnected){
                    executeFailCallBack(1002);
                    Log.e("connect", "连接失败---->超时");
                }
            }, 10000);
        }
    }

    /**
     * Follows adapter on/off broadcasts and ends any scan or session that was running when the
     * adapter turned off.
     */
    public final class BleStateReceiver extends BroadcastReceiver {
        private BleStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0, which matches neither state, so such a broadcast changes
            // nothing.
            int bleState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (bleState == BluetoothAdapter.STATE_ON) {
                isBleOpen = true;
                Logger.log("蓝牙开启");
            } else if (bleState == BluetoothAdapter.STATE_OFF) {
                isBleOpen = false;
                Logger.log("蓝牙关闭");

                // A running scan is failed with 1001 and its state reset on the main thread, the
                // same fields stopScan clears. The scanner's own stopScan is not called on this
                // path.
                if (mBleScanner != null && isScanning) {
                    mMainHandler.post(() -> {
                        mBleScanCallBack.onBleScanFailed(1001);
                        isScanning = false;
                        isOperating = false;
                        mBleScanner = null;
                        mBleScanCallBack = null;
                        mDeviceList.clear();
                        removeCallBackAndMessage();
                        Logger.log("扫描停止");
                    });
                }

                // A command session in progress is failed with 1001. executeFailCallBack picks the
                // first registered callback and then disconnects.
                if (mBleGatt != null && isOperating) {
                    executeFailCallBack(1001);
                }
            }
        }
    }

    /**
     * Single cleanup point for a command session. It closes the GATT, resets every per-session
     * field, nulls every command callback and empties both handler queues. Nulling the callbacks
     * is what lets the next command start, since each binder method returns early while its own
     * callback is set.
     */
    private void disConnectBle() {
        if (mBleGatt != null) {
            // disconnect asks the lock to drop the link and close releases the client, so this
            // GATT object delivers no further callbacks.
            mBleGatt.disconnect();
            mBleGatt.close();
            isOperating = false;
            isConnected = false;
            mBleGatt = null;
            Logger.log("断开连接");
        }

        // sendDataLength must return to 0 because dealWithPacket uses it as an offset into
        // key-operation replies. A stale value would shift every field of the next reply.
        sendData = null;
        sendDataLength = 0;
        isBind = false;
        upgradePackageData = null;
        currentIndex = 0;
        packageTotal = 0;
        mWriteCharacteristic = null;
        mNotifyCharacteristic = null;
        // mDevice and mSlaveId are kept, so connect() need only be called once before several
        // commands in a row. mKeyDataList and CryptoKeys are reset elsewhere.
        mConnectCallBack = null;
        mCommonCallBack = null;
        mBindStatusCallBack = null;
        mControlLockCallBack = null;
        mLockTimeCallBack = null;
        mInputLocalCardCallBack = null;
        mInputLocalFingerprintCallBack = null;
        mVolumeCallBack = null;
        mLanguageCallBack = null;
        mUnlockTypeCallBack = null;
        mMotorDirectionCallBack = null;
        mAutoLockCallBack = null;
        mPassageModeCallBack = null;
        mAntiLockCallBack = null;
        mFirmwareVersionCallBack = null;
        mPowerCallBack = null;
        mAntiLockStatusCallBack = null;
        mKeyListCallBack = null;
        mOperateRecordCallBack = null;
        mAuthInfoCallBack = null;
        mRoomInfoCallBack = null;
        mOfflineCardReplaceTimeCallBack = null;
        mUpgradeCallBack = null;
        mAddOnlineKeyCallBack = null;
        mTestCallBack = null;
        // Anything still queued, such as the connect timeout, pending frame writes or later posts,
        // is dropped here. This is why a result callback has to be posted before disConnectBle
        // runs.
        removeCallBackAndMessage();
    }

    /**
     * 去除回调，清空消息
     */
    private void removeCallBackAndMessage() {
        // The null token removes every callback and message from both queues. A runnable that is
        // already running, such as a frame-write loop, still finishes.
        mMainHandler.removeCallbacksAndMessages(null);
        mWorkHandler.removeCallbacksAndMessages(null);
    }


    /**
     * 在主线程
     * 执行失败回调
     *
     * @param errorCode 错误码
     */
    private void executeFailCallBack(int errorCode) {

        // Only the first non-null callback in this fixed order hears the failure, common callback
        // first and test callback last. For example, during a production test with mCommonCallBack
        // set by setUUID, only mCommonCallBack is told. The fields are read when the lambda runs,
        // not when it is posted.
        mMainHandler.post(() -> {
            if (mCommonCallBack != null) {
                mCommonCallBack.onFail(errorCode);

            } else if (mBindStatusCallBack != null) {
                mBindStatusCallBack.onFail(errorCode);

            } else if (mControlLockCallBack != null) {
                mControlLockCallBack.onFail(errorCode);


            } else if (mLockTimeCallBack != null) {
                mLockTimeCallBack.onFail(errorCode);

            } else if (mInputLocalCardCallBack != null) {
                mInputLocalCardCallBack.onFail(errorCode);

            } else if (mInputLocalFingerprintCallBack != null) {
                mInputLocalFingerprintCallBack.onFail(errorCode);

            } else if (mVolumeCallBack != null) {
                mVolumeCallBack.onFail(errorCode);

            } else if (mLanguageCallBack != null) {
                mLanguageCallBack.onFail(errorCode);

            } else if (mUnlockTypeCallBack != null) {
                mUnlockTypeCallBack.onFail(errorCode);

            } else if (mMotorDirectionCallBack != null) {
                mMotorDirectionCallBack.onFail(errorCode);

            } else if (mAutoLockCallBack != null) {

                mAutoLockCallBack.onFail(errorCode);

            } else if (mPassageModeCallBack != null) {
                mPassageModeCallBack.onFail(errorCode);

            } else if (mAntiLockCallBack != null) {
                mAntiLockCallBack.onFail(errorCode);

            } else if (mFirmwareVersionCallBack != null) {
                mFirmwareVersionCallBack.onFail(errorCode);

            } else if (mPowerCallBack != null) {
                mPowerCallBack.onFail(errorCode);

            } else if (mAntiLockStatusCallBack != null) {
                mAntiLockStatusCallBack.onFail(errorCode);

            } else if (mKeyListCallBack != null) {
                mKeyListCallBack.onFail(errorCode);

            } else if (mOperateRecordCallBack != null) {
                mOperateRecordCallBack.onFail(errorCode);

            } else if (mAuthInfoCallBack != null) {

                mAuthInfoCallBack.onFail(errorCode);

            } else if (mRoomInfoCallBack != null) {

                mRoomInfoCallBack.onFail(errorCode);

            } else if (mOfflineCardReplaceTimeCallBack != null) {
                mOfflineCardReplaceTimeCallBack.onFail(errorCode);
            } else if (mUpgradeCallBack != null) {
                mUpgradeCallBack.onFail(errorCode);
            } else if (mAddOnlineKeyCallBack != null) {

                mAddOnlineKeyCallBack.onFail(errorCode);
            }else {

                if (mTestCallBack != null){
                    mTestCallBack.onFail(errorCode);
                }
            }
            // The log line runs even when no callback was registered.
            Logger.log("errorCode = " + errorCode);

            // Every failure ends the session, including failures during production-test mode, and
            // frees all command slots.
            disConnectBle();
        });
    }


    /**
     * 重设数据
     */
    private void reSetData() {
        //初始化密钥
        CryptoKeys.primaryKey = ProtocolUtil.deriveKey(mDevice.getAddress(), mSlaveId);
        // secretKey stays null until a verification frame succeeds, so no payload can be decrypted
        // with a key left over from another session.
        CryptoKeys.secretKey = null;
        //开始接收数据
        isVerifyPacket = true;
        // Arming both flags means the next notification is parsed as a verification frame and the
        // one after it as a start packet.
        isStartPacket = true;
        // Setting isConnected here stops the 10 s connect timeout from firing, and it marks the
        // session as live for the disconnect handling.
        isConnected = true;
        // Leftover payload from a previous session is discarded before any new packet is appended.
        payloadData.delete(0, payloadData.length());

    }

    /**
     * 重设接收的数据
     */
    private void reSetReceiveData() {

        // Any handler that expects another reply on the same connection must call this before that
        // reply arrives. Otherwise the next start packet is parsed as payload and the old payload
        // stays at the front of payloadData.
        isStartPacket = true;
        // Clearing with delete keeps the same StringBuilder instance that handleNotification
        // appends to.
        payloadData.delete(0, payloadData.length());

    }

    /**
     * 当前固件的版本号
     */
    public String version;

    /**
     * 处理返回的数据包
     *
     * @param content 有效负载的内容
     */
    private void dealWithPacket(String content) {

        // Dispatches a decrypted reply on the command code, then on the param. Offsets into
        // content count hex characters. A final reply posts its result and then disConnectBle; a
        // reply that expects a follow-up calls reSetReceiveData and leaves the link open. Unknown
        // codes, params or status values do nothing, and the link stays open.
        int commandCode = CommandState.commandCode;
        int commandParam = CommandState.commandParam;

        switch (commandCode) {

            case 8:
                //绑定相关

                if (commandParam == 0) {
                    // Under code 8, param 0 replies go to mCommonCallBack. Status "01" fails with
                    // 1012, "02" with 1021, and any other status leaves the session open.
                    String status = content.substring(0, 2);
                    switch (status) {
                        case "00":
                            commonSuccessCallBack();
                            break;
                        case "01":
                            commonFailCallBack(1012);
                            break;
                        case "02":
                            commonFailCallBack(1021);
                            break;
                        default:
                            break;
                    }
                } else if (commandParam == 1) {
                    // Param 1 uses the same status byte. Here "01" maps to 1011, and "02" again to
                    // 1021.
                    String status = content.substring(0, 2);
                    switch (status) {
                        case "00":
                            commonSuccessCallBack();
                            break;
                        case "01":
                            commonFailCallBack(1011);
                            break;
                        case "02":
                            commonFailCallBack(1021);
                            break;
                        default:
                            break;
                    }
                } else if (commandParam == 2) {
                    //查询绑定状态

                    String isBind = content.substring(0, 2);
                    // Param 2 answers queryBindStatus. Only "01" and "00" are reported, and both
                    // end the session after the result is delivered.
                    if (isBind.equals("01")) {

                        //已绑定
                        mMainHandler.post(() -> {
                            if (mBindStatusCallBack != null) {
                                mBindStatusCallBack.onQueryResult(true);
                            }
                            disConnectBle();
                        });
                    } else if (isBind.equals("00")) {
                        //未绑定


                        mMainHandler.post(() -> {
                            if (mBindStatusCallBack != null) {
                                mBindStatusCallBack.onQueryResult(false);
                            }
                            disConnectBle();
                        });
                    }
                }

                break;

            case 4:
                //控制门锁

                if (commandParam == 0) {
                    // Code 4 reply: chars 0–3 are not read, then a 4-byte time at chars 4–11, the
                    // raw hex string at chars 12–15, and a one-byte value at chars 16–17. The time
                    // is parsed as Integer and then widened to long.
                    long time = Integer.valueOf(content.substring(4, 12), 16);
                    // This part is passed on as a hex string, not as a number.
                    String degree = content.substring(12, 16);
                    int power = Integer.parseInt(content.substring(16, 18), 16);
                    mMainHandler.post(() -> {
                        if (mControlLockCallBack != null) {

                            mControlLockCallBack.onSuccess(time, degree, power);
                        }
                        disConnectBle();

                    });
                }
                break;

            case 3:
                //密钥操作

                if (commandParam == 0 || commandParam == 1) {
                    //新增在线密钥

                    String status = content.substring(sendDataLength + 4, sendDataLength + 6);
                    // The reply echoes the data that was sent, so the status byte sits 4
                    // characters past sendDataLength. For example, if 20 hex characters were sent,
                    // the status is chars 24–25. The element number is always chars 6–9.
                    int element = Integer.parseInt(content.substring(6, 10), 16);
                    // Failures here go through executeFailCallBack, not commonFailCallBack, so the
                    // stored mAddOnlineKeyCallBack receives them.
                    switch (status) {

                        case "00":
                            //成功

                            mMainHandler.post(() -> {
                                if (mAddOnlineKeyCallBack != null) {
                                    mAddOnlineKeyCallBack.onSuccess(element);
                                }
                                disConnectBle();
                            });
                            break;
                        case "01":
                            executeFailCallBack(1013);
                            break;
                        case "02":
                            executeFailCallBack(1014);
                            break;
                        case "03":
                            executeFailCallBack(1015);
                            break;
                        case "08":
                            executeFailCallBack(1020);
                            break;
                        default:
                            break;
                    }

                } else if (commandParam == 2) {
                    //录入本地卡

                    int cardLength = Integer.parseInt(content.substring(sendDataLength + 4, sendDataLength + 6), 16);
                    // Card reply: a length byte right after the echoed data, then that many card
                    // bytes, then the status. For example, with sendDataLength 20 and length "04",
                    // offset is 28, the card number is chars 26–33 and the status is chars 34–35.
                    int offset = sendDataLength + cardLength * 2;
                    // The status is read at offset + 6, right after the card bytes.
                    String status = content.substring(offset + 6, offset + 8);
                    // The card number stays a hex string, exactly as it appears in the reply.
                    String cardNumber = content.substring(sendDataLength + 6, offset + 6);
                    // As in the add-key reply, the element number is taken from chars 6–9.
                    int element = Integer.parseInt(content.substring(6, 10), 16);
                    switch (status) {

                        case "00":
                            //成功

                            mMainHandler.post(() -> {
                                if (mInputLocalCardCallBack != null) {
                                    mInputLocalCardCallBack.onSuccess(cardNumber, element);
                                }
                                disConnectBle();
                            });
                            break;
                        case "01":
                            executeFailCallBack(1013);
                            break;
                        case "02":
                            executeFailCallBack(1014);
                            break;
                        case "03":
                            executeFailCallBack(1015);
                            break;
                        case "04":
                            executeFailCallBack(1016);
                            break;
                        case "05":
                            executeFailCallBack(1017);
                            break;
                        case "06":
                            executeFailCallBack(1018);
                            break;
                        case "07":
                            // "07" means the lock is waiting for a card. The connection stays
                            // open, and the buffer is reset at once for the result that follows.
                            reSetReceiveData();
                            mMainHandler.post(() -> {
                                if (mInputLocalCardCallBack != null) {
                                    mInputLocalCardCallBack.onStart();
                                }
                            });
                            break;
                        case "08":
                            executeFailCallBack(1020);
                            break;
                        default:
                            break;
                    }

                } else if (commandParam == 11) {
                    //取消录入本地卡

                    if (content.substring(0, 2).equals("00")) {
                        // Only "00" is reported. cancelInputLocalCard already moved the session
                        // onto mCommonCallBack, so the cancel result reaches that callback and
                        // then the session ends.
                        commonSuccessCallBack();
                    }

                } else if (commandParam == 5) {
                    //录入本地指纹

                    int dataLength = Integer.parseInt(content.substring(sendDataLength + 4, sendDataLength + 6), 16);
                    // Fingerprint reply: a length byte after the echoed data, then the status
                    // fields at offset + 4. For example, with sendDataLength 20 and length "01",
                    // offset is 22, so the processing value is chars 26–27, progress 28–29, steps
                    // 30–31 and status 32–33.
                    int offset = sendDataLength + dataLength * 2;
                    int processingStatus = Integer.parseInt(content.substring(offset + 4, offset + 6), 16);
                    int progress = Integer.parseInt(content.substring(offset + 6, offset + 8), 16);
                    int steps = Integer.parseInt(content.substring(offset + 8, offset + 10), 16);
                    // Every field is parsed before the status is switched on, so a short final
                    // reply with a valid status still throws if the progress fields are missing.
                    String status = content.substring(offset + 10, offset + 12);
                    int element = Integer.parseInt(content.substring(6, 10), 16);
                    switch (status) {

                        case "00":
                            //成功

                            mMainHandler.post(() -> {
                                if (mInputLocalFingerprintCallBack != null) {
                                    mInputLocalFingerprintCallBack.onSuccess(element);
                                }
                                disConnectBle();
                            });
                            break;
                        case "01":
                            executeFailCallBack(1013);
                            break;
                        case "02":
                            executeFailCallBack(1014);
                            break;
                        case "03":
                            executeFailCallBack(1015);
                            break;
                        case "04":
                            executeFailCallBack(1016);
                            break;
                        case "05":
                            // "05" is an intermediate progress report. The connection stays open,
                            // and each report is followed by another reply, so the buffer is reset
                            // at once.
                            reSetReceiveData();
                            mMainHandler.post(() -> {
                                if (mInputLocalFingerprintCallBack != null) {
                                    mInputLocalFingerprintCallBack.onProcessing(processingStatus, progress, steps);
                                }
                            });
                            break;
                        case "06":
                            executeFailCallBack(1018);
                            break;
                        // Like the card "07" case, the lock is waiting for a finger. The buffer is
                        // reset for the next reply and the link stays open.
                        case "07":
                            reSetReceiveData();
                            mMainHandler.post(() -> {
                                if (mInputLocalFingerprintCallBack != null) {
                                    mInputLocalFingerprintCallBack.onStart();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } else if (commandParam == 4) {
                    //取消录入指纹

                    if (content.substring(0, 2).equals("00")) {
                        // Only "00" ends the session, and the result goes to mCommonCallBack,
                        // which cancelInputLocalFingerprint installed.
                        commonSuccessCallBack();
                    }

                } else if (commandParam >= 6 && commandParam <= 10) {
                    // For params 6 to 10 the status byte directly follows the echoed request, at
                    // sendDataLength. "01" maps to 1019, and other values leave the session open.
                    String status = content.substring(sendDataLength, sendDataLength + 2);
                    if (status.equals("00")) {
                        commonSuccessCallBack();
                    } else if (status.equals("01")) {
                        commonFailCallBack(1019);
                    }

                } else if (commandParam == 12) {
                    // Param 12 reads its status at the same offset. Its failure codes are 1013,
                    // 1024 and 1025.
                    String status = content.substring(sendDataLength, sendDataLength + 2);
                    switch (status) {
                        case "00":
                            commonSuccessCallBack();
                            break;
                        case "01":
                            commonFailCallBack(1013);
                            break;
                        case "02":
                            commonFailCallBack(1024);
                            break;
                        case "03":
                            commonFailCallBack(1025);
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 2:
                //查询与设置

                if (commandParam == 0 || commandParam == 1) {
                    //锁时间

                    long time = Integer.valueOf(content.substring(0, 8), 16);
                    // Code 2 replies mostly come in query/set pairs that share one parser, so
                    // setting a value reports back the value the lock returns. Here chars 0–7
                    // carry a 4-byte time.
                    mMainHandler.post(() -> {
                        if (mLockTimeCallBack != null) {

                            mLockTimeCallBack.onSuccess(time);
                        }
                        disConnectBle();
                    });

                } else if (commandParam >= 2 && commandParam <= 5) {
                    //音量

                    int volumeValue = Integer.valueOf(content.substring(0, 2), 16);


                    // The one-byte volume is delivered for all four volume params, whether it came
                    // from a query or a set.
                    mMainHandler.post(() -> {
                        if (mVolumeCallBack != null) {

                            mVolumeCallBack.onSuccess(volumeValue);
                        }
                        disConnectBle();
                    });

                } else if (commandParam == 6 || commandParam == 7) {
                    //语言

                    int languageType = Integer.valueOf(content.substring(0, 2), 16);


                    mMainHandler.post(() -> {
                        if (mLanguageCallBack != null) {

                            mLanguageCallBack.onSuccess(languageType);
                        }
                        disConnectBle();
                    });

                } else if (commandParam == 8 || commandParam == 9) {
                    //默认开锁方式

                    int typeFlag = Integer.valueOf(content.substring(0, 2), 16);


                    mMainHandler.post(() -> {
                        if (mUnlockTypeCallBack != null) {

                            mUnlockTypeCallBack.onSuccess(typeFlag);
                        }
                        disConnectBle();
                    });

                } else if (commandParam == 10 || commandParam == 11) {
                    //电机方向

                    int direction = Integer.valueOf(content.substring(0, 2), 16);


                    mMainHandler.post(() -> {
                        if (mMotorDirectionCallBack != null) {

                            mMotorDirectionCallBack.onSuccess(direction);
                        }
                        disConnectBle();
                    });

                } else if (commandParam == 12 || commandParam == 13) {
                    //自动锁

                    long time = Integer.valueOf(content.substring(0, 8), 16);


                    mMainHandler.post(() -> {
                        if (mAutoLockCallBack != null) {

                            mAutoLockCallBack.onSuccess(time);
                        }
                        disConnectBle();
                    });
                } else if (commandParam == 14) {
                    //查询通道模式

                    int timeAreaCount = Integer.valueOf(content.substring(0, 2), 16);
                    // Passage mode reply: the count is byte 0, the order list comes from chars
                    // 2–9, and the frequency list reuses byte 4 (chars 8–9), which is also the
                    // last byte of the order range. Start and end times follow at chars 10–13 and
                    // 14–17.
                    List<Integer> frequencyList = ProtocolUtil.parseFrequencyList(timeAreaCount, content.substring(8, 10));
                    List<Integer> order = ProtocolUtil.parseOrderList(timeAreaCount, content.substring(2, 10));
                    String startTime = ProtocolUtil.parseTimeString(timeAreaCount, content.substring(10, 14));
                    String endTime = ProtocolUtil.parseTimeString(timeAreaCount, content.substring(14, 18));

                    // Params 15, 20, 22 and 24 below report success to mCommonCallBack without
                    // reading the content at all.
                    mMainHandler.post(() -> {
                        if (mPassageModeCallBack != null) {

                            mPassageModeCallBack.onSuccess(timeAreaCount, frequencyList, order, startTime, endTime);
                        }
                        disConnectBle();
                    });
                } else if (commandParam == 15) {
                    //设置通道模式

                    commonSuccessCallBack();

                } else if (commandParam == 16 || commandParam == 17) {
                    //防撬，设备的值与回调的值相反

                    int enable = Integer.valueOf(content.substring(0, 2), 16) == 0 ? 1 : 0;


                    // The lock's value is inverted before delivery: 0 becomes 1 and any other
                    // value becomes 0. This mirrors setAntiLockPermission, which sends "01" for 0
                    // and "00" otherwise.
                    mMainHandler.post(() -> {
                        if (mAntiLockCallBack != null) {

                            mAntiLockCallBack.onSuccess(enable);
                        }
                        disConnectBle();
                    });

                } else if (commandParam == 18) {
                    //查询固件版本号

                    String softVer = ProtocolUtil.parseFirmwareVersion(content.substring(0, 8));

                    // The firmware version is formatted by parseFirmwareVersion from the first 4
                    // bytes.
                    mMainHandler.post(() -> {
                        if (mFirmwareVersionCallBack != null) {

                            mFirmwareVersionCallBack.onSuccess(softVer);
                        }
                        disConnectBle();
                    });
                } else if (commandParam == 19){
                    //查询锁电量

                    int percentage = Integer.valueOf(content.substring(0, 2), 16);

                    // The battery value is a single byte, so it ranges from 0 to 255.
                    mMainHandler.post(() -> {

                        if (mPowerCallBack != null) {

                            mPowerCallBack.onSuccess(percentage);
                        }
                        disConnectBle();
                    });
                } else if (commandParam == 21) {
                    //查询身份验证信息

                    String houseHoldId = content.substring(0, 8);
                    // The two 4-byte ids are passed on as hex strings; only sn, byte 8, is parsed
                    // into a number.
                    String roomId = content.substring(8, 16);
                    int sn = Integer.valueOf(content.substring(16, 18), 16);

                    mMainHandler.post(() -> {
                        if (mAuthInfoCallBack != null) {

                            mAuthInfoCallBack.onSuccess(houseHoldId, roomId, sn);
                        }
                        disConnectBle();
                    });

                } else if (commandParam == 20) {
                    //设置身份验证信息

                    commonSuccessCallBack();

                } else if (commandParam == 23) {
                    //查询房间信息

                    int householdId = Integer.valueOf(content.substring(0, 2), 16);
                    // Room reply: household and room are one byte each, and sn is 2 bytes at chars
                    // 4–7.
                    int roomId = Integer.valueOf(content.substring(2, 4), 16);
                    int sn = Integer.valueOf(content.substring(4, 8), 16);

                    mMainHandler.post(() -> {
                        if (mRoomInfoCallBack != null) {
                            mRoomInfoCallBack.onSuccess(householdId, roomId, sn);
                        }
                        disConnectBle();
                    });


                } else if (commandParam == 22) {
                    //设置房间信息

                    commonSuccessCallBack();

                } else if (commandParam == 25) {
                    //查询离线卡替换时间

                    long userTime = Integer.valueOf(content.substring(0, 8), 16);
                    // Five consecutive 4-byte values fill chars 0–39. Each is parsed as Integer,
                    // so any value of 0x80000000 or more throws and ends the session with 1005.
                    long distributeNetTime = Integer.valueOf(content.substring(8, 16), 16);
                    long password = Integer.valueOf(content.substring(16, 24), 16);
                    long cardTime = Integer.valueOf(content.substring(24, 32), 16);
                    long restoreCardTime = Integer.valueOf(content.substring(32, 40), 16);


                    // Delivery and disconnect happen in notifyOfflineCardReplaceTime, which runs
                    // on the main thread through this post.
                    mMainHandler.post(() -> {
                        notifyOfflineCardReplaceTime(userTime, distributeNetTime, password, cardTime, restoreCardTime);

                    });

                } else if (commandParam == 24) {
                    //设置离线卡替换时间

                    commonSuccessCallBack();

                }
                break;

            case 6:
                //查询防撬状态

                if (commandParam == 0) {
                    // Code 6 param 0 carries a single status byte, delivered unchanged, unlike the
                    // inverted anti-lock setting.
                    int value = Integer.valueOf(content.substring(0, 2), 16);

                    mMainHandler.post(() -> {
                        if (mAntiLockStatusCallBack != null) {

                            mAntiLockStatusCallBack.onSuccess(value);
                        }
                        disConnectBle();
                    });
                }
                break;

            case 7:
                //查询开锁密钥列表

                if (commandParam == 1) {
                    // Code 7 pages the key list. A page whose first 2 bytes are zero ends the
                    // listing; any other page is parsed, stored and followed by a request for the
                    // next page.
                    if (Integer.valueOf(content.substring(0, 4), 16) == 0) {
                        // The callback receives mKeyDataList itself, and the list is cleared right
                        // after onSuccess returns, so a callback that keeps the keys must copy
                        // them during onSuccess.
                        mMainHandler.post(() -> {
                            if (mKeyListCallBack != null) {
                                mKeyListCallBack.onSuccess(mKeyDataList);
                            }
                            disConnectBle();
                            mKeyDataList.clear();
                        });
                    } else {
                        //继续请求下一页
                        List<KeyData> keyDataList = ProtocolUtil.parseKeyList(content);
                        // Pages accumulate in arrival order. queryKeyList clears the list before
                        // the first request.
                        mKeyDataList.addAll(keyDataList);
                        reSetReceiveData();
                        // The buffer is reset before this request so that its reply starts a new
                        // start packet. The same "01" request is repeated until the empty page
                        // arrives.
                        sendData(FrameBuilder.encodeOp7_0_0("01"));
                    }
                }
                break;

            case 5:
                // 操作记录

                if (commandParam == 1) {
                    // Code 5 param 1 is a single reply holding all records. It is parsed whole and
                    // the session ends.
                    List infoList = ProtocolUtil.parseOperateRecords(content);
                    mMainHandler.post(() -> {
                        if (mOperateRecordCallBack != null) {

                            mOperateRecordCallBack.onSuccess(infoList);
                        }
                        disConnectBle();
                    });
                }
                break;

            case 9:
                //错误响应

                if (commandParam == 0) {
                    // All code 9 replies fail through executeFailCallBack, so whichever callback
                    // is registered first hears them. Params 0 to 3 give 1005, 4 gives 1011, 5
                    // gives 1016, and others are ignored.
                    Logger.log("格式错误");
                    executeFailCallBack(1005);
                } else if (commandParam == 1) {
                    Logger.log("索引错误");
                    executeFailCallBack(1005);
                } else if (commandParam == 2) {
                    Logger.log("校验错误");
                    executeFailCallBack(1005);
                } else if (commandParam == 3) {
                    Logger.log("无效指令");
                    executeFailCallBack(1005);
                } else if (commandParam == 4) {
                    Logger.log("门锁未绑定");
                    executeFailCallBack(1011);
                } else if (commandParam == 5) {
                    Logger.log("超时");
                    executeFailCallBack(1016);
                }
                break;

            case 1:
                //固件升级

                if (commandParam == 0) {
                    //获取更新包范围

                    String status = content.substring(2, 4);
                    // The upgrade file-type reply names which part of the file to send: "00" picks
                    // block 0, "01" block 1 and "02" the whole file. Chars 0–1 are not read, and
                    // any other status stops the upgrade silently.
                    switch (status) {

                        case "00":

                            // Blocks come from parseUpgradeFile in otaUpgrade. An invalid block
                            // fails with 1023.
                            if (mBlockList.get(0).isValid) {

                                //包有效

                                reSetReceiveData();

                                int start = mBlockList.get(0).getStart();
                                int end = mBlockList.get(0).getEnd();
                                // Block offsets count bytes, so they are doubled to index hex
                                // characters. For example, start 16 and end 1040 keep chars
                                // 32–2079, 1024 bytes. upgradePackageData is replaced by this
                                // slice.
                                upgradePackageData = upgradePackageData.substring(start * 2, end * 2);

                                // Chunk numbering starts at 1. The ACK handler below advances the
                                // index and uses it to cut each next slice.
                                currentIndex = 1;
                                packageTotal = ProtocolUtil.countPackages(upgradePackageData);
                                // The package info is sent first. The lock's code 1 param 1 reply
                                // then triggers the first chunk.
                                sendData(FrameBuilder.encodeOp1_1_0(ProtocolUtil.buildPackageInfo(upgradePackageData)));
                            } else {

                                //包无效

                                Logger.log("更新包文件无效");
                                executeFailCallBack(1023);
                            }
                            break;
                        case "01":

                            if (mBlockList.get(1).isValid) {
                                //包有效

                                reSetReceiveData();

                                int start = mBlockList.get(1).getStart();
                                int end = mBlockList.get(1).getEnd();
                                upgradePackageData = upgradePackageData.substring(start * 2, end * 2);

                                currentIndex = 1;
                                packageTotal = ProtocolUtil.countPackages(upgradePackageData);
                                sendData(FrameBuilder.encodeOp1_1_0(ProtocolUtil.buildPackageInfo(upgradePackageData)));
                            } else {
                                //包无效

                                Logger.log("更新包文件无效");
                                executeFailCallBack(1023);
                            }

                            break;

                        case "02":
                            //使用整个文件

                            reSetReceiveData();

                            // With the whole file, upgradePackageData is kept as parsed and
                            // counted in packages.
                            currentIndex = 1;
                            packageTotal = ProtocolUtil.countPackages(upgradePackageData);
                            sendData(FrameBuilder.encodeOp1_1_0(ProtocolUtil.buildPackageInfo(upgradePackageData)));

                            break;
                        default:

                            break;
                    }

                } else if (commandParam == 1) {
                    //发送第一块

                    reSetReceiveData();

                    // Each chunk covers 1024 bytes, 2048 hex characters. With one package the
                    // whole remaining data is sent; otherwise chars 0–2047.
                    String upgradeSegment;
                    if (packageTotal == 1) {
                        upgradeSegment = ProtocolUtil.buildChunk(currentIndex, upgradePackageData);
                    } else {
                        upgradeSegment = ProtocolUtil.buildChunk(currentIndex, upgradePackageData.substring(0, currentIndex * 1024 * 2));
                    }

                    // Progress starts at 0 of packageTotal before any chunk is acknowledged.
                    mMainHandler.post(() -> {
                        if (mUpgradeCallBack != null) {
                            mUpgradeCallBack.onUpdating(0, packageTotal);
                        }
                    });

                    sendData(FrameBuilder.encodeOp1_2_0(upgradeSegment));

                } else if (commandParam == 2) {
                    //升级ACK

                    String status = content.substring(0, 2);
                    // Each "00" ACK advances currentIndex and sends the next slice. For example,
                    // if countPackages gives 3 for 2500 bytes (5000 characters): chunk 1 is chars
                    // 0–2047; the next ACK sends chars 2048–4095; the next sends chars 4096–4999
                    // as the last chunk; the ACK after that sends the end command.
                    switch (status) {
                        case "00":
                            //下载成功

                            currentIndex = currentIndex + 1;

                            // The reported progress is the number of chunks acknowledged so far,
                            // currentIndex minus 1.
                            mMainHandler.post(() -> {
                                if (mUpgradeCallBack != null) {

                                    mUpgradeCallBack.onUpdating((currentIndex - 1), packageTotal);
                                    Logger.log((currentIndex - 1) + "/" + packageTotal);
                                }
                            });

                            // The reset has to happen before the next chunk is sent, so that the
                            // ACK for it starts a new message.
                            reSetReceiveData();

                            if (currentIndex < packageTotal) {

                                sendData(FrameBuilder.encodeOp1_2_0(
                                        ProtocolUtil.buildChunk(currentIndex, upgradePackageData.substring((currentIndex - 1) * 1024 * 2, currentIndex * 1024 * 2))));


                            } else if (currentIndex == packageTotal) {

                                // The final chunk takes everything from its start to the end of
                                // the data, so it may be shorter than 2048 characters.
                                sendData(FrameBuilder.encodeOp1_2_0(
                                        ProtocolUtil.buildChunk(currentIndex, upgradePackageData.substring((currentIndex - 1) * 1024 * 2))));
                            } else {

                                // Once currentIndex passes packageTotal, every chunk has been
                                // acknowledged and only the end command is left.
                                sendData(FrameBuilder.encodeOp1_3_0("00"));
                            }
                            break;
                        case "01":
                            //下载失败

                            Logger.log("下载失败");
                            // Both download failure and illegal firmware end the upgrade with
                            // 1005.
                            executeFailCallBack(1005);
                            break;
                        case "02":
                            //非法固件

                            Logger.log("非法固件");
                            executeFailCallBack(1005);
                            break;
                        default:
                            break;
                    }
                } else if (commandParam == 3) {
                    //升级结束

                    String status = content.substring(0, 2);
                    Logger.log("升级完成");
                    // Any status other than "00" is delivered as onComplete(false). Both outcomes
                    // end the session through the post below.
                    if (status.equals("00")) {

                        mMainHandler.post(() -> {
                            if (mUpgradeCallBack != null) {

                                mUpgradeCallBack.onComplete(true);

                            }
                        });
                    } else {
                        mMainHandler.post(() -> {
                            if (mUpgradeCallBack != null) {

                                mUpgradeCallBack.onComplete(false);

                            }
                        });
                    }

                    // Queued behind the result, so the session ends after onComplete is delivered.
                    mMainHandler.post(this::disConnectBle);
                }
                break;
            case 10:
                //产测
                Logger.log(content);
                // Production-test replies keep the link open by resetting the buffer, except for
                // the exit reply, so the test methods can send further commands over the same
                // connection.
                if (commandParam == 0) {
                    String status = content.substring(0, 2);
                    if (status.equals("00")) {
                        Logger.log("进入产测模式");
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.enter();
                            }
                        });
                        // Once enter() is posted, the session stays open. setUUID, setTime,
                        // queryTime and exitTest require isOperating and a non-null mTestCallBack,
                        // and this is where those hold.
                        reSetReceiveData();
                    } else if (content.substring(0, 2).equals("01")) {
                        Logger.log("退出产测模式");
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.exit();
                            }
                        });
                        // disConnectBle is queued behind exit(), so the test callback is told
                        // before it is cleared.
                        mMainHandler.post(this::disConnectBle);
                    }
                } else if (commandParam == 1) {
                    Logger.log("设置UUID成功");
                    Logger.log(content);
                    mMainHandler.post(() -> {
                        if (mCommonCallBack != null) {
                            mCommonCallBack.onSuccess();
                            // The callback is cleared here instead of by disConnectBle, so that
                            // another test command can be sent on the same link; setUUID and
                            // setTime return early while mCommonCallBack is set.
                            mCommonCallBack = null;
                        }
                    });
                    reSetReceiveData();
                } else if (commandParam == 2) {
                    Logger.log("查询时间成功");
                    // The test-mode time reply has the same 4-byte layout as code 2 param 0, and
                    // it also clears its callback so that queryTime can be called again.
                    long time = Integer.valueOf(content.substring(0, 8), 16);
                    mMainHandler.post(() -> {
                        if (mLockTimeCallBack != null) {
                            mLockTimeCallBack.onSuccess(time);
                            mLockTimeCallBack = null;
                        }
                    });
                    reSetReceiveData();
                } else if (commandParam == 3) {
                    Logger.log("设置时间成功");
                    mMainHandler.post(() -> {
                        if (mCommonCallBack != null) {
                            mCommonCallBack.onSuccess();
                            mCommonCallBack = null;
                        }
                    });
                    reSetReceiveData();
                } else if (commandParam == 4) {
                    // Four status bytes in chars 0–7 are each reported as signalChange(index,
                    // value) with index 0 to 3. Only "00" and "01" are reported, and other values
                    // are skipped.
                    if (content.substring(0, 2).equals("00")) {
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.signalChange(0, 0);
                            }
                        });
                    } else if (content.substring(0, 2).equals("01")) {
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.signalChange(0, 1);
                            }
                        });
                    }

                    if (content.substring(2, 4).equals("00")) {
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.signalChange(1, 0);
                            }
                        });
                    } else if (content.substring(2, 4).equals("01")) {
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.signalChange(1, 1);
                            }
                        });
                    }

                    if (content.substring(4, 6).equals("00")) {
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.signalChange(2, 0);
                            }
                        });

                    } else if (content.substring(4, 6).equals("01")) {
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.signalChange(2, 1);
                            }
                        });
                    }

                    if (content.substring(6, 8).equals("00")) {
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.signalChange(3, 0);
                            }
                        });
                    } else if (content.substring(6, 8).equals("01")) {
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.signalChange(3, 1);
                            }
                        });
                    }
                    reSetReceiveData();
                } else if(commandParam == 5){
                    // Unlock reports use type 0 or 1 with no data, or type 2 with a card number.
                    // Unknown types are ignored, but the buffer is still reset.
                    if (content.substring(0,2).equals("00")){
                        Logger.log("指纹开锁上报");
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.unlock(0,null);
                            }
                        });
                    }else if (content.substring(0,2).equals("01")){
                        Logger.log("密码开锁上报");
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.unlock(1,null);
                            }
                        });
                    }else if (content.substring(0,2).equals("02")){
                        Logger.log("卡片开锁上报");
                        int contentLength = Integer.parseInt(content.substring(2,4),16);
                        // The card number follows its length byte. For example, content
                        // "0204A1B2C3D4" gives length 4 and card chars 4–11, "A1B2C3D4".
                        String cardNumber = content.substring(4,4+2*contentLength);
                        mMainHandler.post(() -> {
                            if (mTestCallBack != null) {
                                mTestCallBack.unlock(2,cardNumber);
                            }
                        });
                    }
                    reSetReceiveData();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 在主线程
     * 执行成功回调
     */
    private void commonSuccessCallBack() {

        // Only mCommonCallBack is told about success. The session ends even when it is null, which
        // also clears any other callback still registered.
        mMainHandler.post(() -> {

            if (mCommonCallBack != null) {
                mCommonCallBack.onSuccess();
            }

            // The cleanup runs inside the same post as the result, after it, so the callback
            // always runs before the fields are cleared.
            disConnectBle();
        });
    }

    /**
     * 在主线程
     * 执行失败回调
     *
     * @param errorCode 错误码
     */
    private void commonFailCallBack(int errorCode) {

        // Unlike executeFailCallBack, only mCommonCallBack hears the failure; other registered
        // callbacks are cleared by disConnectBle without any result.
        mMainHandler.post(() -> {

            if (mCommonCallBack != null) {
                mCommonCallBack.onFail(errorCode);
                Logger.log("errorCode = " + errorCode);
            }

            disConnectBle();
        });
    }

    /**
     * 连接外设 并 发送数据
     *
     * @param data 要发送的数据
     */
    private void connectAndSendData(String data) {

        // When the adapter is off, the command fails with 1001 and no connection is attempted.
        if (!isBleOpen) {
            executeFailCallBack(1001);
            return;
        }

        // The anonymous callback becomes mConnectCallBack. onConnect is called from
        // handleNotification after verification succeeds, and onDisconnect from a link drop, or
        // from connectBle when the adapter is off.
        connectBle(new ConnectCallBack() {
            @Override
            public void onConnect() {
                // Frames are built on the GATT callback thread and written in order on the work
                // thread, so a write never blocks a notification.
                List<byte[]> frameList = FrameBuilder.buildFrames(data);
                mWorkHandler.post(() -> {
                    for (byte[] datas : frameList) {
                        if (mWriteCharacteristic != null) {
                            mWriteCharacteristic.setValue(datas);
                        }
                        // Writing needs both a live GATT object and a true result from
                        // setCharacteristicNotification on the write characteristic. Otherwise the
                        // frame is skipped.
                        if (mBleGatt != null && mBleGatt.setCharacteristicNotification(mWriteCharacteristic, true)) {
                            try {
                                boolean result = mBleGatt.writeCharacteristic(mWriteCharacteristic);
                                // A failed write is retried up to five times, 50 ms apart, so each
                                // frame gets at most six attempts and about 250 ms of extra delay.
                                // After the last failure the loop moves on to the next frame.
                                int times = 0;
                                //写入失败时最多重试5次
                                while (!result && times < 5) {
                                    times++;
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    result = mBleGatt.writeCharacteristic(mWriteCharacteristic);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // The 10 ms pause between frames paces the writes, since no write
                            // completion is awaited.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // When CommandState holds code 7 and param 0 once the frames are written, a
                    // "01" request follows at once without waiting for a reply. The buffer is
                    // reset first so that the reply to it is parsed from a start packet.
                    if (CommandState.commandCode == 7 && CommandState.commandParam == 0) {
                        //查询开锁密钥列表命令

                        reSetReceiveData();
                        sendData(FrameBuilder.encodeOp7_0_0("01"));
                    }
                });
            }

            @Override
            public void onDisconnect() {
                // A dropped link during a command session fails with 1004 and runs the full
                // disconnect cleanup.
                executeFailCallBack(1004);
            }
        });
    }

    /**
     * 连接外设
     *
     * @param connectCallBack 连接回调
     */
    private void connectBle(ConnectCallBack connectCallBack) {

        // Only one connection attempt may be pending. A second request is ignored without any
        // callback.
        if (mConnectCallBack != null) {
            return;
        }
        mConnectCallBack = connectCallBack;
        if (mDevice != null) {
            if (isBleOpen) {
                // isOperating is set on the caller's thread right after the post, so a command
                // issued immediately afterwards already sees the slot as busy.
                mWorkHandler.post(new ConnectRunnable());
                isOperating = true;
            } else {
                // This runs only if the adapter turned off after connectAndSendData checked it.
                // The callback's onDisconnect then reports 1004 from the work thread.
                mWorkHandler.post(() -> mConnectCallBack.onDisconnect());
            }
        } else {
            Logger.log("请先连接设备");
            // connect() has to be called first to choose a device. Without one the command fails
            // with 1003 and its slot is freed.
            executeFailCallBack(1003);
        }
    }

    /**
     * 发送数据
     *
     * @param data 要发送的数据
     */
    private void sendData(String data) {

        // sendData writes on the existing link, for paging, upgrade chunks, cancels and test
        // commands. It never connects.
        if (!isBleOpen) {
            executeFailCallBack(1001);
            return;
        }
        // The frames are built on the calling thread before being queued, the same split
        // connectAndSendData uses.
        List<byte[]> frameList = FrameBuilder.buildFrames(data);
        mWorkHandler.post(() -> {
            for (byte[] datas : frameList) {
                if (mWriteCharacteristic != null) {
                    mWriteCharacteristic.setValue(datas);
                }
                if (mBleGatt != null) {
                    mBleGatt.setCharacteristicNotification(mWriteCharacteristic, true);
                    // Unlike the first send in connectAndSendData, the write result is not checked
                    // and not retried; each frame is logged as attempted.
                    mBleGatt.writeCharacteristic(mWriteCharacteristic);
                    Logger.log("发送数据：" + ProtocolUtil.bytesToHex(datas));
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 在主线程
     * 通知离线卡替换时间
     */
    void notifyOfflineCardReplaceTime(long userTime, long distributeNet, long password, long cardTime, long restoreCardTime){

        // Runs on the main thread through a post from dealWithPacket, and ends the session even
        // when no callback is registered.
        if (mOfflineCardReplaceTimeCallBack != null) {
            mOfflineCardReplaceTimeCallBack.onSuccess(userTime, distributeNet,
                    password, cardTime, restoreCardTime);
        }
        disConnectBle();
    }

    /**
     * Public API of the service. Every command method first checks its own callback field and
     * isOperating and returns silently when either shows the slot is busy. It then stores the
     * callback before validating, so that a 1013 validation failure reaches that callback and
     * frees the slot.
     */
    public class BleBinder extends Binder {
        /**
         * 开始扫描
         *
         * @param bleScanCallBack 扫描结果回调
         */
        public void startScan(BleScanCallBack bleScanCallBack) {

            // This first check runs unlocked. The synchronized block below locks this binder
            // instance, and each onBind returns a new one.
            if (mBleScanCallBack != null || isScanning || isOperating) {
                return;
            }
            synchronized (this) {
                if (mBleScanCallBack == null) {
                    mBleScanCallBack = bleScanCallBack;
                    if (isBleOpen) {
                        mWorkHandler.post(new ScanRunnable());
                    } else {
                        // Failure with the adapter off is reported on the main thread.
                        // removeCallBackAndMessage then also drops any other pending posts.
                        mMainHandler.post(() -> {
                            mBleScanCallBack.onBleScanFailed(1001);
                            mBleScanCallBack = null;
                            removeCallBackAndMessage();
                        });
                    }
                }
            }
        }

        /**
         * 停止扫描
         */
        public void stopScan() {
            // Acts only when a scan is marked running; otherwise the call does nothing.
            if (mBleScanner != null && isScanning) {
                if (isBleOpen) {
                    mBleScanner.stopScan(scanCallback);
                }
                isScanning = false;
                isOperating = false;
                mBleScanner = null;
                mBleScanCallBack = null;
                // Clearing the reported-name list lets a later scan report the same devices again.
                mDeviceList.clear();
                removeCallBackAndMessage();
                Logger.log("扫描停止");
            }
        }

        /**
         * 连接设备
         *
         * @param device 要连接的设备
         * @param slaveId 手机id
         */
        public void connect(YYNDevice device, String slaveId) {
            // Only records the target; no connection is made until a command runs. mDevice
            // survives disConnectBle, so one call serves any number of later commands.
            mDevice = device;
            // A null slave id, the literal text "null" or a blank string falls back to the
            // default. The value is used in primaryKey, in the session key and in the bind
            // payloads.
            if (slaveId != null && !slaveId.equals("null") && slaveId.trim().length() != 0) {
                mSlaveId = slaveId;
            } else {
                mSlaveId = "0000000000000000";
            }
        }

        /**
         * 连接设备
         *
         * @param address 要连接设备的地址
         * @param slaveId 手机Id
         */
        public void connect(String address,String slaveId) {
            // getRemoteDevice throws IllegalArgumentException for a malformed address. The extra
            // arguments true and 40 are passed as they stand.
            mDevice = new YYNDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), address, true, 40);
            if (slaveId != null && !slaveId.equals("null") && slaveId.trim().length() != 0) {
                mSlaveId = slaveId;
            } else {
                mSlaveId = "0000000000000000";
            }
        }

        /**
         * 绑定
         *
         * @param commonCallBack 指令回调
         */
        public void bind(CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            // The payload is a fixed leading field followed by mSlaveId. Its reply is code 8 param
            // 0, which reports to mCommonCallBack.
            connectAndSendData(FrameBuilder.encodeOp8_0_0("0000000000000000000000000000" + mSlaveId));
        }

        /**
         * 绑定
         *
         * @param uid 用户id
         * @param authorityValue 权限值
         * @param loseTime 失效时间
         * @param commonCallBack 指令回调
         */
        public void bind(int uid, int authorityValue, int loseTime, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // Validation happens after the callback is stored, so the 1013 failure is delivered to
            // mCommonCallBack and disConnectBle then frees the slot.
            if (!ProtocolUtil.isValidIdParams(uid, authorityValue, loseTime)) {

                executeFailCallBack(1013);
                return;
            }

            // mSlaveId is part of the bind data, so connect() must have been given the intended
            // slave id before binding.
            String data = ProtocolUtil.buildBindData(uid, authorityValue, loseTime, mSlaveId);
            connectAndSendData(FrameBuilder.encodeOp8_0_0(data));
        }

        /**
         * 绑定
         *
         * @param commonCallBack 指令回调
         */
        public void bind(String first, String second, int value, int value1, int value2, int value3,
                         CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // The extended form validates only the four numeric values; first and second go
            // straight into the payload.
            if (!ProtocolUtil.isValidBindParams(value1, value2, value3, value)) {

                executeFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.buildExtendedBindData(first, second, value, value1, value2, value3, mSlaveId);
            connectAndSendData(FrameBuilder.encodeOp8_0_0(data));
        }

        /**
         * 解绑
         *
         * @param commonCallBack 指令回调
         */
        public void unBind(CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            // The reply, code 8 param 1, maps status "01" to 1011.
            mCommonCallBack = commonCallBack;
            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp8_1_0(data));
        }

        /**
         * 查询绑定状态
         *
         * @param bindStatusCallBack 绑定状态回调
         */
        public void queryBindStatus(BindStatusCallBack bindStatusCallBack) {

            if (mBindStatusCallBack != null || isOperating) {
                return;
            }

            mBindStatusCallBack = bindStatusCallBack;
            String data = "00";
            // The reply goes to mBindStatusCallBack through code 8 param 2, not to a common
            // callback.
            connectAndSendData(FrameBuilder.encodeOp8_2_1(data));
        }

        /**
         * 开锁与关锁
         *
         * @param lockOperation  开关锁操作
         * @param uid            用户id
         * @param controlLockCallBack 开关锁回调
         */
        public void controlLock(int lockOperation, int uid, ControlLockCallBack controlLockCallBack) {

            if (mControlLockCallBack != null || isOperating) {
                return;
            }
            mControlLockCallBack = controlLockCallBack;

            // This check rejects arguments that ProtocolUtil.isValidControlParams does not accept,
            // with 1013.
            if (!ProtocolUtil.isValidControlParams(lockOperation, uid)) {
                executeFailCallBack(1013);
                return;
            }

            // The payload is the two values in hex, joined in this order, and it is also kept in
            // the sendData field.
            sendData = ProtocolUtil.intToHex(lockOperation) + ProtocolUtil.intToHex(uid);
            connectAndSendData(FrameBuilder.encodeOp4_0_0(sendData));
        }

        /**
         * 设置全部管理员
         *
         * @param uid 用户id
         * @param commonCallBack 指令回调
         */
        public void setAllManager(int uid, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            String data = ProtocolUtil.buildMemberData("01", 0, uid);
            // sendDataLength records the hex length of the payload, because the reply echoes the
            // request and dealWithPacket finds the status at that offset. It must be set before
            // the connect.
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeOp3_10_0(data));
        }

        /**
         * 设置全部成员
         *
         * @param uid 用户id
         * @param commonCallBack 指令回调
         */
        public void setAllMember(int uid, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            // The mode strings passed to buildMemberData differ per method and are used as they
            // stand.
            String data = ProtocolUtil.buildMemberData("03", 0, uid);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeOp3_10_0(data));
        }

        /**
         * 设置全部普通成员
         *
         * @param uid 用户id
         * @param commonCallBack 指令回调
         */
        public void setAllOrdinaryMember(int uid, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            String data = ProtocolUtil.buildMemberData("02", 0, uid);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeOp3_10_0(data));
        }

        /**
         * 设置成员
         *
         * @param uid 用户id
         * @param index 索引
         * @param commonCallBack 指令回调
         */
        public void setMember(int uid, int index, CommonCallBack commonCallBack) {
            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            // This method fails through commonFailCallBack, which only tells mCommonCallBack.
            if (!ProtocolUtil.isValidMemberParams(uid, index)) {
                commonFailCallBack(1013);
                return;
            }
            String data = ProtocolUtil.buildMemberData("00", uid, index);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeOp3_10_0(data));
        }

        /**
         * 录入本地卡
         *
         * @param inputLocalCardCallBack    录入本地卡回调
         */
        public void inputLocalCard(int onOff, int cardIndex, int expirationTime, long maxUse, long dayStar, InputLocalCardCallBack inputLocalCardCallBack) {

            if (mInputLocalCardCallBack != null || isOperating) {
                return;
            }
            mInputLocalCardCallBack = inputLocalCardCallBack;


            // The card and fingerprint entries share isValidCardParams and buildLocalKeyData, so
            // they take the same five arguments.
            if (!ProtocolUtil.isValidCardParams(onOff, cardIndex, expirationTime, maxUse, dayStar)) {

                executeFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.buildLocalKeyData(onOff, cardIndex, expirationTime, maxUse, dayStar);
            // The card reply locates its length byte 4 characters past this value.
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeOp3_2_0(data));
        }

        /**
         * 取消录入本地卡
         *
         * @param commonCallBack 指令回调
         */
        public void cancelInputLocalCard(CommonCallBack commonCallBack) {

            // Allowed only while a card entry is in progress, that is, while its callback is set
            // and the link is held open after the "07" reply.
            if (mInputLocalCardCallBack == null || mCommonCallBack != null || !isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            // The entry callback is dropped here, so any later entry reply has no listener, and
            // the cancel result, code 3 param 11, goes to mCommonCallBack.
            mInputLocalCardCallBack = null;

            // The cancel goes out over the existing link through sendData, without reconnecting.
            sendData(FrameBuilder.encodeOp3_11_0("00"));
        }

        /**
         * 录入本地指纹
         *
         * @param inputLocalFingerprintCallBack 录入本地指纹回调
         */
        public void inputLocalFingerprint(int onOff, int fingerprintIndex, int expirationTime, long maxUse, long dayStar, InputLocalFingerprintCallBack inputLocalFingerprintCallBack) {

            if (mInputLocalFingerprintCallBack != null || isOperating) {
                return;
            }
            mInputLocalFingerprintCallBack = inputLocalFingerprintCallBack;

            // The fingerprint entry is checked with the same validator as the card entry.
            if (!ProtocolUtil.isValidCardParams(onOff, fingerprintIndex, expirationTime, maxUse, dayStar)) {
                executeFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.buildLocalKeyData(onOff, fingerprintIndex, expirationTime, maxUse, dayStar);
            sendDataLength = data.length();
            // The reply first reports "07" to start and "05" for each progress step, and only ends
            // the session on a final status.
            connectAndSendData(FrameBuilder.encodeOp3_3_0(data));
        }

        /**
         * 取消录入指纹
         *
         * @param commonCallBack 指令回调
         */
        public void cancelInputLocalFingerprint(CommonCallBack commonCallBack) {

            // Allowed only while a fingerprint entry is in progress. The swap below makes the
            // param 4 reply go to mCommonCallBack.
            if (mInputLocalFingerprintCallBack == null || mCommonCallBack != null || !isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            mInputLocalFingerprintCallBack = null;

            sendData(FrameBuilder.encodeOp3_4_0("00"));
        }

        /**
         * 停止扫描并断开当前连接
         */
        public void clearLock(){
            // Stops a running scan and drops a live session. disConnectBle runs on the caller's
            // thread here, and registered callbacks are cleared without any result.
            if (mBleScanner != null && isScanning) {
                stopScan();
            }

            // A GATT object left from a session that is no longer marked operating is not touched
            // here.
            if (mBleGatt != null && isOperating) {
                disConnectBle();
            }
        }

        /**
         * 修改密钥内容
         */
        public void changeKeyContent(int keyType, String keyContent, String newKeyContent, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // Key-content changes pass zero start and end times, so only the contents are checked.
            if (!ProtocolUtil.isValidKeyContent(keyType, keyContent, newKeyContent, 0L, 0L)) {
                executeFailCallBack(1013);
                return;
            }

            // Each key-change method gives buildKeyChangeData its own mode string and leaves the
            // unused fields at zero or null.
            String data = ProtocolUtil.buildKeyChangeData("01", keyType, 0, keyContent, newKeyContent, 0L, 0L);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeKeyChange(data));
        }

        /**
         * 修改密钥时效
         */
        public void changeKeyTime(int keyType, String keyContent, int keyIndex, long startTime, long endTime,
                                  CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            if (!ProtocolUtil.isValidKeyTime(keyType, keyContent, keyIndex, startTime, endTime)) {
                executeFailCallBack(1013);
                return;
            }

            // Only the validity window changes here, so the new content is null.
            String data = ProtocolUtil.buildKeyChangeData("00", keyType, keyIndex, keyContent, null, startTime, endTime);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeKeyChange(data));
        }

        /**
         * 同时修改密钥时效和内容
         */
        public void changeKeyTimeAndContent(int keyType, String keyContent, String newKeyContent, long startTime,
                                            long endTime, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            if (!ProtocolUtil.isValidKeyContent(keyType, keyContent, newKeyContent, startTime, endTime)) {
                executeFailCallBack(1013);
                return;
            }

            // Content and window change together in this mode.
            String data = ProtocolUtil.buildKeyChangeData("02", keyType, 0, keyContent, newKeyContent, startTime, endTime);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeKeyChange(data));
        }

        /**
         * 删除密钥
         */
        public void deleteKey(int keyType, String keyContent, int keyIndex, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            if (!ProtocolUtil.isValidKeyTarget(keyType, keyContent, keyIndex)) {
                executeFailCallBack(1013);
                return;
            }

            // Deleting a single key needs its type, content and index; the time fields are zero.
            String data = ProtocolUtil.buildKeyChangeData("05", keyType, keyIndex, keyContent, null, 0L, 0L);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeKeyChange(data));
        }

        /**
         * 冻结密钥
         */
        public void freezeKey(int keyType, String keyContent, int keyIndex, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            if (!ProtocolUtil.isValidKeyTarget(keyType, keyContent, keyIndex)) {
                executeFailCallBack(1013);
                return;
            }

            // Freezing uses the same target check and layout as delete, with another mode string.
            String data = ProtocolUtil.buildKeyChangeData("03", keyType, keyIndex, keyContent, null, 0L, 0L);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeKeyChange(data));
        }

        /**
         * 解冻密钥
         */
        public void thawKey(int keyType, String keyContent, int keyIndex, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            if (!ProtocolUtil.isValidKeyTarget(keyType, keyContent, keyIndex)) {
                executeFailCallBack(1013);
                return;
            }

            // Thawing mirrors freezing, with its own mode string.
            String data = ProtocolUtil.buildKeyChangeData("04", keyType, keyIndex, keyContent, null, 0L, 0L);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeKeyChange(data));
        }

        /**
         * 删除全部成员
         */
        public void deleteAllMember(CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            // Zero uid and index address a whole group. The mode string picks which group.
            String data = ProtocolUtil.buildKeyOperationData("03", 0, 0);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeDeleteKey(data));
        }

        /**
         * 删除全部普通成员
         */
        public void deleteAllOrdinaryMember(CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            // The status in the reply sits at sendDataLength, right after the echoed request.
            String data = ProtocolUtil.buildKeyOperationData("02", 0, 0);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeDeleteKey(data));
        }

        /**
         * 删除密钥
         */
        public void deleteKey(int uid, int index, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // A single key is addressed by uid and index. Invalid values fail with 1013 through
            // commonFailCallBack.
            if (!ProtocolUtil.isValidKeyIndex(uid, index)) {
                commonFailCallBack(1013);
                return;
            }

            // The same buildKeyOperationData layout serves delete, freeze and thaw; only the
            // FrameBuilder encoder differs.
            String data = ProtocolUtil.buildKeyOperationData("00", uid, index);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeDeleteKey(data));
        }

        /**
         * 删除成员密钥
         */
        public void deleteMemberKey(int uid, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // Member-wide operations need only a valid uid; the index is sent as 0.
            if (!ProtocolUtil.isValidMemberId(uid)) {
                commonFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.buildKeyOperationData("01", uid, 0);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeDeleteKey(data));
        }

        /**
         * 冻结全部成员
         */
        public void freezeAllMember(CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            // This group freeze uses the same payload as deleteAllMember, with a different
            // encoder.
            String data = ProtocolUtil.buildKeyOperationData("03", 0, 0);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeFreezeKey(data));
        }

        /**
         * 冻结全部普通成员
         */
        public void freezeAllOrdinaryMember(CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            String data = ProtocolUtil.buildKeyOperationData("02", 0, 0);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeFreezeKey(data));
        }

        /**
         * 冻结密钥
         */
        public void freezeKey(int uid, int index, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            if (!ProtocolUtil.isValidKeyIndex(uid, index)) {
                commonFailCallBack(1013);
                return;
            }

            // Must record sendDataLength like the other key operations, or the reply status would
            // be read at the wrong offset.
            String data = ProtocolUtil.buildKeyOperationData("00", uid, index);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeFreezeKey(data));
        }

        /**
         * 冻结成员密钥
         */
        public void freezeMemberKey(int uid, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            if (!ProtocolUtil.isValidMemberId(uid)) {
                commonFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.buildKeyOperationData("01", uid, 0);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeFreezeKey(data));
        }

        /**
         * 解冻全部成员
         */
        public void thawAllMember(CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            // This group thaw uses the same payload as freezeAllMember, with the thaw encoder.
            String data = ProtocolUtil.buildKeyOperationData("03", 0, 0);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeThawKey(data));
        }

        /**
         * 解冻全部普通成员
         */
        public void thawAllOrdinaryMember(CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;
            String data = ProtocolUtil.buildKeyOperationData("02", 0, 0);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeThawKey(data));
        }

        /**
         * 解冻密钥
         */
        public void thawKey(int uid, int index, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            if (!ProtocolUtil.isValidKeyIndex(uid, index)) {
                commonFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.buildKeyOperationData("00", uid, index);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeThawKey(data));
        }

        /**
         * 解冻成员密钥
         */
        public void thawMemberKey(int uid, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            if (!ProtocolUtil.isValidMemberId(uid)) {
                commonFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.buildKeyOperationData("01", uid, 0);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeThawKey(data));
        }

        /**
         * 修改全部成员
         */
        public void modifyAllMember(long startTime, long endTime, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // Time-range checks are done by isValidTimeRange before any connection starts.
            if (!ProtocolUtil.isValidTimeRange(startTime, endTime)) {
                commonFailCallBack(1013);
                return;
            }

            // buildModifyData takes a null key content for group changes; only modifyKey passes a
            // real one.
            String data = ProtocolUtil.buildModifyData("03", 0, 0, startTime, endTime, null);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeModifyKey(data));
        }

        /**
         * 修改全部普通成员
         */
        public void modifyAllOrdinaryMember(long startTime, long endTime, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            if (!ProtocolUtil.isValidTimeRange(startTime, endTime)) {
                commonFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.buildModifyData("02", 0, 0, startTime, endTime, null);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeModifyKey(data));
        }

        /**
         * 修改密钥
         */
        public void modifyKey(int uid, int index, long startTime, long endTime, String keyContent,
                              CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // isValidModifyParams checks uid, index and both times, but not keyContent.
            if (!ProtocolUtil.isValidModifyParams(uid, index, startTime, endTime)) {
                commonFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.buildModifyData("00", uid, index, startTime, endTime, keyContent);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeModifyKey(data));
        }

        /**
         * 修改成员密钥
         */
        public void modifyMemberKey(int uid, long startTime, long endTime, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // The member-wide modify has its own validator over uid and times.
            if (!ProtocolUtil.isValidMemberTime(uid, startTime, endTime)) {
                commonFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.buildModifyData("01", uid, 0, startTime, endTime, null);
            sendDataLength = data.length();
            connectAndSendData(FrameBuilder.encodeModifyKey(data));
        }

        /**
         * 查询按键音量
         *
         * @param volumeCallBack 音量回调
         */
        public void queryKeyVolume(VolumeCallBack volumeCallBack) {

            if (mVolumeCallBack != null || isOperating) {
                return;
            }
            mVolumeCallBack = volumeCallBack;
            // Query commands send a single "00" byte; the answer arrives in the matching code 2
            // reply.
            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_2_0(data));
        }

        /**
         * 查询导航音量
         *
         * @param volumeCallBack 音量回调
         */
        public void queryNavigationVolume(VolumeCallBack volumeCallBack) {

            if (mVolumeCallBack != null || isOperating) {
                return;
            }
            mVolumeCallBack = volumeCallBack;
            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_4_0(data));
        }

        /**
         * 设置按键音量
         *
         * @param keyVolumeValue 音量值
         * @param volumeCallBack 音量回调
         */
        public void setKeyVolume(int keyVolumeValue, VolumeCallBack volumeCallBack) {

            if (mVolumeCallBack != null || isOperating) {
                return;
            }
            mVolumeCallBack = volumeCallBack;

            // Rejected volumes fail with 1013 before any connection, through executeFailCallBack,
            // which tells mVolumeCallBack.
            if (!ProtocolUtil.isValidVolume(keyVolumeValue)) {

                executeFailCallBack(1013);
                return;
            }

            // The reply to a set carries the value the lock reports, delivered through the same
            // onSuccess as a query.
            String data = ProtocolUtil.intToHex(keyVolumeValue);
            connectAndSendData(FrameBuilder.encodeOp2_3_2(data));
        }

        /**
         * 设置导航音量
         *
         * @param navigationValue 导航音量
         * @param volumeCallBack 音量回调
         */
        public void setNavigationVolume(int navigationValue, VolumeCallBack volumeCallBack) {

            if (mVolumeCallBack != null || isOperating) {
                return;
            }
            mVolumeCallBack = volumeCallBack;

            if (!ProtocolUtil.isValidVolume(navigationValue)) {

                executeFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.intToHex(navigationValue);
            connectAndSendData(FrameBuilder.encodeOp2_5_2(data));
        }

        /**
         * 查询语言
         *
         * @param languageCallBack 语言回调
         */
        public void queryLanguage(LanguageCallBack languageCallBack) {

            if (mLanguageCallBack != null || isOperating) {
                return;
            }
            mLanguageCallBack = languageCallBack;

            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_6_0(data));
        }

        /**
         * 设置语言
         *
         * @param languageType 语言类型
         * @param languageCallBack 语言回调
         */
        public void setLanguage(int languageType, LanguageCallBack languageCallBack) {

            if (mLanguageCallBack != null || isOperating) {
                return;
            }
            mLanguageCallBack = languageCallBack;

            // Language and motor direction share isValidOption.
            if (!ProtocolUtil.isValidOption(languageType)) {

                executeFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.intToHex(languageType);
            connectAndSendData(FrameBuilder.encodeOp2_7_4(data));
        }

        /**
         * 查询默认开锁方式
         *
         * @param unlockTypeCallBack 解锁类型回调
         */
        public void queryUnlockType(UnlockTypeCallBack unlockTypeCallBack) {

            if (mUnlockTypeCallBack != null || isOperating) {
                return;
            }
            mUnlockTypeCallBack = unlockTypeCallBack;

            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_8_0(data));
        }

        /**
         * 设置默认开锁方式
         *
         * @param unlockType            解锁类型
         * @param unlockTypeCallBack    解锁类型回调
         */
        public void setUnlockType(int unlockType, UnlockTypeCallBack unlockTypeCallBack) {
            if (mUnlockTypeCallBack != null || isOperating) {
                return;
            }
            mUnlockTypeCallBack = unlockTypeCallBack;

            // The unlock type has its own validator. Its reply is code 2 param 8 or 9.
            if (!ProtocolUtil.isValidUnlockType(unlockType)) {

                executeFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.intToHex(unlockType);
            connectAndSendData(FrameBuilder.encodeOp2_9_4(data));
        }

        /**
         * 查询电机方向
         *
         * @param motorDirectionCallBack 电机方向回调
         */
        public void queryMotorDirection(MotorDirectionCallBack motorDirectionCallBack) {

            if (mMotorDirectionCallBack != null || isOperating) {
                return;
            }
            mMotorDirectionCallBack = motorDirectionCallBack;

            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_10_0(data));
        }

        /**
         * 设置电机方向
         *
         * @param motorDirection         电机方向
         * @param motorDirectionCallBack 电机方向回调
         */
        public void setMotorDirection(int motorDirection, MotorDirectionCallBack motorDirectionCallBack) {

            if (mMotorDirectionCallBack != null || isOperating) {
                return;
            }
            mMotorDirectionCallBack = motorDirectionCallBack;

            // The value is checked by isValidOption and then sent as one hex byte.
            if (!ProtocolUtil.isValidOption(motorDirection)) {

                executeFailCallBack(1013);
                return;
            }

            String data = ProtocolUtil.intToHex(motorDirection);
            connectAndSendData(FrameBuilder.encodeOp2_11_4(data));
        }

        /**
         * 查询自动锁
         *
         * @param autoLockCallBack 自动锁回调
         */
        public void queryAutoLock(AutoLockCallBack autoLockCallBack) {

            if (mAutoLockCallBack != null || isOperating) {
                return;
            }
            mAutoLockCallBack = autoLockCallBack;

            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_12_0(data));
        }

        /**
         * 设置自动锁
         *
         * @param autoLockTime                 自动锁时间
         * @param rollerLockAutomaticCallBack  自动锁回调
         */
        public void setAutoLock(long autoLockTime, AutoLockCallBack rollerLockAutomaticCallBack) {

            if (mAutoLockCallBack != null || isOperating) {
                return;
            }
            mAutoLockCallBack = rollerLockAutomaticCallBack;

            // Only negative times are rejected here; the upper range depends on longToHex.
            if (autoLockTime < 0) {
                executeFailCallBack(1013);
                return;
            }

            // The reply, code 2 param 12 or 13, reads a 4-byte time, so the lock's answer is
            // limited to that width.
            String data = ProtocolUtil.longToHex(autoLockTime);
            connectAndSendData(FrameBuilder.encodeOp2_13_2(data));
        }

        /**
         * 设置通道模式
         *
         * @param timeAreaCount    时间段个数
         * @param commonCallBack   指令回调
         */
        public void setPassageMode(int timeAreaCount, List<Integer> timeAreaList, List<Integer> weekFrequencyMap,
                                   String openingTime, String closingTime, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // All five passage-mode arguments are validated together before the payload is built.
            if (!ProtocolUtil.isValidPassageMode(timeAreaCount, timeAreaList, weekFrequencyMap,
                    openingTime, closingTime)) {

                executeFailCallBack(1013);
                return;
            }

            // The payload is kept in the sendData field. Its reply, param 15, reports success
            // without reading content.
            sendData = ProtocolUtil.buildPassageModeData(timeAreaCount, timeAreaList, weekFrequencyMap,
                    openingTime, closingTime);
            connectAndSendData(FrameBuilder.encodeOp2_15_0(sendData));
        }

        /**
         * 查询通道模式
         *
         * @param passageModeCallBack 通道回调
         */
        public void queryPassageMode(PassageModeCallBack passageModeCallBack) {

            if (mPassageModeCallBack != null || isOperating) {
                return;
            }
            mPassageModeCallBack = passageModeCallBack;

            // The query reply is parsed by the code 2 param 14 branch into count, lists and times.
            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_14_0(data));
        }


        /**
         * 设置防撬功能
         *
         * @param onOff 防撬开关
         * @param antiLockCallBack     防撬回调
         */
        public void setAntiLockPermission(int onOff, AntiLockCallBack antiLockCallBack) {
            if (mAntiLockCallBack != null || isOperating) {
                return;
            }
            mAntiLockCallBack = antiLockCallBack;

            // The switch value is checked before the inversion below.
            if (!ProtocolUtil.isValidSwitch(onOff)) {

                executeFailCallBack(1013);
                return;
            }
            // The lock uses the opposite sense: 0 is sent as "01" and any other accepted value as
            // "00". dealWithPacket inverts the reply back, so the callback sees the caller's own
            // sense.
            if (onOff == 0) {
                sendData = "01";
            } else {
                sendData = "00";
            }
            connectAndSendData(FrameBuilder.encodeOp2_17_4(sendData));
        }

        /**
         * 查询防撬功能
         *
         * @param antiLockCallBack 防撬回调
         */
        public void queryAntiLockPermission(AntiLockCallBack antiLockCallBack) {

            if (mAntiLockCallBack != null || isOperating) {
                return;
            }
            mAntiLockCallBack = antiLockCallBack;

            // The query reply goes through the same inverting branch as the set.
            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_16_0(data));
        }

        /**
         * 查询固件版本
         *
         * @param firmwareVersionCallBack 固件版本回调
         */
        public void queryFirmwareVersion(FirmwareVersionCallBack firmwareVersionCallBack) {

            if (mFirmwareVersionCallBack != null || isOperating) {
                return;
            }
            mFirmwareVersionCallBack = firmwareVersionCallBack;

            // The firmware reply is formatted by parseFirmwareVersion before delivery.
            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_18_0(data));
        }

        /**
         * 查询门锁电池电量
         *
         * @param powerCallBack 电量回调
         */
        public void queryPower(PowerCallBack powerCallBack) {

            if (mPowerCallBack != null || isOperating) {
                return;
            }
            mPowerCallBack = powerCallBack;

            // The battery query sends one byte and gets one byte back.
            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_19_0(data));
        }

        /**
         * 查询防撬功能状态
         *
         * @param antiLockStatusCallBack 防撬状态回调
         */
        public void queryAntiLockStatus(AntiLockStatusCallBack antiLockStatusCallBack) {

            if (mAntiLockStatusCallBack != null || isOperating) {
                return;
            }
            mAntiLockStatusCallBack = antiLockStatusCallBack;

            // The anti-lock status is a code 6 command, separate from the code 2 anti-lock
            // setting.
            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp6_0_0(data));
        }

        /**
         * 查询开锁密钥列表
         *
         * @param keyListCallBack 密钥列表回调
         */
        public void queryKeyList(KeyListCallBack keyListCallBack) {

            if (mKeyListCallBack != null || isOperating) {
                return;
            }
            mKeyListCallBack = keyListCallBack;

            // Clearing first stops keys from an earlier listing from mixing with the new pages.
            mKeyDataList.clear();

            // This local sendData shadows the field of the same name. The paging follow-up itself
            // is sent from connectAndSendData and dealWithPacket.
            String sendData = "00";
            connectAndSendData(FrameBuilder.encodeOp7_0_0(sendData));
        }

        /**
         * 查询操作日志
         *
         * @param operateRecordCallBack 操作记录回调
         */
        public void queryOperateRecord(OperateRecordCallBack operateRecordCallBack) {

            if (mOperateRecordCallBack != null || isOperating) {
                return;
            }
            mOperateRecordCallBack = operateRecordCallBack;

            // All records come back in a single code 5 param 1 reply.
            String sendData = "00";
            connectAndSendData(FrameBuilder.encodeOp5_0_0(sendData));
        }

        /**
         * 设置身份验证信息
         *
         * @param authInfoCallBack 指令回调
         */
        public void setAuthInfo(String authValue, String deviceAddr, int signalValue,
                                CommonCallBack authInfoCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = authInfoCallBack;

            // Only the signal value is validated. authValue and deviceAddr are joined into the
            // payload as given.
            if (!ProtocolUtil.isValidSignal(signalValue)) {

                executeFailCallBack(1013);
                return;
            }

            // The payload is the two strings followed by the signal value as hex, in this order.
            String data = authValue + deviceAddr + ProtocolUtil.intToHex(signalValue);
            connectAndSendData(FrameBuilder.encodeOp2_20_0(data));
        }

        /**
         * 查询身份验证信息
         *
         * @param authInfoCallBack 身份验证信息回调
         */
        public void queryAuthInfo(AuthInfoCallBack authInfoCallBack) {

            if (mAuthInfoCallBack != null || isOperating) {
                return;
            }
            mAuthInfoCallBack = authInfoCallBack;

            // The reply gives two 4-byte ids as hex strings and one numeric sn.
            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_21_0(data));
        }

        /**
         * 设置房间信息
         *
         * @param householdId     住户Id
         * @param roomId          房间号
         * @param sn              地址sn
         * @param commonCallBack  指令回调
         */
        public void setRoomInfo(int householdId, int roomId, int sn, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // The room data shares isValidIdParams with the uid form of bind.
            if (!ProtocolUtil.isValidIdParams(householdId, roomId, sn)) {

                executeFailCallBack(1013);
                return;
            }

            // The lock answers a set with param 22, which reports success without reading content.
            String data = ProtocolUtil.buildRoomInfoData(householdId, roomId, sn);
            connectAndSendData(FrameBuilder.encodeOp2_22_0(data));
        }

        /**
         * 查询房屋信息
         *
         * @param roomInfoCallBack 房屋信息回调
         */
        public void queryRoomInfo(RoomInfoCallBack roomInfoCallBack) {

            if (mRoomInfoCallBack != null || isOperating) {
                return;
            }
            mRoomInfoCallBack = roomInfoCallBack;

            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_23_0(data));
        }

        /**
         * 设置离线卡替换时间
         * @param commonCallBack  指令回调
         */
        public void setOfflineCardReplaceTime(long usrCardTime, long distributeNetTime, long passwordTime, long cardTime,
                                              long recoverCardTime, CommonCallBack commonCallBack) {

            if (mCommonCallBack != null || isOperating) {
                return;
            }
            mCommonCallBack = commonCallBack;

            // All five replacement times are validated together; any failure rejects the whole
            // call.
            if (!ProtocolUtil.isValidReplaceTimes(usrCardTime, distributeNetTime, passwordTime, cardTime,
                    recoverCardTime)) {

                executeFailCallBack(1013);
                return;
            }

            // The reply to the query reads these values back as five 4-byte fields.
            String data = ProtocolUtil.buildReplaceTimeData(usrCardTime, distributeNetTime, passwordTime, cardTime,
                    recoverCardTime);
            connectAndSendData(FrameBuilder.encodeOp2_24_0(data));

        }

        /**
         * 查询离线卡替换时间
         * @param onlineKeyCallBack 离线卡替换时间回调
         */
        public void queryOfflineCardReplaceTime(OfflineCardReplaceTimeCallBack onlineKeyCallBack) {

            if (mOfflineCardReplaceTimeCallBack != null || isOperating) {
                return;
            }
            mOfflineCardReplaceTimeCallBack = onlineKeyCallBack;

            String data = "00";
            connectAndSendData(FrameBuilder.encodeOp2_25_0(data));

        }

        /**
         * 设置锁时间
         * @param lockTime 锁时间
         * @param lockTimeCallBack 锁时间回调
         */
        public void setLockTime(long lockTime, LockTimeCallBack lockTimeCallBack){

            if (mLockTimeCallBack != null || isOperating) {
                return;
            }
            mLockTimeCallBack = lockTimeCallBack;

            // The timestamp is checked before it is cast to int below.
            if (!ProtocolUtil.isValidTimestamp(lockTime)){

                executeFailCallBack(1013);
                return;
            }

            // The cast keeps the low 32 bits, and the hex digits are uppercased before the suffix
            // is added.
            String lockTimeHex = Integer.toHexString((int) lockTime);
            lockTimeHex = lockTimeHex.toUpperCase();
            // The suffix comes from buildTimeSuffix and is appended after the time digits.
            String timeSuffix = ProtocolUtil.buildTimeSuffix();
            // The same string is kept in the sendData field and passed to the encoder.
            sendData = lockTimeHex + timeSuffix;
            String data = FrameBuilder.encodeLockTime(lockTimeHex + timeSuffix);
            connectAndSendData(data);
        }

        /**
         * 查询锁时间
         * @param lockTimeCallBack 查询锁时间回调
         */
        public void queryLockTime(LockTimeCallBack lockTimeCallBack){
            if (mLockTimeCallBack != null || isOperating) {
                return;
            }
            mLockTimeCallBack = lockTimeCallBack;

            // The reply, code 2 param 0, delivers a 4-byte time and then ends the session.
            String sendData = "00";
            connectAndSendData(FrameBuilder.encodeOp2_0_0(sendData));
        }

        /**
         * 新增在线密码
         * @param onlineKeyCallBack 新增密钥回调
         */
        public void addOnlinePassword(int keyValueA, int keyValueB, int sn, long timeLen,
                                      long startTime, String sendData, AddOnlineKeyCallBack onlineKeyCallBack) {
            if (mAddOnlineKeyCallBack != null || isOperating) {
                return;
            }
            mAddOnlineKeyCallBack = onlineKeyCallBack;

            // All six values, including the caller's data string, are validated before the payload
            // is built.
            if (!ProtocolUtil.isValidPasswordParams(keyValueA, keyValueB, sn, timeLen, startTime, sendData)){
                executeFailCallBack(1013);
                return;
            }
            String sendDatas = ProtocolUtil.buildPasswordData(keyValueA,keyValueB,sn,timeLen,startTime,sendData);
            // The add-key reply finds its status 4 characters past this length.
            sendDataLength = sendDatas.length();
            connectAndSendData(FrameBuilder.encodeOp3_0_0(sendDatas));
        }

        /**
         * 新增在线卡
         * @param addOnlineKeyCallBack 新增密钥回调
         */
        public void addOnlineCard(int keyValueA, int sn, int keyValue4, long timeLen  , long startTime ,
                                  String sendData, AddOnlineKeyCallBack addOnlineKeyCallBack){
            if (mAddOnlineKeyCallBack != null || isOperating) {
                return;
            }
            mAddOnlineKeyCallBack = addOnlineKeyCallBack;

            // Online cards reuse the local-card validator with the card's own arguments.
            if(!ProtocolUtil.isValidCardParams(keyValueA,sn,keyValue4,timeLen,startTime)){
                executeFailCallBack(1013);
                return;
            }

            String sendDatas = ProtocolUtil.buildCardData(keyValueA,sn,keyValue4,timeLen,startTime,sendData);
            // Online cards share the add-key reply branch, so the same offset rule applies.
            sendDataLength = sendDatas.length();
            connectAndSendData(FrameBuilder.encodeOp3_1_0(sendDatas));

        }


        /**
         * 升级
         * @param filePath 升级文件
         * @param type 文件类型
         * @param upgradeCallBack 升级返回结果
         */
        public void otaUpgrade(String filePath, int type, UpgradeCallBack upgradeCallBack){
            // The upgrade slot is taken before validation, so a 1013 failure reaches this
            // callback.
            if(mUpgradeCallBack != null || isOperating){
                return ;
            }else {
                mUpgradeCallBack = upgradeCallBack;
            }

            // Bad file paths or types fail at once with 1013, before any parsing or connection.
            if (!ProtocolUtil.isValidUpgradeFile(filePath,type)){

                executeFailCallBack(1013);
                return;
            }
            // onUnzip is posted before parsing starts, so the caller hears it before any result.
            mMainHandler.post(() -> {
                if(mUpgradeCallBack != null)
                    mUpgradeCallBack.onUnzip();
            });

            // Parsing runs on the work thread. Its callback connects and sends the file type from
            // there, and the lock's code 1 param 0 reply then selects the block to send.
            mWorkHandler.post(() -> ProtocolUtil.parseUpgradeFile(filePath,new ProtocolUtil.ParseCallback() {
                @Override
                public void onSuccess(List<Block> blocks,String data) {

                    // Both fields must be set before the connect, because the reply handlers slice
                    // upgradePackageData and read mBlockList.
                    mBlockList = blocks;
                    upgradePackageData = data;

                    String param = ProtocolUtil.intToHex(type);
                    // The file type is sent as one hex byte through encodeUpgradeFileType.
                    connectAndSendData(FrameBuilder.encodeUpgradeFileType(param));
                }
                @Override
                public void onFail() {
                    // A parse failure ends with 1022, and isOperating was never set for this
                    // upgrade.
                    executeFailCallBack(1022);
                }
            }));
        }

        /**
         * 产测设置UUID
         * @param uuid uuid
         * @param commonCallBack  指令回调
         */
        public void setUUID(String uuid, CommonCallBack commonCallBack){
            // Test commands need an entered test session: mTestCallBack set and the link held open
            // by enterTest's reply. The common slot must be free, and setUUID only frees it again
            // on the param 1 reply.
            if(mTestCallBack == null || mCommonCallBack != null || !isOperating){
                return;
            }
            mCommonCallBack = commonCallBack;


            if(!ProtocolUtil.isValidUuid(uuid)){
                // The failure is called directly on the caller's thread, not posted, and no
                // disconnect follows.
                mCommonCallBack.onFail(1013);
                return;
            }

            // This local shadows the field and method of the same name; the call still resolves to
            // the private sendData method, which writes over the existing link.
            String sendData = FrameBuilder.encodeOp10_1_0(uuid);
            sendData(sendData);
        }

        /**
         * 产测设置时间
         * @param time 时间戳
         * @param commonCallBack 指令回调
         */
        public void setTime(long time, CommonCallBack commonCallBack){
            if(mTestCallBack == null || mCommonCallBack != null || !isOperating){
                return;
            }
            mCommonCallBack = commonCallBack;

            if(!ProtocolUtil.isValidTimestamp(time)){
                mCommonCallBack.onFail(1013);
                return;
            }
            // The time is encoded the same way as in setLockTime, with a different encoder.
            String lockTimeHex = Integer.toHexString((int) time);
            lockTimeHex = lockTimeHex.toUpperCase();
            String timeSuffix = ProtocolUtil.buildTimeSuffix();
            sendData = lockTimeHex + timeSuffix;
            // The reply arrives as code 10 param 3, which frees mCommonCallBack for the next test
            // command.
            String data = FrameBuilder.encodeOp10_3_0(lockTimeHex + timeSuffix);
            sendData(data);
        }

        /**
         * 进入产测
         */
        public void enterTest(TestCallBack testCallBack){
            // Starts the production-test session by connecting and sending the enter request. The
            // link stays open only if the lock replies "00".
            if(mTestCallBack != null || isOperating){
                return;
            }
            mTestCallBack = testCallBack;
            // Enter and exit share one encoder and differ only in the "00" or "01" argument.
            String data = FrameBuilder.encodeOp10_0_0("00");
            connectAndSendData(data);
        }

        /**
         * 退出产测
         */
        public void exitTest(){
            // Exit is sent on the open link. Its "01" reply posts exit() and then disconnects.
            if(mTestCallBack == null || !isOperating){
                return;
            }
            String data = FrameBuilder.encodeOp10_0_0("01");
            // No callback is stored for the exit; the result comes through mTestCallBack.
            sendData(data);
        }

        /**
         * 产测查询时间
         * @param lockTimeCallBack 锁时间回调
         */
        public void queryTime(LockTimeCallBack lockTimeCallBack){
            // Allowed only inside a test session. The lock-time slot must be free, and the param 2
            // reply clears it.
            if(mTestCallBack == null || mLockTimeCallBack != null || !isOperating){
                return;
            }
            mLockTimeCallBack = lockTimeCallBack;
            // The test-mode time query is a code 10 request, separate from the regular lock-time
            // query in code 2.
            String data = FrameBuilder.encodeOp10_2_0("00");
            sendData(data);
        }
    }

}

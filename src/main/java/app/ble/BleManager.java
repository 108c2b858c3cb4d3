/*
 * Wraps the lock SDK's BleService behind one shared instance. init binds the service from an
 * Activity. Once the system reports the connection, the service's binder is kept and each lock
 * operation is handed straight to it. Scanning, connecting, binding, key management, settings,
 * queries, upgrade and test mode all share one pattern: a null check on binder, then one delegated
 * call whose result arrives through the SDK callback passed in. Before binding completes, or after
 * release, binder is null and these calls do nothing, so their callbacks never fire. Call init
 * first, and release to unbind and drop the stored references.
 */
package app.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import app.lock.protocol.Logger;

import com.dradenex.sdk.callback.AddOnlineKeyCallBack;
import com.dradenex.sdk.callback.AntiLockCallBack;
import com.dradenex.sdk.callback.AntiLockStatusCallBack;
import com.dradenex.sdk.callback.AuthInfoCallBack;
import com.dradenex.sdk.callback.AutoLockCallBack;
import com.dradenex.sdk.callback.BindStatusCallBack;
import com.dradenex.sdk.callback.BleScanCallBack;
import com.dradenex.sdk.callback.CommonCallBack;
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
import com.dradenex.sdk.entity.YYNDevice;
import com.dradenex.sdk.service.BleService;

import java.util.List;

/**
 * A process-wide singleton whose state lives in the public fields below, so any caller holding the
 * instance can read or overwrite them directly.
 */
public final class BleManager {

    /**
     * The Activity given to init, used later to unbind the service; release sets it back to null.
     */
    public Context context;
    /**
     * Set by onServiceConnected once binding completes and cleared only by release; every
     * delegating method checks it and silently skips its work while it is null.
     */
    public BleService.BleBinder binder;
    /**
     * Non-null from a successful init until release; release uses it to decide whether there is
     * anything to unbind.
     */
    public BleServiceConnection serviceConnection;

    /**
     * Holder idiom: the JVM creates the instance when this nested class is first initialized,
     * which happens lazily and is thread-safe under the class initialization rules.
     */
    public static class InstanceHolder {
        public final static BleManager instance = new BleManager();
    }

    /**
     * Always returns the same instance, and nothing resets it, so whatever state release leaves
     * behind carries over to the next init.
     */
    public static BleManager getInstance() {
        return BleManager.InstanceHolder.instance;
    }

    /**
     * Initialize the ble service
     *
     * @param context
     */
    public void init(Activity context) {
        // The context is stored before the feature check, so it stays set even when the device
        // lacks BLE and no service gets bound.
        this.context = context;
        //判断是否支持蓝牙
        if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.log("本机不支持低功耗蓝牙");
            // Returning here leaves serviceConnection and binder null, so every later lock call is
            // a no-op and release does nothing.
            return;
        }
        Intent service = new Intent(context, BleService.class);
        serviceConnection = new BleServiceConnection();
        // BIND_AUTO_CREATE starts the service if it is not already running; the binder arrives
        // later through onServiceConnected, not during this call, so lock calls made right after
        // init are dropped.
        this.context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without a Bluetooth adapter counts as Bluetooth off.
        return adapter != null && adapter.isEnabled();//false 未开启蓝牙,反之已开启蓝牙
    }

    //打开蓝牙
    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Nothing happens on a device without an adapter or when Bluetooth is already on.
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                // enable() only requests the change and returns before the radio is actually on,
                // and it needs the platform's Bluetooth permissions to take effect.
                adapter.enable();
                Logger.log("蓝牙已打开");
            }
        }
    }

    /**
     * unbindService needs the same ServiceConnection that init passed to bindService, which is why
     * the stored one is used. A second call is harmless, because serviceConnection is already null
     * by then.
     */
    public void release() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            context = null;
            serviceConnection = null;
            binder = null;
        }
    }

    // Holds the start that startScanDelayed posted, so that stopScan can cancel it.
    private Handler scanHandler;

    /**
     * The scan starts 500 ms from now, not immediately. If binder is still null when the delayed
     * task runs, the request is dropped and callBack is never called.
     */
    public void startScanDelayed(BleScanCallBack callBack) {
        //注意 扫描蓝牙时要异步调用
        scanHandler = new Handler();
        // The Handler created above is tied to the calling thread's Looper, so this method must
        // run on a thread that has one, such as the main thread.
        scanHandler.postDelayed(() -> {
            if (binder != null) binder.startScan(callBack);
        }, 500);
    }

    public void stopScan() {
        // A start still pending from startScanDelayed is cancelled, so no scan begins after this.
        if (scanHandler != null) scanHandler.removeCallbacksAndMessages(null);
        // Asks the service to stop a scan that is already running; skipped when binder is null.
        if (binder != null) binder.stopScan();
    }

    /**
     * Connect bluetooth
     *
     * @param macAddress
     */
    public void connect(String macAddress, String lockNumber) {
        // Forwarded as-is; with binder null the request is dropped and no connection attempt
        // follows.
        if (binder != null) binder.connect(macAddress, lockNumber);
    }

    /**
     * Connect device
     *
     * @param device
     */
    public void connectDevice(YYNDevice device, String lockPassword) {
        // Uses the binder's connect overload that takes a YYNDevice and a password instead of a
        // MAC address and lock number.
        if (binder != null) binder.connect(device, lockPassword);
    }

    /**
     * Clear lock
     */
    public void clearLock() {
        if (binder != null) binder.clearLock();
    }

    /**
     * 锁确认绑定手机
     */
    public void bind(CommonCallBack callBack) {
        // Three bind overloads follow; each one reaches the matching binder.bind overload by its
        // argument list and adds no logic of its own.
        if (binder != null) binder.bind(callBack);
    }

    public void bind(int keyType, int keyId, int keyNum, CommonCallBack callBack) {
        if (binder != null) binder.bind(keyType, keyId, keyNum, callBack);
    }

    public void bind(String mac, String name, int keyType, int keyId, int keyNum, int isPMode, CommonCallBack commonCallBack) {
        if (binder != null) {
            binder.bind(mac, name, keyType, keyId, keyNum, isPMode, commonCallBack);
        }
    }

    /**
     * The three ids are passed as plain ints with no range check here.
     */
    public void setRoomInfo(int buildingId, int floorId, int roomId, CommonCallBack callBack) {
        if (binder != null) binder.setRoomInfo(buildingId, floorId, roomId, callBack);
    }

    /**
     * 删除绑定锁信息
     */
    public void unBind(CommonCallBack callBack) {
        if (binder != null) binder.unBind(callBack);
    }

    /**
     * 判断手机是否绑定门锁
     */
    public void queryBindStatus(BindStatusCallBack callBack) {
        // The answer comes back only through callBack; this method returns nothing itself.
        if (binder != null) binder.queryBindStatus(callBack);
    }

    public void queryTime(LockTimeCallBack callBack) {
        if (binder != null) binder.queryTime(callBack);
    }

    public void setTime(long mSeconds, CommonCallBack callBack) {
        if (binder != null) binder.setTime(mSeconds, callBack);
    }

    /**
     * 控制门锁
     */
    public void controlLock(int status, int type, ControlLockCallBack callBack) {
        // status and type are forwarded unchanged as ints; their meaning is defined by the SDK,
        // not by this class.
        if (binder != null) binder.controlLock(status, type, callBack);
    }


    /**
     * 设置isPmode
     *
     * @param isPMode
     * @param commonCallBack
     */
    public void setMember(int isPMode, int keyType, CommonCallBack commonCallBack) {
        if (binder != null) binder.setMember(isPMode, keyType, commonCallBack);
    }

    public void setAllMember(int isPMode, CommonCallBack commonCallBack) {
        if (binder != null) binder.setAllMember(isPMode, commonCallBack);
    }

    public void setAllOrdinaryMember(int isPMode, CommonCallBack commonCallBack) {
        if (binder != null) binder.setAllOrdinaryMember(isPMode, commonCallBack);
    }

    public void setAllManager(int isPMode, CommonCallBack commonCallBack) {
        if (binder != null) binder.setAllManager(isPMode, commonCallBack);
    }

    /**
     * 添加临时密码
     */
    public void addOnlinePassword(int type, int validType, int castType, long from, long to, String payload, AddOnlineKeyCallBack callBack) {
        // All arguments, including the from and to range, are forwarded unchanged; nothing here
        // checks that from comes before to.
        if (binder != null)
            binder.addOnlinePassword(type, validType, castType, from, to, payload, callBack);
    }

    /**
     * 添加IC/ID卡
     */
    public void addOnlineCard(int type, int validType, int castType, long from, long to, String payload, AddOnlineKeyCallBack callBack) {
        if (binder != null)
            binder.addOnlineCard(type, validType, castType, from, to, payload, callBack);
    }

    /**
     * 添加密钥（内置指纹）
     */
    public void inputLocalFingerprint(int validType, int castType, int size, long from, long to, InputLocalFingerprintCallBack callBack) {
        // Starts enrolment on the lock itself; cancelInputLocalFingerprint stops an enrolment in
        // progress.
        if (binder != null)
            binder.inputLocalFingerprint(validType, castType, size, from, to, callBack);
    }

    /**
     * 取消录入指纹
     */
    public void cancelInputLocalFingerprint(CommonCallBack callBack) {
        if (binder != null) binder.cancelInputLocalFingerprint(callBack);
    }

    /**
     * 取消录入卡片
     */
    public void cancelInputLocalCard(CommonCallBack callBack) {
        if (binder != null) binder.cancelInputLocalCard(callBack);
    }

    /**
     * 添加密钥（内置ic/id卡）
     */
    public void inputLocalCard(int validType, int castType, int size, long from, long to, InputLocalCardCallBack callBack) {
        // Card counterpart of inputLocalFingerprint, stopped by cancelInputLocalCard.
        if (binder != null)
            binder.inputLocalCard(validType, castType, size, from, to, callBack);
    }

    /**
     * 删除密钥
     */
    public void deleteKey(int keyType, int keyId, CommonCallBack callBack) {
        if (binder != null) binder.deleteKey(keyType, keyId, callBack);
    }

    public void deleteKeyByContent(int contentType, String content, int keyIdType, CommonCallBack callBack) {
        // Calls the binder's deleteKey overload that takes a content type, a content string and a
        // key id type, not the overload used by deleteKey above, which identifies the key by type
        // and id.
        if (binder != null) binder.deleteKey(contentType, content, keyIdType, callBack);
    }

    public void deleteMemberKey(int contentType, CommonCallBack callBack) {
        // Acts on a whole content type rather than on a single key.
        if (binder != null) binder.deleteMemberKey(contentType, callBack);
    }

    /**
     * 修改密钥
     */
    public void modifyKey(int keyType, int id, long from, long to, String content, CommonCallBack callBack) {
        // The key is picked by keyType and id; its from and to range and its content are replaced
        // in one request.
        if (binder != null) binder.modifyKey(keyType, id, from, to, content, callBack);
    }

    public void modifyMemberKey(int contentType, long from, long to, CommonCallBack callBack) {
        if (binder != null) binder.modifyMemberKey(contentType, from, to, callBack);
    }

    public void modifyAllMember(long from, long to, CommonCallBack callBack) {
        if (binder != null) binder.modifyAllMember(from, to, callBack);
    }

    public void modifyAllOrdinaryMember(long from, long to, CommonCallBack callBack) {
        if (binder != null) binder.modifyAllOrdinaryMember(from, to, callBack);
    }

    /**
     * 修改密钥时间
     */
    public void changeKeyTime(int contentType, String content, int keyIdType, long from, long to, CommonCallBack callBack) {
        // Picks the key by its content string, unlike modifyKey, which picks it by id.
        if (binder != null)
            binder.changeKeyTime(contentType, content, keyIdType, from, to, callBack);
    }

    /**
     * 修改密钥内容
     */
    public void changeKeyContent(int contentType, String content, String newContent, CommonCallBack callBack) {
        if (binder != null) binder.changeKeyContent(contentType, content, newContent, callBack);
    }

    /**
     * 修改密钥时间和内容
     */
    public void changeKeyTimeAndContent(int contentType, String content, String newContent, long from, long to, CommonCallBack callBack) {
        if (binder != null)
            binder.changeKeyTimeAndContent(contentType, content, newContent, from, to, callBack);
    }

    /**
     * 冻结密钥
     */
    public void freezeKey(int keyType, int keyId, CommonCallBack callBack) {
        if (binder != null) binder.freezeKey(keyType, keyId, callBack);
    }

    /**
     * 冻结密钥
     */
    public void freezeKeyByContent(int contentType, String content, int keyIdType, CommonCallBack callBack) {
        // Same content-based overload pattern as deleteKeyByContent, here for freezing.
        if (binder != null) binder.freezeKey(contentType, content, keyIdType, callBack);
    }

    /**
     * 全部冻结
     */
    public void freezeAllMember(CommonCallBack callBack) {
        // Acts on every member at once; the Ordinary variant below narrows it to ordinary members
        // only.
        if (binder != null) binder.freezeAllMember(callBack);
    }

    /**
     * 全部冻结普通会员
     */
    public void freezeAllOrdinaryMember(CommonCallBack callBack) {
        if (binder != null) binder.freezeAllOrdinaryMember(callBack);
    }

    /**
     * 全部删除
     */
    public void deleteAllMember(CommonCallBack callBack) {
        if (binder != null) binder.deleteAllMember(callBack);
    }

    /*
     *全部删除普通会员
     */
    public void deleteAllOrdinaryMember(CommonCallBack callBack) {
        if (binder != null) binder.deleteAllOrdinaryMember(callBack);
    }

    /*
     *全部解冻会员
     */
    public void thawAllMember(CommonCallBack callBack) {
        if (binder != null) binder.thawAllMember(callBack);
    }

    /*
     *全部解冻普通会员
     */
    public void thawAllOrdinaryMember(CommonCallBack callBack) {
        if (binder != null) binder.thawAllOrdinaryMember(callBack);
    }

    /**
     * 解冻密钥
     */
    public void thawKey(int keyType, int keyId, CommonCallBack callBack) {
        if (binder != null) binder.thawKey(keyType, keyId, callBack);
    }

    public void thawMemberKey(int contentType, CommonCallBack callBack) {
        if (binder != null) binder.thawMemberKey(contentType, callBack);
    }

    public void freezeMemberKey(int contentType, CommonCallBack callBack) {
        if (binder != null) binder.freezeMemberKey(contentType, callBack);
    }

    /**
     * 解冻密钥
     */
    public void thawKeyByContent(int contentType, String content, int keyIdType, CommonCallBack callBack) {
        // Same content-based overload pattern as freezeKeyByContent, here for thawing.
        if (binder != null) binder.thawKey(contentType, content, keyIdType, callBack);
    }

    /*
     * 查询导航模块音量
     */
    public void queryNavigationVolume(VolumeCallBack callBack) {
        if (binder != null) binder.queryNavigationVolume(callBack);
    }

    /*
    导航模块音量设置
     */
    public void setNavigationVolume(int volume, VolumeCallBack callBack) {
        // The volume value is forwarded without any range check.
        if (binder != null) binder.setNavigationVolume(volume, callBack);
    }

    /**
     * 查询锁时间
     */
    public void queryLockTime(LockTimeCallBack callBack) {
        if (binder != null) binder.queryLockTime(callBack);
    }

    /*
    设置锁时间
     */
    public void setLockTime(long timestamp, LockTimeCallBack callBack) {
        // The binder reports back through a LockTimeCallBack, not a CommonCallBack as setTime
        // does.
        if (binder != null) binder.setLockTime(timestamp, callBack);
    }

    /*
    查询键盘音量
     */
    public void queryKeyVolume(VolumeCallBack callBack) {
        if (binder != null) binder.queryKeyVolume(callBack);
    }

    /*
    设置键盘音量
     */
    public void setKeyVolume(int volume, VolumeCallBack callBack) {
        if (binder != null) binder.setKeyVolume(volume, callBack);
    }

    /*
    查询系统语言
     */
    public void queryLanguage(LanguageCallBack callBack) {
        if (binder != null) binder.queryLanguage(callBack);
    }

    /*
    设置系统语言
     */
    public void setLanguage(int language, LanguageCallBack callBack) {
        if (binder != null) binder.setLanguage(language, callBack);
    }

    /*
    查询开门方式
     */
    public void queryUnlockType(UnlockTypeCallBack callBack) {
        if (binder != null) binder.queryUnlockType(callBack);
    }

    /*
    设置开门方式
     */
    public void setUnlockType(int unLockType, UnlockTypeCallBack callBack) {
        if (binder != null) binder.setUnlockType(unLockType, callBack);
    }

    /*
    设置马达方向
     */
    public void setMotorDirection(int motorDirection, MotorDirectionCallBack callBack) {
        if (binder != null) binder.setMotorDirection(motorDirection, callBack);
    }

    /**
     * 查询自动上锁时间
     */
    public void queryAutoLock(AutoLockCallBack callBack) {
        if (binder != null) binder.queryAutoLock(callBack);
    }

    /*
    设置自动上锁时间
     */
    public void setAutoLock(long time, AutoLockCallBack callBack) {
        // The time value is passed on as given, with no unit conversion in this class.
        if (binder != null) binder.setAutoLock(time, callBack);
    }

    /**
     * 查询马达方向
     */
    public void queryMotorDirection(MotorDirectionCallBack callBack) {
        if (binder != null) binder.queryMotorDirection(callBack);
    }

    /**
     * 查询通道模式
     */
    public void queryPassageMode(PassageModeCallBack callBack) {
        if (binder != null) binder.queryPassageMode(callBack);
    }

    /**
     * 设置通道模式
     */
    public void setPassageMode(int type, List<Integer> weekDays, List<Integer> minuteList, String price, String presale, CommonCallBack callBack) {
        // The lists and strings are passed on as-is; the status list fills the time areas and the
        // week days the week map, as the query answers them.
        if (binder != null)
            binder.setPassageMode(type, minuteList, weekDays, price, presale, callBack);
    }

    /**
     * 查询防闭锁
     */
    public void queryAntiLockPermission(AntiLockCallBack callBack) {
        if (binder != null) binder.queryAntiLockPermission(callBack);
    }

    /*
    设置防闭锁
     */
    public void setAntiLockPermission(int permission, AntiLockCallBack callBack) {
        // permission is passed as a raw int; valid values are decided by the SDK.
        if (binder != null) binder.setAntiLockPermission(permission, callBack);
    }

    /**
     * 查询固件版本
     */
    public void queryFirmwareVersion(FirmwareVersionCallBack callBack) {
        if (binder != null) binder.queryFirmwareVersion(callBack);
    }

    /**
     * 查询电量
     */
    public void queryPower(PowerCallBack callBack) {
        if (binder != null) binder.queryPower(callBack);
    }

    /*
    查询授权信息
     */
    public void queryAuthInfo(AuthInfoCallBack callBack) {
        if (binder != null) binder.queryAuthInfo(callBack);
    }

    /**
     * 设置授权信息
     */
    public void setAuthInfo(String name, String systemKey, int system, CommonCallBack callBack) {
        // name and systemKey are forwarded unchanged and are not checked for null here.
        if (binder != null) binder.setAuthInfo(name, systemKey, system, callBack);
    }

    /*
    查询楼盘信息
     */
    public void queryRoomInfo(RoomInfoCallBack callBack) {
        if (binder != null) binder.queryRoomInfo(callBack);
    }

    /**
     * 查询离线卡更换时间
     */
    public void queryOfflineCardReplaceTime(OfflineCardReplaceTimeCallBack callBack) {
        if (binder != null) binder.queryOfflineCardReplaceTime(callBack);
    }

    /**
     * 设置离线卡更换时间
     */
    public void setOfflineCardReplaceTime(long metamorphicTime, long lowVoltageSiren,
                                          long criticalLowVoltage, long latchTimeout,
                                          long testPayMode, CommonCallBack callBack) {
        if (binder != null) {
            // The five long values reach the binder in exactly the order they are received.
            binder.setOfflineCardReplaceTime(metamorphicTime, lowVoltageSiren,
                    criticalLowVoltage, latchTimeout, testPayMode, callBack);
        }
    }

    /**
     * 查询防闭锁状态
     */
    public void queryAntiLockStatus(AntiLockStatusCallBack callBack) {
        if (binder != null) binder.queryAntiLockStatus(callBack);
    }

    /*
    查询密钥信息
     */
    public void queryKeyList(KeyListCallBack callBack) {
        if (binder != null) binder.queryKeyList(callBack);
    }

    /*
    查询操作记录
     */
    public void queryOperateRecord(OperateRecordCallBack callBack) {
        if (binder != null) binder.queryOperateRecord(callBack);
    }

    /*
    ota升级
     */
    public void otaUpgrade(String path, int version, UpgradeCallBack callBack) {
        // Only the file path and version are forwarded; progress and the final result are reported
        // through callBack by the service.
        if (binder != null) binder.otaUpgrade(path, version, callBack);
    }

    /*
    进入锁测试模式
     */
    public void enterTest(TestCallBack callBack) {
        if (binder != null) binder.enterTest(callBack);
    }

    /**
     * 退出锁测试模式
     */
    public void exitTest() {
        // Unlike enterTest, this takes no callback, so the caller gets no confirmation that test
        // mode has ended.
        if (binder != null) binder.exitTest();
    }

    /**
     * 绑定蓝牙服务
     */
    public class BleServiceConnection implements ServiceConnection {

        public BleServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound service hands back its BleBinder; from this point on,
            // every delegating method starts working.
            binder = (BleService.BleBinder) service;
            Logger.log("初始化BleService");
        }

        /**
         * binder is not cleared here, so after a disconnect the methods keep delegating to the old
         * binder until release or a new connection replaces it.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * 设置UUID
     */
    public void setUUID(String uuid, CommonCallBack callBack) {
        // Like the other setters, forwards the string untouched and is skipped when binder is
        // null.
        if (binder != null) binder.setUUID(uuid, callBack);
    }
}

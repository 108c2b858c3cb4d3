/*
 * Gives apps one static entry point to a lock over Bluetooth LE, covering scanning, connecting,
 * binding, device settings, key management and firmware upgrade. Each public static method passes
 * its arguments unchanged to the shared BleManager.getInstance() object, with no checks, state or
 * threading of its own. Except for isBleEnabled, results come back through the abstract callback
 * objects in the callback package rather than as return values, and a few calls take no callback
 * at all. None of the device commands names a lock, so the device they address is decided by state
 * kept inside the shared BleManager, not by the caller.
 */
package com.dradenex.sdk;

import app.ble.BleManager;

import android.app.Activity;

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

import java.util.List;

public final class YYNLockClient {

    /**
     * Public, but it always throws UnsupportedOperationException, so any attempt to create an
     * instance fails at runtime; together with final on the class, callers can only use the static
     * methods.
     */
    public YYNLockClient() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Hands the Activity to init on the BleManager singleton; every other method here reaches that
     * same instance through getInstance, so this is the call that gives it its Activity.
     */
    public static void initBleService(Activity activity) {
        BleManager.getInstance().init(activity);
    }

    /**
     * Calls release on the same singleton; it takes no callback, so nothing here reports whether
     * the release finished.
     */
    public static void stopBleService() {
        BleManager.getInstance().release();
    }

    /**
     * The only method in this class that returns a value directly; it asks the singleton whether
     * Bluetooth is enabled.
     */
    public static boolean isBleEnabled() {
        return BleManager.getInstance().isBluetoothEnabled();
    }

    /**
     * Returns nothing, so a caller that needs to know the outcome has to call isBleEnabled again
     * afterwards.
     */
    public static void openBle() {
        BleManager.getInstance().enableBluetooth();
    }

    /**
     * Forwards to startScanDelayed, not to a method named startScan; found devices and scan errors
     * arrive on the BleScanCallBack, and stopScan is a separate call that takes no callback.
     */
    public static void startScan(BleScanCallBack bleScanCallBack) {
        BleManager.getInstance().startScanDelayed(bleScanCallBack);
    }

    public static void stopScan() {
        BleManager.getInstance().stopScan();
    }

    /**
     * There are two connect overloads: a YYNDevice, such as one delivered to onBleScanResult, goes
     * to connectDevice, while a plain address string goes to connect. Neither takes a callback,
     * and secret is passed through untouched in both.
     */
    public static void connect(YYNDevice yynDevice, String secret) {
        BleManager.getInstance().connectDevice(yynDevice, secret);
    }

    public static void connect(String address, String secret) {
        BleManager.getInstance().connect(address, secret);
    }

    /**
     * Java picks among three bind overloads by their arguments: bind(cb) takes only the callback,
     * the seven-argument form adds name, owner password, owner id and room numbers, and bind(3, 7,
     * 1, cb) matches the four-int form (signal, id, times). All three forward to BleManager.bind
     * with the same arguments.
     */
    public static void bind(CommonCallBack commonCallBack) {
        BleManager.getInstance().bind(commonCallBack);
    }

    public static void unBind(CommonCallBack commonCallBack) {
        BleManager.getInstance().unBind(commonCallBack);
    }

    /**
     * The answer is a boolean delivered to onQueryResult rather than onSuccess; failures go to
     * onFail.
     */
    public static void queryBindStatus(BindStatusCallBack bindStatusCallBack) {
        BleManager.getInstance().queryBindStatus(bindStatusCallBack);
    }

    /**
     * Takes no callback, so this class gives the caller no success or failure result for this
     * command.
     */
    public static void clearLock() {
        BleManager.getInstance().clearLock();
    }

    /**
     * setTime reports plain success through CommonCallBack. queryTime and queryLockTime both
     * report a long through LockTimeCallBack, so one callback class serves both queries.
     */
    public static void setTime(long time, CommonCallBack commonCallBack) {
        BleManager.getInstance().setTime(time, commonCallBack);
    }

    public static void queryTime(LockTimeCallBack lockTimeCallBack) {
        BleManager.getInstance().queryTime(lockTimeCallBack);
    }

    /**
     * The TestCallBack passed here defines the enter, onFail, exit, unlock and signalChange
     * events; exitTest takes no callback of its own.
     */
    public static void enterTest(TestCallBack testCallBack) {
        BleManager.getInstance().enterTest(testCallBack);
    }

    public static void exitTest() {
        BleManager.getInstance().exitTest();
    }

    public static void queryRoomInfo(RoomInfoCallBack roomInfoCallBack) {
        BleManager.getInstance().queryRoomInfo(roomInfoCallBack);
    }

    /**
     * building, unit and floor are passed in that order, and RoomInfoCallBack returns them in the
     * same order, so a queried triple can be written back unchanged.
     */
    public static void setRoomInfo(int building, int unit, int floor, CommonCallBack commonCallBack) {
        BleManager.getInstance().setRoomInfo(building, unit, floor, commonCallBack);
    }

    public static void queryLanguage(LanguageCallBack callBack) {
        BleManager.getInstance().queryLanguage(callBack);
    }

    /**
     * Like setMotorDirection, setLockTime, setKeyVolume, setNavigationVolume, setAutoLock,
     * setAntiLockPermission and setUnlockType, this setter reuses its query's callback type, so
     * onSuccess carries an int or long value. setTime, setRoomInfo, setPassageMode, setAuthInfo
     * and setOfflineCardReplaceTime use CommonCallBack, which carries no value.
     */
    public static void setLanguage(int language, LanguageCallBack callBack) {
        BleManager.getInstance().setLanguage(language, callBack);
    }

    public static void queryMotorDirection(MotorDirectionCallBack callBack) {
        BleManager.getInstance().queryMotorDirection(callBack);
    }

    public static void setMotorDirection(int motorDirection, MotorDirectionCallBack callBack) {
        BleManager.getInstance().setMotorDirection(motorDirection, callBack);
    }

    public static void queryLockTime(LockTimeCallBack callBack) {
        BleManager.getInstance().queryLockTime(callBack);
    }

    public static void setLockTime(long time, LockTimeCallBack callBack) {
        BleManager.getInstance().setLockTime(time, callBack);
    }

    /**
     * Reaches the same BleManager.bind name as bind(cb), forwarding name, owner password, owner id
     * and the building, unit and floor numbers in order.
     */
    public static void bind(String name, String ownerPwd, int ownerId, int buildingNo, int unitNo, int floorNo, CommonCallBack commonCallBack) {
        BleManager.getInstance().bind(name, ownerPwd, ownerId, buildingNo, unitNo, floorNo, commonCallBack);
    }

    public static void setUUID(String mac, CommonCallBack commonCallBack) {
        BleManager.getInstance().setUUID(mac, commonCallBack);
    }

    public static void queryFirmwareVersion(FirmwareVersionCallBack firmwareVersionCallBack) {
        BleManager.getInstance().queryFirmwareVersion(firmwareVersionCallBack);
    }

    /**
     * Records come back as a List<RecordBean> in OperateRecordCallBack.onSuccess.
     */
    public static void queryOperateRecord(OperateRecordCallBack callBack) {
        BleManager.getInstance().queryOperateRecord(callBack);
    }

    public static void queryOfflineCardReplaceTime(OfflineCardReplaceTimeCallBack callBack) {
        BleManager.getInstance().queryOfflineCardReplaceTime(callBack);
    }

    /**
     * The five longs are forwarded in this order. queryOfflineCardReplaceTime's callback also
     * delivers five longs, but under its own names: firstBegin, firstEnd, afterFirstBegin,
     * afterFirstEnd and afterSecondBegin.
     */
    public static void setOfflineCardReplaceTime(long firstAheadBegin, long firstAheadEnd, long secondAheadBegin, long secondAheadEnd, long afterFirst, CommonCallBack callBack) {
        BleManager.getInstance().setOfflineCardReplaceTime(firstAheadBegin, firstAheadEnd, secondAheadBegin, secondAheadEnd, afterFirst, callBack);
    }

    /**
     * The URL and maximumFetchTimes go through untouched. UpgradeCallBack then receives onUnzip,
     * onUpdating(current, total), onComplete(isSuccess) and onFail; for example, onUpdating(30,
     * 120) reports 30 of 120 progress units.
     */
    public static void otaUpgrade(String otaServerUrl, int maximumFetchTimes, UpgradeCallBack callBack) {
        BleManager.getInstance().otaUpgrade(otaServerUrl, maximumFetchTimes, callBack);
    }

    //遥控
    public static void controlLock(int keyId, int command, ControlLockCallBack controlLockCallBack) {
        // keyId and command are forwarded without checks. On success the callback carries time,
        // degree and power.
        BleManager.getInstance().controlLock(keyId, command, controlLockCallBack);
    }

    //键盘音量
    public static void queryKeyVolume(VolumeCallBack volumeCallBack) {
        // VolumeCallBack.onSuccess carries only the volume int, so one instance shared with the
        // navigation-volume calls cannot tell which query answered; use separate instances when
        // that matters.
        BleManager.getInstance().queryKeyVolume(volumeCallBack);
    }

    public static void setKeyVolume(int volume, VolumeCallBack volumeCallBack) {
        BleManager.getInstance().setKeyVolume(volume, volumeCallBack);
    }

    //导航音量
    public static void queryNavigationVolume(VolumeCallBack volumeCallBack) {
        BleManager.getInstance().queryNavigationVolume(volumeCallBack);
    }

    public static void setNavigationVolume(int volume, VolumeCallBack volumeCallBack) {
        BleManager.getInstance().setNavigationVolume(volume, volumeCallBack);
    }

    //自动闭锁
    public static void queryAutoLock(AutoLockCallBack autoLockCallBack) {
        BleManager.getInstance().queryAutoLock(autoLockCallBack);
    }

    /**
     * The auto-lock time is a long in both directions: it is sent here and returned by
     * AutoLockCallBack.onSuccess(long).
     */
    public static void setAutoLock(long time, AutoLockCallBack autoLockCallBack) {
        BleManager.getInstance().setAutoLock(time, autoLockCallBack);
    }

    //反锁
    public static void queryAntiLockPermission(AntiLockCallBack antiLockCallBack) {
        BleManager.getInstance().queryAntiLockPermission(antiLockCallBack);
    }

    /**
     * Permission is both set and read through AntiLockCallBack, whose onSuccess(int type) carries
     * it; the current anti-lock status is a separate query that uses AntiLockStatusCallBack.
     */
    public static void setAntiLockPermission(int permission, AntiLockCallBack antiLockCallBack) {
        BleManager.getInstance().setAntiLockPermission(permission, antiLockCallBack);
    }

    public static void queryAntiLockStatus(AntiLockStatusCallBack antiLockStatusCallBack) {
        BleManager.getInstance().queryAntiLockStatus(antiLockStatusCallBack);
    }

    //开锁方式
    public static void queryUnlockType(UnlockTypeCallBack unlockTypeCallBack) {
        BleManager.getInstance().queryUnlockType(unlockTypeCallBack);
    }

    public static void setUnlockType(int type, UnlockTypeCallBack unlockTypeCallBack) {
        BleManager.getInstance().setUnlockType(type, unlockTypeCallBack);
    }

    //走廊模式
    public static void queryPassageMode(PassageModeCallBack passageModeCallBack) {
        BleManager.getInstance().queryPassageMode(passageModeCallBack);
    }

    /**
     * The argument order matches PassageModeCallBack.onSuccess (isActive, weekList, statusList,
     * beginTime, endTime), so values read by queryPassageMode can be passed straight back. The
     * begin and end times are Strings forwarded without any parsing here.
     */
    public static void setPassageMode(int isEnable, List<Integer> weeks, List<Integer> statusList, String beginTime, String endTime, CommonCallBack commonCallBack) {
        BleManager.getInstance().setPassageMode(isEnable, weeks, statusList, beginTime, endTime, commonCallBack);
    }

    //锁电量
    public static void queryPower(PowerCallBack powerCallBack) {
        BleManager.getInstance().queryPower(powerCallBack);
    }

    public static void queryAuthInfo(AuthInfoCallBack authInfoCallBack) {
        BleManager.getInstance().queryAuthInfo(authInfoCallBack);
    }

    /**
     * auth, content and signal go out in the same order that AuthInfoCallBack.onSuccess returns
     * them.
     */
    public static void setAuthInfo(String auth, String content, int signal, CommonCallBack commonCallBack) {
        BleManager.getInstance().setAuthInfo(auth, content, signal, commonCallBack);
    }

    /**
     * Keys arrive as a List<KeyData> in KeyListCallBack.onSuccess.
     */
    public static void queryKeyList(KeyListCallBack keyListCallBack) {
        BleManager.getInstance().queryKeyList(keyListCallBack);
    }

    /**
     * Identifies the key by key type and id only. The overload that also takes content calls
     * deleteKeyByContent instead.
     */
    public static void deleteKey(int keyType, int id, CommonCallBack commonCallBack) {
        BleManager.getInstance().deleteKey(keyType, id, commonCallBack);
    }

    /**
     * freezeKey and thawKey follow the deleteKey pattern: the (keyType, id) form calls freezeKey
     * or thawKey, while freezeKey(1, "123456", 0, cb), with content and index, goes to
     * freezeKeyByContent instead.
     */
    public static void freezeKey(int keyType, int id, CommonCallBack commonCallBack) {
        BleManager.getInstance().freezeKey(keyType, id, commonCallBack);
    }

    public static void thawKey(int keyType, int id, CommonCallBack commonCallBack) {
        BleManager.getInstance().thawKey(keyType, id, commonCallBack);
    }

    public static void deleteKey(int keyType, String keyContent, int keyIndex, CommonCallBack commonCallBack) {
        BleManager.getInstance().deleteKeyByContent(keyType, keyContent, keyIndex, commonCallBack);
    }

    public static void freezeKey(int keyType, String keyContent, int keyIndex, CommonCallBack commonCallBack) {
        BleManager.getInstance().freezeKeyByContent(keyType, keyContent, keyIndex, commonCallBack);
    }

    public static void thawKey(int keyType, String keyContent, int keyIndex, CommonCallBack commonCallBack) {
        BleManager.getInstance().thawKeyByContent(keyType, keyContent, keyIndex, commonCallBack);
    }

    public static void bind(int signal, int id, int times, CommonCallBack commonCallBack) {
        BleManager.getInstance().bind(signal, id, times, commonCallBack);
    }

    /**
     * Fingerprint and card enrollment take the same id, times, member, begin and end arguments.
     * Cancelling is a separate call to cancelInputLocalFingerprint or cancelInputLocalCard, whose
     * result arrives on its own CommonCallBack, not on the input callback. The card callback's
     * onSuccess also returns the card string, while the fingerprint callback's returns only keyId.
     */
    public static void inputLocalFingerprint(int id, int times, int member, long begin, long end, InputLocalFingerprintCallBack fingerprintCallBack) {
        BleManager.getInstance().inputLocalFingerprint(id, times, member, begin, end, fingerprintCallBack);
    }

    public static void cancelInputLocalFingerprint(CommonCallBack commonCallBack) {
        BleManager.getInstance().cancelInputLocalFingerprint(commonCallBack);
    }

    public static void inputLocalCard(int id, int times, int member, long begin, long end, InputLocalCardCallBack inputLocalCardCallBack) {
        BleManager.getInstance().inputLocalCard(id, times, member, begin, end, inputLocalCardCallBack);
    }

    public static void cancelInputLocalCard(CommonCallBack commonCallBack) {
        BleManager.getInstance().cancelInputLocalCard(commonCallBack);
    }

    /**
     * Password and card online keys share the same parameters and AddOnlineKeyCallBack, whose
     * onSuccess gives back a keyId; displayedPwd or displayedCard is forwarded as given.
     */
    public static void addOnlinePassword(int period, int times, int member, long begin, long end, String displayedPwd, AddOnlineKeyCallBack addOnlineKeyCallBack) {
        BleManager.getInstance().addOnlinePassword(period, times, member, begin, end, displayedPwd, addOnlineKeyCallBack);
    }

    public static void addOnlineCard(int period, int times, int member, long begin, long end, String displayedCard, AddOnlineKeyCallBack addOnlineKeyCallBack) {
        BleManager.getInstance().addOnlineCard(period, times, member, begin, end, displayedCard, addOnlineKeyCallBack);
    }

    /**
     * Two parallel groups follow, *AllMember and *AllOrdinaryMember, each with delete, set(times),
     * modify(begin, end), freeze and thaw, all forwarded to the same-named BleManager methods.
     * setAllManager(times) at the end takes the same times form.
     */
    public static void deleteAllMember(CommonCallBack commonCallBack) {
        BleManager.getInstance().deleteAllMember(commonCallBack);
    }

    public static void setAllMember(int times, CommonCallBack commonCallBack) {
        BleManager.getInstance().setAllMember(times, commonCallBack);
    }

    public static void modifyAllMember(long begin, long end, CommonCallBack commonCallBack) {
        BleManager.getInstance().modifyAllMember(begin, end, commonCallBack);
    }

    public static void freezeAllMember(CommonCallBack commonCallBack) {
        BleManager.getInstance().freezeAllMember(commonCallBack);
    }

    public static void thawAllMember(CommonCallBack commonCallBack) {
        BleManager.getInstance().thawAllMember(commonCallBack);
    }

    public static void deleteAllOrdinaryMember(CommonCallBack commonCallBack) {
        BleManager.getInstance().deleteAllOrdinaryMember(commonCallBack);
    }

    public static void setAllOrdinaryMember(int times, CommonCallBack commonCallBack) {
        BleManager.getInstance().setAllOrdinaryMember(times, commonCallBack);
    }

    public static void modifyAllOrdinaryMember(long begin, long end, CommonCallBack commonCallBack) {
        BleManager.getInstance().modifyAllOrdinaryMember(begin, end, commonCallBack);
    }

    public static void freezeAllOrdinaryMember(CommonCallBack commonCallBack) {
        BleManager.getInstance().freezeAllOrdinaryMember(commonCallBack);
    }

    public static void thawAllOrdinaryMember(CommonCallBack commonCallBack) {
        BleManager.getInstance().thawAllOrdinaryMember(commonCallBack);
    }

    /**
     * Member-key operations identify the key by id alone, without key type.
     */
    public static void deleteMemberKey(int id, CommonCallBack commonCallBack) {
        BleManager.getInstance().deleteMemberKey(id, commonCallBack);
    }

    /**
     * modifyMemberKey is the only member-key call that also takes begin and end.
     */
    public static void modifyMemberKey(int id, long begin, long end, CommonCallBack commonCallBack) {
        BleManager.getInstance().modifyMemberKey(id, begin, end, commonCallBack);
    }

    public static void freezeMemberKey(int id, CommonCallBack commonCallBack) {
        BleManager.getInstance().freezeMemberKey(id, commonCallBack);
    }

    public static void thawMemberKey(int id, CommonCallBack commonCallBack) {
        BleManager.getInstance().thawMemberKey(id, commonCallBack);
    }

    /**
     * The key is identified by key type plus content, and member, begin and end are applied to it.
     */
    public static void modifyKey(int keyType, int member, long begin, long end, String content, CommonCallBack commonCallBack) {
        BleManager.getInstance().modifyKey(keyType, member, begin, end, content, commonCallBack);
    }

    /**
     * The change* variants identify the existing key by key type and its current content.
     * newKeyContent replaces that content.
     */
    public static void changeKeyContent(int keyType, String keyContent, String newKeyContent, CommonCallBack commonCallBack) {
        BleManager.getInstance().changeKeyContent(keyType, keyContent, newKeyContent, commonCallBack);
    }

    /**
     * changeKeyTime also sets member, while changeKeyTimeAndContent changes begin, end and content
     * but takes no member.
     */
    public static void changeKeyTime(int keyType, String keyContent, int member, long begin, long end, CommonCallBack commonCallBack) {
        BleManager.getInstance().changeKeyTime(keyType, keyContent, member, begin, end, commonCallBack);
    }

    public static void changeKeyTimeAndContent(int keyType, String keyContent, String newKeyContent, long begin, long end, CommonCallBack commonCallBack) {
        BleManager.getInstance().changeKeyTimeAndContent(keyType, keyContent, newKeyContent, begin, end, commonCallBack);
    }

    public static void setMember(int signal, int member, CommonCallBack commonCallBack) {
        BleManager.getInstance().setMember(signal, member, commonCallBack);
    }

    public static void setAllManager(int times, CommonCallBack commonCallBack) {
        BleManager.getInstance().setAllManager(times, commonCallBack);
    }

}

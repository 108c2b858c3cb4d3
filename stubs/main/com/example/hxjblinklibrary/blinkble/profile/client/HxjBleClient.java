// Stand-in for the HXJ lock SDK's client together with the locks it talks to (devices that cannot
// be had here). Each lock is kept in LOCKS by MAC: whether it is in range, its battery, its clock
// and the keys it was given. Answers come straight back in the codes HXJLock reads: 1 success,
// 16 ready to read a card (then success with the new lock key id), 8 no such key, 225 bad auth,
// 65285 out of reach.
package com.example.hxjblinklibrary.blinkble.profile.client;

import android.content.Context;
import com.example.hxjblinklibrary.blinkble.entity.Response;
import com.example.hxjblinklibrary.blinkble.entity.reslut.AddLockKeyResult;
import com.example.hxjblinklibrary.blinkble.entity.reslut.HxBLEUnlockResult;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.AddLockKeyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.BlinkyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.DelLockKeyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.ModifyKeyAction;
import com.example.hxjblinklibrary.blinkble.entity.requestaction.OpenLockAction;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class HxjBleClient {
    public static class Key {
        public int type, groupId;
        public long start, end;
    }

    public static class StandInLock {
        public boolean inRange = true;
        public int power = 90;
        public int unlocks;
        public long clock;
        public final Map<Integer, Key> keys = new TreeMap<>();
    }

    public static final Map<String, StandInLock> LOCKS = new ConcurrentHashMap<>();

    private String connectedMac;
    private LinkCallBack linkCallBack;

    public HxjBleClient(Context context) {
    }

    public void setLinkCallBack(LinkCallBack linkCallBack) {
        this.linkCallBack = linkCallBack;
    }

    public boolean isConnect() {
        return connectedMac != null;
    }

    public String getCurrentConnectLockMac() {
        return connectedMac;
    }

    /** The lock the action names, reached and authorised; otherwise the code to answer with. */
    private int reach(BlinkyAction action) {
        // A MAC not yet in LOCKS gets a new lock that is in range, so any address connects here. A
        // real client can reach only a lock that is actually present.
        StandInLock lock = LOCKS.computeIfAbsent(action.getBaseAuthAction().mac, m -> new StandInLock());
        if (!lock.inRange) return 65285;
        String auth = action.getBaseAuthAction().authCode;
        // Any non-empty auth code passes, and dnaKey and bleProtocolVer are never read, so a code
        // that a real lock would refuse with 225 succeeds here.
        if (auth == null || auth.isEmpty()) return 225;
        connectedMac = action.getBaseAuthAction().mac;
        return Response.ACK_STATUS_SUCCESS;
    }

    private StandInLock lock() {
        return LOCKS.get(connectedMac);
    }

    public void connectBle(BlinkyAction action, FunCallback<Object> callback) {
        callback.onResponse(new Response<>(reach(action), null));
    }

    public void disConnectBle(FunCallback<Object> callback) {
        connectedMac = null;
        if (callback != null) callback.onResponse(new Response<>(Response.ACK_STATUS_SUCCESS, null));
    }

    public void openLock(OpenLockAction action, FunCallback<HxBLEUnlockResult> callback) {
        int code = reach(action);
        if (code != Response.ACK_STATUS_SUCCESS) {
            callback.onResponse(new Response<>(code, null));
            return;
        }
        lock().unlocks++;
        callback.onResponse(new Response<>(code, new HxBLEUnlockResult(lock().power)));
    }

    public void addLockKey(AddLockKeyAction action, FunCallback<AddLockKeyResult> callback) {
        int code = reach(action);
        if (code != Response.ACK_STATUS_SUCCESS) {
            callback.onResponse(new Response<>(code, null));
            return;
        }
        callback.onResponse(new Response<>(16, null));
        Map<Integer, Key> keys = lock().keys;
        int id = action.addedKeyID != 0 ? action.addedKeyID : 1;
        while (action.addedKeyID == 0 && keys.containsKey(id)) id++;
        Key key = new Key();
        key.type = action.addedKeyType;
        key.groupId = action.addedKeyGroupId;
        key.start = action.validStartTime;
        key.end = action.validEndTime;
        keys.put(id, key);
        callback.onResponse(new Response<>(code, new AddLockKeyResult(id)));
    }

    public void modifyLockKey(ModifyKeyAction action, FunCallback<Object> callback) {
        int code = reach(action);
        if (code == Response.ACK_STATUS_SUCCESS) {
            Key key = lock().keys.get(action.getChangeID());
            if (key == null) {
                code = 8;
            } else {
                key.start = action.validStartTime;
                key.end = action.validEndTime;
            }
        }
        callback.onResponse(new Response<>(code, null));
    }

    public void delLockKey(DelLockKeyAction action, FunCallback<Object> callback) {
        int code = reach(action);
        if (code == Response.ACK_STATUS_SUCCESS && lock().keys.remove(action.deleteKeyID) == null) code = 8;
        callback.onResponse(new Response<>(code, null));
    }

    public void syncLockTime(BlinkyAction action, FunCallback<Object> callback) {
        int code = reach(action);
        if (code == Response.ACK_STATUS_SUCCESS) lock().clock = System.currentTimeMillis() / 1000;
        callback.onResponse(new Response<>(code, null));
    }
}

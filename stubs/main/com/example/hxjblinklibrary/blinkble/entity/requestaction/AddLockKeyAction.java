// Stand-in for the HXJ lock SDK (a device's SDK that no registry serves): only the members the app calls.
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

public class AddLockKeyAction extends BlinkyAction {
    public int localRemoteMode, authorMode, addedKeyType, vaildMode, vaildNumber, addedKeyID, addedKeyGroupId;
    public long validStartTime, validEndTime;

    public void setLocalRemoteMode(int v) { localRemoteMode = v; }
    public void setAuthorMode(int v) { authorMode = v; }
    public void setAddedKeyType(int v) { addedKeyType = v; }
    public void setVaildMode(int v) { vaildMode = v; }
    public void setValidStartTime(long v) { validStartTime = v; }
    public void setValidEndTime(long v) { validEndTime = v; }
    public void setVaildNumber(int v) { vaildNumber = v; }
    public void setAddedKeyID(int v) { addedKeyID = v; }
    public void setAddedKeyGroupId(int v) { addedKeyGroupId = v; }
}

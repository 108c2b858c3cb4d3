// Stand-in for the HXJ lock SDK (a device's SDK that no registry serves): only the members the app calls.
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

public class ModifyKeyAction extends BlinkyAction {
    private int changeMode, changeID;
    public int authorMode, vaildNumber;
    public long validStartTime, validEndTime;

    public int getChangeMode() { return changeMode; }
    public void setChangeMode(int v) { changeMode = v; }
    public int getChangeID() { return changeID; }
    public void setChangeID(int v) { changeID = v; }
    public void setAuthorMode(int v) { authorMode = v; }
    public void setValidStartTime(long v) { validStartTime = v; }
    public void setValidEndTime(long v) { validEndTime = v; }
    public void setVaildNumber(int v) { vaildNumber = v; }
}

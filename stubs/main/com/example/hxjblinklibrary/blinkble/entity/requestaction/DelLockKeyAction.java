// Stand-in for the HXJ lock SDK (a device's SDK that no registry serves): only the members the app calls.
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

public class DelLockKeyAction extends BlinkyAction {
    public int deleteMode, deleteKeyType, deleteKeyID;

    public void setDeleteMode(int v) { deleteMode = v; }
    public void setDeleteKeyType(int v) { deleteKeyType = v; }
    public void setDeleteKeyID(int v) { deleteKeyID = v; }
}

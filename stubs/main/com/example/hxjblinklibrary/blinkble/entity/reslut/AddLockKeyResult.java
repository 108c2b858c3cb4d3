// Stand-in for the HXJ lock SDK (a device's SDK that no registry serves): only the members the app calls.
package com.example.hxjblinklibrary.blinkble.entity.reslut;

public class AddLockKeyResult {
    private final int lockKeyId;

    public AddLockKeyResult(int lockKeyId) {
        this.lockKeyId = lockKeyId;
    }

    public int getLockKeyId() {
        return lockKeyId;
    }
}

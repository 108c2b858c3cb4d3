// Stand-in for the HXJ lock SDK (a device's SDK that no registry serves): only the members the app calls.
package com.example.hxjblinklibrary.blinkble.entity.reslut;

public class HxBLEUnlockResult {
    private final int power;

    public HxBLEUnlockResult(int power) {
        this.power = power;
    }

    public int getPower() {
        return power;
    }
}

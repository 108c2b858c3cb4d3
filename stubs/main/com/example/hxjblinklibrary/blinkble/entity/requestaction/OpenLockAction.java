// Stand-in for the HXJ lock SDK (a device's SDK that no registry serves): only the members the app calls.
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

public class OpenLockAction extends BlinkyAction {
}

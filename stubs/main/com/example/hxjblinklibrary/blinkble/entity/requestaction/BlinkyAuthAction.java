// Stand-in for the HXJ lock SDK (a device's SDK that no registry serves): only the members the app calls.
package com.example.hxjblinklibrary.blinkble.entity.requestaction;

public class BlinkyAuthAction {
    public String authCode;
    public String dnaKey;
    public int bleProtocolVer;
    public String mac;

    public static class Builder {
        private final BlinkyAuthAction action = new BlinkyAuthAction();

        public Builder authCode(String authCode) {
            action.authCode = authCode;
            return this;
        }

        public Builder dnaKey(String dnaKey) {
            action.dnaKey = dnaKey;
            return this;
        }

        public Builder bleProtocolVer(int bleProtocolVer) {
            action.bleProtocolVer = bleProtocolVer;
            return this;
        }

        public Builder mac(String mac) {
            action.mac = mac;
            return this;
        }

        public BlinkyAuthAction build() {
            return action;
        }
    }
}

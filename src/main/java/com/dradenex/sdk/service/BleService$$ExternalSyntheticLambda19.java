package com.dradenex.sdk.service;

/**
 * Runnable that captures a BleService and five long values and passes them, in capture order, to
 * its notifyOfflineCardReplaceTime each time run is called.
 */
public final /* synthetic */ class BleService$$ExternalSyntheticLambda19 implements Runnable {
    public final /* synthetic */ BleService f$0;
    public final /* synthetic */ long f$1;
    public final /* synthetic */ long f$2;
    public final /* synthetic */ long f$3;
    public final /* synthetic */ long f$4;
    public final /* synthetic */ long f$5;

    public /* synthetic */ BleService$$ExternalSyntheticLambda19(BleService bleService, long value1, long value2, long value3, long value4, long value5) {
        this.f$0 = bleService;
        this.f$1 = value1;
        this.f$2 = value2;
        this.f$3 = value3;
        this.f$4 = value4;
        this.f$5 = value5;
    }

    @Override
    public final void run() {
        this.f$0.notifyOfflineCardReplaceTime(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}

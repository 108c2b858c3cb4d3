package com.dradenex.sdk.service;

/**
 * Runnable that captures a BleService and five long values and passes them, in capture order, to
 * its notifyOfflineCardReplaceTime each time run is called.
 */
public final class OfflineCardReplaceTimeTask implements Runnable {
    public final BleService service;
    public final long userTime;
    public final long distributeNetTime;
    public final long password;
    public final long cardTime;
    public final long restoreCardTime;

    public OfflineCardReplaceTimeTask(BleService service, long userTime, long distributeNetTime, long password, long cardTime, long restoreCardTime) {
        this.service = service;
        this.userTime = userTime;
        this.distributeNetTime = distributeNetTime;
        this.password = password;
        this.cardTime = cardTime;
        this.restoreCardTime = restoreCardTime;
    }

    @Override
    public final void run() {
        this.service.notifyOfflineCardReplaceTime(this.userTime, this.distributeNetTime, this.password, this.cardTime, this.restoreCardTime);
    }
}

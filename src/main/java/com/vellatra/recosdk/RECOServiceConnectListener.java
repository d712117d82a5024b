package com.vellatra.recosdk;

/**
 * Listener passed to {@link RECOBeaconManager#bind(RECOServiceConnectListener)}.
 */
public interface RECOServiceConnectListener {
    /**
     * Called once RECOBeaconService is connected and configured.
     */
    public void onServiceConnect();

    /**
     * Called when the manager or the service fails.
     *
     * @param errorCode the reason
     */
    public void onServiceFail(RECOErrorCode errorCode);
}

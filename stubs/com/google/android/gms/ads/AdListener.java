package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener: callbacks that do nothing unless overridden.
 */
public class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}

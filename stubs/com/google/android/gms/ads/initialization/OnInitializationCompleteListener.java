// Stand-in for the Google Mobile Ads SDK (not served here): no ad service, it only lets the app run.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}

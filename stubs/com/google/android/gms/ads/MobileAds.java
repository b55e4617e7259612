// Stand-in for the Google Mobile Ads SDK (not served here): no ad service, it only lets the app run.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Reports completion on the main thread at once. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        // The status given here holds no adapter states, unlike the SDK's.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}

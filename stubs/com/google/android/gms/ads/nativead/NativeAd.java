// Stand-in for the Google Mobile Ads SDK (not served here): no ad service, it only lets the app run.
package com.google.android.gms.ads.nativead;

/** A blank ad: it has nothing to show and nothing to free. */
public class NativeAd {

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

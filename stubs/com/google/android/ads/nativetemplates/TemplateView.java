// Stand-in for Google's native ad templates (not served here): a plain view, no ad service.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

/** Takes the style's background; the blank ad it is given has nothing to show. */
public class TemplateView extends FrameLayout {

    private NativeAd nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
        setBackground(styles.mainBackgroundColor);
    }

    public void setNativeAd(NativeAd nativeAd) {
        // Only keeps the ad in this stub; the real TemplateView fills its headline, icon and other
        // views from it.
        this.nativeAd = nativeAd;
    }
}

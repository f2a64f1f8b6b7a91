// Stand-in for the banner of Google's ads SDK, which no registry here serves. No network: a load
// reports loaded at once, and the banner is a plain grey strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private s0.d_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFBDBDBD);
    }

    public void setAdListener(s0.d_2 listener) {
        this.listener = listener;
    }

    /** Loads a banner. */
    public void b(s0.g_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> listener.k());
    }

    /** Destroy. */
    public void a() {
    }

    /** Pause. */
    public void c() {
    }

    /** Resume. */
    public void d() {
    }
}

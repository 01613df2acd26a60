// Stand-in for the ad SDK's banner view (stubs/, see README): it shows no ad and only keeps the
// request and the lifecycle state that the screen hands it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View, unlike the SDK's ViewGroup; loadAd only stores the request.
 */
public class AdView extends View {
    public AdRequest request;
    public boolean paused, destroyed;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}

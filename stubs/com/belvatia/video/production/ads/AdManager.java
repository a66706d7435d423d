// Stand-in for the ad SDK wrapper (not served): shows no ads; a full-screen ad closes at once.
package com.belvatia.video.production.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    public static AdManager getInstance() { return INSTANCE; }

    public void setActivity(Activity activity) {}

    public void loadFullScreenAd(boolean show) {}

    public void showBannerAd(FrameLayout container) { if (container != null) container.removeAllViews(); }

    public void showFullScreenAd(Runnable onClose) { if (onClose != null) onClose.run(); }

    public void release() {}
}

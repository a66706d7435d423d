// Stand-in for the ad SDK's setup manager (not served): no ad SDK, so no permission to ask for.
package com.belvatia.video.production.ads;

import android.content.Context;

public class AdSdkManager {
    private static final AdSdkManager INSTANCE = new AdSdkManager();

    public static AdSdkManager getInstance() { return INSTANCE; }

    public void requestPermissionIfNecessary(Context context) {}
}

// Stand-in for Google Mobile Ads, which the registry does not serve: no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** The stand-in has no ad service to set up. */
    public static void initialize(Context context, String applicationCode) {
    }
}

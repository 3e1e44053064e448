// Stand-in for Google Maps (play-services-maps is AndroidX-only, this app uses the support library).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Stand-in only: the bitmap this icon was made from. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}

// Stand-in for Google Maps (play-services-maps is AndroidX-only, this app uses the support library).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

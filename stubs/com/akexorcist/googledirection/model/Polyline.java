// Stand-in for google-direction-library (com.akexorcist:googledirectionlibrary), which Maven Central does not serve.
// An encoded polyline as the Directions API writes it, decoded with android-maps-utils.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.List;

public class Polyline {
    private final String rawPointList;

    public Polyline(String rawPointList) {
        this.rawPointList = rawPointList;
    }

    public List<LatLng> getPointList() {
        return PolyUtil.decode(rawPointList);
    }
}

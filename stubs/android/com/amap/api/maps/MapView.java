// Stand-in for the AMap 3D map SDK's MapView: the 2D stand-in (com.amap.api.maps2d.MapView) with this package's AMap.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends com.amap.api.maps2d.MapView {
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public AMap getMap() {
        return (AMap) super.getMap();
    }

    @Override
    protected com.amap.api.maps2d.AMap newMap() {
        return new AMap(this);
    }
}

// Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory: fromResource and fromBitmap of the 2D stand-in.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory extends com.amap.api.maps2d.model.BitmapDescriptorFactory {
}

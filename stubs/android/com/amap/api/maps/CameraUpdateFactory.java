// Stand-in for the AMap 3D map SDK's CameraUpdateFactory: zoomTo and changeLatLng of the 2D stand-in.
package com.amap.api.maps;

public class CameraUpdateFactory extends com.amap.api.maps2d.CameraUpdateFactory {
}

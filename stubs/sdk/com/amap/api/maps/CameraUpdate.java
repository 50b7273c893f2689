// Stand-in for the AMap map SDK's camera change (com.amap.api.maps): turns the current camera into the next one.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
	abstract CameraPosition apply(CameraPosition current);
}

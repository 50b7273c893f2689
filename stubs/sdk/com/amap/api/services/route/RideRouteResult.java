// Stand-in for the AMap search SDK's riding route result (com.amap.api.services.route): the app asks for none.
package com.amap.api.services.route;

public class RideRouteResult {
}

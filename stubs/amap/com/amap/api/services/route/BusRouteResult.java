// Stand-in for the AMap SDK class BusRouteResult: only named by the listener; no caller plans a bus
// route, so it carries nothing.
package com.amap.api.services.route;

public class BusRouteResult {
}

// Stand-in for the AMap SDK class WalkRouteResult: only named by the listener; no caller plans a
// walk, so it carries nothing.
package com.amap.api.services.route;

public class WalkRouteResult {
}

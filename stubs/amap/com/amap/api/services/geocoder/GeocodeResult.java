// Stand-in for the AMap SDK class GeocodeResult: only named by the listener; no caller geocodes a
// name, so it carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

// Stand-in for the AMap SDK class PoiItemDetail: only named by the listener; no caller asks for a
// place's details, so it carries nothing.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}

// Stand-in for the AMap SDK class AMapException: the error a search request may throw; the
// stand-in's table never fails.
package com.amap.api.services.core;

public class AMapException extends Exception {
}

/*
 * Gets one position fix from the AMap location service and turns it into a readable address.
 * locateOnce stores the caller's listener and asks the "lbs" provider for updates. On the first
 * non-null fix, the update callback starts an asynchronous reverse geocode, then removes and
 * destroys the location manager. When the geocode succeeds, the result is kept in the location
 * field for getLastAvailableLocation and passed to the stored listener. The listener is not called
 * when the geocode returns a non-zero code or no address, or when the activity is already
 * finishing.
 */
package com.telderex.android.normal;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public final class AMapHelper {
    /**
     * how frequently to locate self
     */
    private final int LOCATE_TIME_INTERVAL = 5000;

    /**
     * min distance between two locating
     */
    private final int LOCATE_DISTANCE_INTERVAL = 10;

    /**
     * POI search range, in meters
     */
    private final int POI_SEARCH_RANGE = 200;

    /**
     * Fetched again on each locateOnce call and set to null after teardown, so the finishing
     * branch below can tell whether there is still anything to release.
     */
    private LocationManagerProxy locationManager = null;

    /**
     * A single slot: a second locateOnce call replaces it, so a geocode still pending from the
     * first call reports to the newer listener.
     */
    private LocatedListener locatedListener = null;

    public Activity activity = null;

    /**
     * 最新的位置
     */
    private AMapHelperLocation location = null;

    public AMapHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null until a reverse geocode has succeeded; after that it returns the latest such
     * result, which changes only when a later locateOnce succeeds.
     */
    public AMapHelperLocation getLastAvailableLocation() {
        return this.location;
    }

    public void locateOnce(LocatedListener locatedListener) {
        Log.d("amap", "locateOnce called");
        this.locatedListener = locatedListener;
        // A fresh reference is needed per call because the previous one is destroyed and nulled
        // after its first fix.
        locationManager = LocationManagerProxy.getInstance(activity);
        // return the latest location gained from service lbs
        locationManager.requestLocationUpdates("lbs", LOCATE_TIME_INTERVAL, LOCATE_DISTANCE_INTERVAL,
                new AMapLocationListener() {

                    @Override
                    public void onLocationChanged(Location loc) {
                        Log.d("amap", "LocationService onLocationChanged old");
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        Log.d("amap", "LocationService onProviderDisabled");
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Log.d("amap", "LocationService onProviderEnabled");
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        Log.d("amap", "LocationService onStatusChanged");
                    }

                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        Log.d("amap", "LocationService onLocationChanged");
                        // A null fix is ignored and updates keep running, so the request ends on
                        // the first non-null fix, or once the activity is finishing.
                        if (activity.isFinishing()) {
                            // The manager may already be null if an earlier fix tore it down; the
                            // listener is removed before destory so no further fixes arrive.
                            if (locationManager != null) {
                                locationManager.removeUpdates(this);
                                locationManager.destory();
                                locationManager = null;
                            }
                            return;
                        }
                        String provider = null;
                        final double lat, lon;
                        if (location != null) {
                            lat = location.getLatitude();
                            lon = location.getLongitude();
                            provider = location.getProvider();
                            Log.d("amap", "onLocationChanged: provider: " + provider + "; Lat: " + lat
                                    + "; Lon:" + lon);
                            // convert latitude and longitude into location name
                            final GeocodeSearch geocodeSearch = new GeocodeSearch(
                                    activity.getApplicationContext());

                            // This callback runs after the teardown below has already happened;
                            // lat and lon are final locals so the anonymous class can capture
                            // them.
                            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                @Override
                                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                                    if (rCode == 0) {
                                        if (result != null && result.getRegeocodeAddress() != null) {
                                            // Here location is the fix parameter, which shadows
                                            // the field, so the city comes from the AMap fix while
                                            // the address text comes from the geocode result.
                                            AMapHelper.this.location = new AMapHelperLocation(lat, lon,
                                                    result.getRegeocodeAddress().getFormatAddress(), location.getCity());
                                            if (AMapHelper.this.locatedListener != null) {
                                                AMapHelper.this.locatedListener.onLocated(lat, lon,
                                                        result.getRegeocodeAddress().getFormatAddress());
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onGeocodeSearched(GeocodeResult result, int rCode) {
                                }
                            });
                            // Looks up the address within POI_SEARCH_RANGE (200 m) of the fix,
                            // with the point given in AMap coordinates.
                            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon),
                                    POI_SEARCH_RANGE, GeocodeSearch.AMAP);
                            // execute query async
                            geocodeSearch.getFromLocationAsyn(query);

                            // locate once only
                            locationManager.removeUpdates(this);
                            // Tearing down right after the first non-null fix makes the request
                            // one-shot; the geocode started above uses its own GeocodeSearch, not
                            // this manager.
                            locationManager.destory();
                            locationManager = null;
                        }
                    }
                });
    }

    /**
     * Receives the fix coordinates and the formatted address, only from a successful
     * reverse-geocode callback.
     */
    public interface LocatedListener {
        public abstract void onLocated(double lat, double lon, String locTitle);
    }

    /**
     * A non-static inner class, so an instance can only be created through an AMapHelper.
     */
    public class AMapHelperLocation {

        private double latitude;

        private double longitude;

        /**
         * POI description
         */
        private String poiTitle;

        /**
         * city the location locates in
         */
        private String city;

        public AMapHelperLocation(double latitude, double longitude, String poiTitle, String city) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.poiTitle = poiTitle;
            // city must be non-null here; every 市 character is removed, so "X市" becomes "X".
            // setCity stores its argument as given, without this stripping.
            this.city = city.replaceAll("市", "");
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getPoiTitle() {
            return poiTitle;
        }

        public void setPoiTitle(String poiTitle) {
            this.poiTitle = poiTitle;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }
}

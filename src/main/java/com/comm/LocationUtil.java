/*
 * Returns the device's last cached location without asking for a new fix. It tries the network
 * provider, then GPS, then each provider the LocationManager lists, and returns null when both
 * location permissions are denied or no provider holds a cached fix. LocateListener declares a
 * callback shape for delivering a Location, while getLocation itself returns synchronously.
 */
package com.comm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import java.util.List;

public class LocationUtil {

    Context context;
    private static String provider;
    Location location;

    private LocationManager locationManager;

    public LocationUtil(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 低精度
        criteria.setAltitudeRequired(false); // 不要求海拔信息
        criteria.setBearingRequired(false); // 不要求方位信息
        criteria.setCostAllowed(true); // 允许产生资费
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        // getAllProviders also lists disabled providers and the two tried first, so the fallback
        // loop may query those again; the first non-null fix wins.
        List<String> lists = locationManager.getAllProviders();
        // 通过最后一次的地理位置来获得Location
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Reached only when neither fine nor coarse permission is granted; callers can't tell
            // this null apart from having no cached fix.
            return null;
        }
        // getLastKnownLocation only reads a cached fix, which may be old; it never starts a new
        // one.
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // 有可能NETWORK_PROVIDER获取不到，就get一下
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);//通过GPS获取位置
        }
        if (location == null) {
            for (String s : lists) {
                location = locationManager.getLastKnownLocation(s);
                if (location != null) {
                    break;
                }
            }
        }
        return location;
    }


    /**
     * Reports whether the GPS provider is enabled in settings, not whether it has a fix.
     */
    private boolean isGpsAble(LocationManager lm) {
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    public interface LocateListener {
        void locateCallback(Location location);
    }
}

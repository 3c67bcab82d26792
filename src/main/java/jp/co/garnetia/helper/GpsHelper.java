package jp.co.garnetia.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's location through android.location. getLocation() takes the newest last-known fix
 * of the GPS and network providers; isGetLocation() tells whether a provider could be asked at all
 * (permission granted and a provider enabled). Without a fix, latitude and longitude stay 0.
 */
public class GpsHelper {
    private final Context context;
    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    public GpsHelper(Context context) {
        this.context = context;
    }

    public void getLocation() {
        canGetLocation = false;
        latitude = 0;
        longitude = 0;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.isProviderEnabled(provider)) continue;
            canGetLocation = true;
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        if (newest != null) {
            latitude = newest.getLatitude();
            longitude = newest.getLongitude();
        }
    }

    public boolean isGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

package com.fenmetec.app.tools.map;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenmetec.corelibrary.utils.Envi;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * One-shot location: finds the device once through the system LocationManager, reports latitude
 * and longitude, and with the default mode also the city name found by the Geocoder. The caller
 * must already hold the location permission. With no location provider enabled nothing is
 * reported.
 */
public class LocalManager {

    /**
     * Mode that reports only latitude and longitude, without looking up the city.
     */
    private static final int MODE_LAT_LONG = 0;

    private static final int MODE_CITY = 1;

    private LocationObserver observer;
    private int mode;
    private LocationManager locationManager;

    public LocalManager(LocationObserver observer) {
        this(observer, MODE_CITY);
    }

    public LocalManager(LocationObserver observer, int mode) {
        this.observer = observer;
        this.mode = mode;
        locationManager = (LocationManager) Envi.appContext.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        Location last = locationManager.getLastKnownLocation(provider);
        if (last != null) {
            report(last);
        } else {
            locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void report(final Location location) {
        observer.localLatLong(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        if (mode == MODE_LAT_LONG) {
            return;
        }
        // The Geocoder blocks on the network, so the city is looked up off the main thread and
        // handed back on it.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = null;
                try {
                    List<Address> addresses = new Geocoder(Envi.appContext, Locale.SIMPLIFIED_CHINESE)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && addresses.size() > 0) {
                        city = addresses.get(0).getLocality();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String localCity = city;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.localCity(localCity);
                    }
                });
            }
        }).start();
    }

    public interface LocationObserver {
        void localLatLong(String latitude, String longitude);

        void localCity(String city);
    }
}

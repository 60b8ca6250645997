/*
 * Small working replacement for Baidu's LocationClient on top of Android's LocationManager.
 * requestLocation() (after start()) reports the last known GPS or network fix, or else asks the
 * first enabled provider for a single update, to every registered listener on the main thread.
 * With no enabled provider the listeners get type 62, without location permission type 167.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener update = new LocationListener() {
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

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only the option's GPS flag is read later; Baidu's option also carries settings such as the
     * scan interval and coordinate type, which have no effect here.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        manager.removeUpdates(update);
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        try {
            String enabled = null;
            for (String provider : providers) {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    report(last);
                    return;
                }
                if (enabled == null) {
                    enabled = provider;
                }
            }
            if (enabled != null) {
                manager.requestSingleUpdate(enabled, update, Looper.getMainLooper());
            } else {
                report(new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE));
            }
        } catch (SecurityException e) {
            report(new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE, Double.MIN_VALUE));
        }
    }

    private void report(Location location) {
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // The Android coordinates are passed on unchanged; the Baidu SDK instead reports them in
        // its own coordinate system (gcj02 by default, or bd09ll as the option's coordinate type
        // asks), which this stub never converts to.
        report(new BDLocation(type, location.getLatitude(), location.getLongitude()));
    }

    private void report(final BDLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}

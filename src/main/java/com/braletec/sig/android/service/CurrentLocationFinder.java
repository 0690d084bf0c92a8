/*
 * Obtains one current location by acting as its own LocationListener. getCurrentLocation registers
 * for updates on the enabled providers with the main looper, then waits on a shared lock in
 * half-second slices. Meanwhile onLocationChanged stores each fix in lastLocation and notifies the
 * waiter. The wait ends early on a fix more accurate than requested and otherwise at the timeout;
 * updates are then removed and the latest fix is returned, which may be null or inaccurate.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

public class CurrentLocationFinder implements LocationListener {
    private Context context;
    private Location lastLocation;
    public List<String> providers = null;
    private LocationManager locationManager;
    /**
     * Guards lastLocation between the listener callback, which runs on the main looper, and the
     * thread waiting in getCurrentLocation. That thread must not be the main thread, or the
     * callbacks could not run during the wait.
     */
    private Object lock = new Object();

    public CurrentLocationFinder(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        providers = locationManager.getProviders(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLocationChanged(Location location) {
        synchronized (lock) {
            lastLocation = location;
            lock.notify();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Gets the current location of the user.
     *
     * @param locationRequestTimeoutInMs Desired location request timeout.
     * @param locationDesiredAccuracy    Desired location accuracy.
     * @return The user's location.
     */
    public final Location getCurrentLocation(int locationRequestTimeoutInMs, float locationDesiredAccuracy, boolean
            allowEnableGps) {
        Location currentLocation = null;

        if (locationManager == null) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        // Providers are fetched again only when the list is empty, so a provider enabled later is
        // not seen while the list still has entries.
        if (providers == null || (providers != null && providers.size() <= 0)) {
            providers = locationManager.getProviders(true);
        }

        int providerCount = providers.size();
        if (providerCount == 0) {
            return null;
        }

        // When the passive provider is the only one enabled, no location is requested at all.
        if (providerCount == 1 && providers.get(0).equals(LocationManager.PASSIVE_PROVIDER)) {
            return null;
        }

        final String bestProvider = locationManager.getBestProvider(new Criteria(), true);

        // lastLocation is not cleared between calls, so without allowEnableGps it may still hold a
        // fix from an earlier call and be returned if no new fix arrives.
        if (bestProvider != null && allowEnableGps) {
            lastLocation = locationManager.getLastKnownLocation(bestProvider);
        }

        if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
        }
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper
                    .getMainLooper());
        }

        if (bestProvider != null && bestProvider != LocationManager.GPS_PROVIDER && bestProvider != LocationManager
                .NETWORK_PROVIDER) {
            locationManager.requestLocationUpdates(bestProvider, 0, 0, this, Looper.getMainLooper());
        }

        try {
            int counter = 0;
            long waitTime = 500;
            synchronized (lock) {
                // The wait count is the timeout divided by 500 ms; for example, 10000 ms gives 20
                // waits. A timeout under 500 ms gives no waits, and the method returns at once.
                while (counter++ < locationRequestTimeoutInMs / waitTime) {
                    lock.wait(waitTime);
                    if (lastLocation == null) {
                        continue;
                    }
                    // Fixes without an accuracy value never end the wait early, but the last one
                    // is still returned at the timeout.
                    if (!lastLocation.hasAccuracy()) {
                        continue;
                    }
                    float accuracy = lastLocation.getAccuracy();
                    lastLocation.getLatitude();
                    lastLocation.getLongitude();
                    lastLocation.getAltitude();
                    // break immediately if we find a point within accuracy, otherwise break at timeout
                    if (accuracy < locationDesiredAccuracy) {
                        break;
                    }
                }
            }
        } catch (InterruptedException e) {
        }

        locationManager.removeUpdates(this);

        currentLocation = lastLocation;
        return currentLocation;
    }
}

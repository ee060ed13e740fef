package unnamed;

/**
 * Caches the last fix and reads the provider at most once every 2 seconds.
 */
public final class LocationCache {
	private LocationProvider	provider = null;
	/** Flip to true after we have acquired a fix. */
	public boolean		hasFix = false;
	private GeoPoint		lastPosition = null;
	private long		lastFixTime = 0L;
    public double		bearing = 0.0F;
    public double		speed = 0.0F;

    /**
     * Any open provider is closed first. Device 0 or an unknown value leaves no provider, so
     * fetchPosition yields null.
     */
    public final synchronized void
    initProvider()
            throws Exception {
        closeProvider();

        System.out.println("MyConstants.MAP_CACHE.location_device="+
                           AppState.settings.locationDevice);
        switch (AppState.settings.locationDevice) {
        case 0:
            return;
        case 1:
            provider = new SimulatedProvider();
            break;
        case 2:
            provider = new GpsReader(AppState.settings.gpsDeviceUrl);
            break;
        default:
            return;
        }
    }

    public final synchronized void
    closeProvider() {
        if (provider != null) {
            provider.reset();
            provider = null;
        }
    }

    /**
     * If sufficient time has elapsed, fetches new location info for the
     * current cache.
     *
     */
    public final synchronized GeoPoint
    getCurrentPosition()
    {
        // Unless licensed, stop updating 30 minutes after start.
        if (!AppState.licensed &&
            (System.currentTimeMillis() > AppState.startedAt + 30 * 60 * 1000)) {
            return this.lastPosition;
        }

        // Between polls the cached position is returned. lastFixTime is set even when the fetch
        // fails, so a failure also waits 2 seconds.
        if ((System.currentTimeMillis() - lastFixTime) > 2000) {
            double dist = 0.0;
            GeoPoint p = fetchPosition();

            lastFixTime = System.currentTimeMillis();
            if (p == null) {
                // Failure.
                speed = 0.0F;
                hasFix = false;
                return this.lastPosition;
            } else {
                hasFix  = true;
            }

            // Calculate speed.
            if (this.lastPosition != null && p != null) {
                // Element 0 is the distance moved and element 1 is stored as bearing.
                double[] result = AppState.distanceAndBearing(this.lastPosition, p);
                bearing = result[1];
                dist = result[0];

                speed = p.speed;
                // A negative reported speed means none was given; the distance moved divided by
                // the time between fixes is used instead.
                if (speed < 0) {
                    speed = dist / ((double)(p.time - this.lastPosition.time));
                }
            }

            // If fix has changed significantly, update lastPosition.
            if ((dist > 5.0f) || (p == null) || (this.lastPosition == null)) {
                this.lastPosition = p;
            } else {
                dist = 0.0F;
                if (this.lastPosition != null) {
                    p = this.lastPosition;
                }
            }

            // If logging, log fix.
            if (!AppState.settings.trackId.equals("")) {
                if (p != null) {
                    try {
                        // A logging failure is ignored, so the position is still returned.
                        AppState.trackLog.addPoint(
                                new Position(p, AppState.settings.zoomLevel),
                                speed,
                                dist);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        // Return the last position.
        return lastPosition;
    }

    /**
     * Returns the device's current position, as provided by the
     * location provider. If no fix is available, may
     * return null.
     *
     */
    private GeoPoint
    fetchPosition()
    {
        // The provider is created on first use; a failed init is swallowed and yields null.
        if (provider == null) {
		try {
	            initProvider();
		} catch (Exception ex) {
		}
        }
        if (provider != null) {
            return provider.getLocation();
        } else {
            return null;
        }
    }
    
    public final synchronized boolean
    isProviderReady()
    {
    	if (provider != null) {
    		return true;
    	}
    	return false;
    }
}

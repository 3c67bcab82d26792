package jp.co.valvilio.rennevia.partnersdk;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Simple cache for the point request. If a GET occurs a second time soon after the first,
 * the cache will be used.
 */
class PointCache {

    /**
     * 120,000 ms.
     */
    private static final long ACCEPTABLE_KEEPALIVE_MS = 2 * 60 * 1000; // 2 minutes

    /**
     * Immutable snapshots held in an AtomicReference, so a reader always sees a matching points
     * and timestamp pair.
     */
    private final AtomicReference<CachedPoints> cachedPoints = new AtomicReference<>(new CachedPoints());

    static class CachedPoints {
        private final int points;

        /** Set to {@link SystemClock#elapsedRealtime()} when input is provided. */
        private final long savedAt;

        private CachedPoints() {
            points = 0;
            // Dated one keep-alive before boot, so the empty entry is always stale (a savedAt of 0
            // read as fresh with 0 points within two minutes of boot).
            savedAt = -ACCEPTABLE_KEEPALIVE_MS;
        }

        private CachedPoints(int points) {
            this.points = points;
            this.savedAt = SystemClock.elapsedRealtime();
        }

        int getPoints() {
            return points;
        }

        boolean isFresh() {
            // elapsedRealtime counts from boot and ignores wall-clock changes.
            final long age = SystemClock.elapsedRealtime() - savedAt;
            return age < ACCEPTABLE_KEEPALIVE_MS;
        }
    }

    /**
     * Empty this cache of points.
     */
    void clear() {
        cachedPoints.set(new CachedPoints());
    }

    /**
     * Store points in the cache.
     * @param points the current point information.
     */
    void setPoints(int points) {
        cachedPoints.set(new CachedPoints(points));
    }

    /**
     * @return the current cached information, may be expired.
     */
    CachedPoints getCurrent() {
        return cachedPoints.get();
    }
}

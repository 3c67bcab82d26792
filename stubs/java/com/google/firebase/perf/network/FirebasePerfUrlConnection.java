/*
 * Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection. The only served
 * firebase-perf (22.x) needs firebase-common 22 and appcompat 1.7, which don't link against the
 * API 29 resources of this build. Performance monitoring is a reporting service with nothing to
 * report to here, so the connection is handed back as it is and works unmeasured.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}

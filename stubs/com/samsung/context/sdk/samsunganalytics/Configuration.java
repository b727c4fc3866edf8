// Stands in for the analytics SDK's Configuration: the app's tracking id for its logs.
package com.samsung.context.sdk.samsunganalytics;

public class Configuration {
    private String trackingId;

    public Configuration setTrackingId(String trackingId) {
        this.trackingId = trackingId;
        return this;
    }

    /** Not used by this stand-in's logs. */
    public Configuration setVersion(String version) {
        return this;
    }

    /** Not used by this stand-in's logs. */
    public Configuration enableAutoDeviceId() {
        return this;
    }

    public String getTrackingId() {
        return trackingId;
    }
}

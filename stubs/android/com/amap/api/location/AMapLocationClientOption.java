// Stand-in for the AMap location SDK's options: which providers to use and how often to report.
package com.amap.api.location;

public class AMapLocationClientOption {
    /** Hight_Accuracy uses every provider. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private long interval = 2000;

    /** Hight_Accuracy, the only mode, is what the client always does. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}

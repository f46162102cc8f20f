/*
 * Getter-only holder: without setters, the private fields keep their defaults (zero numbers, false
 * flags, null platform, empty map) unless something writes the fields directly.
 */
package model;

import java.util.HashMap;

/** The remote config. */
public class ConfigResponse {
    private long imageTime;
    private int categoryVersion;
    private HashMap<String, Integer> imageCategories = new HashMap<>();
    private String platform;
    private long limitTime;
    private boolean showVoteDialog;
    private boolean showAdsFirst;
    private boolean realtimeUpdated;

    public long getImageTime() { return imageTime; }
    public int getCategoryVersion() { return categoryVersion; }
    /**
     * Returns the held map itself, so a caller's changes are seen by everyone who reads this
     * config.
     */
    public HashMap<String, Integer> getImageCategories() { return imageCategories; }
    public String getPlatform() { return platform; }
    public long getLimitTime() { return limitTime; }
    public boolean getShowVoteDialog() { return showVoteDialog; }
    public boolean getShowAdsFirst() { return showAdsFirst; }
    public boolean getRealtimeUpdated() { return realtimeUpdated; }

    @Override
    public String toString() {
        // Lists only the first five fields; the three flags are not printed.
        return "ConfigResponse{imageTime=" + imageTime + ", categoryVersion=" + categoryVersion
                + ", imageCategories=" + imageCategories + ", platform=" + platform + ", limitTime=" + limitTime + "}";
    }
}

package app.download;

import java.util.HashMap;
import java.util.Map;

import app.html.DisplayMode;

/**
 * Download state of one database; updateUrls holds the archive address per mode.
 */
public class Config {
    /**
     * Static, so every Config shares one map; DataManager.initialize adds the Universal address.
     */
    public static final Map<DisplayMode, String> updateUrls = new HashMap<>();

    public DisplayMode displayMode;
    public boolean downloading;
}

// Stand-in for ExoPlayer 2.x's Util (not served here): the SDK level, a user agent and DRM scheme names.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /** Maps "widevine", "playready" or "clearkey" to its system ID, or parses a UUID string. */
    public static UUID getDrmUuid(String drmScheme) {
        switch (drmScheme.toLowerCase(Locale.US)) {
            case "widevine":
                return UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
            case "playready":
                return UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95");
            case "clearkey":
                return UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e");
            default:
                return UUID.fromString(drmScheme);
        }
    }
}

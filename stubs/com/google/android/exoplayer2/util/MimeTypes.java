// Stand-in for ExoPlayer 2.x's MimeTypes (not served here): the subtitle MIME types the app names.
package com.google.android.exoplayer2.util;

public final class MimeTypes {

    public static final String APPLICATION_SUBRIP = "application/x-subrip";
    public static final String TEXT_VTT = "text/vtt";
}

// Stand-in for ExoPlayer 2.x's Format (not served here): the stand-in player plays no text track, so a format carries nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

public final class Format {

    public static final int NO_VALUE = -1;
    public static final long OFFSET_SAMPLE_RELATIVE = Long.MAX_VALUE;

    private Format() {
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs,
            int bitrate, int selectionFlags, String language, DrmInitData drmInitData,
            long subsampleOffsetUs) {
        return new Format();
    }
}

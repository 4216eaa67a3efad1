// Stand-in for ExoPlayer 2.x's BandwidthMeter (not served here): a type the track selection factory accepts.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}

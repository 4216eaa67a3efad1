// Stand-in for ExoPlayer 2.x's DefaultBandwidthMeter (not served here): the stand-in player adapts to no bandwidth, so it measures nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}

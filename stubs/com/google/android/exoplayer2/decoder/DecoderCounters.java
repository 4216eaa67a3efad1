// Stand-in for ExoPlayer 2.x's DecoderCounters (not served here): a type in a listener signature.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}

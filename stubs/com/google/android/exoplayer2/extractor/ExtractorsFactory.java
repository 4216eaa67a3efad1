// Stand-in for ExoPlayer 2.x's ExtractorsFactory (not served here): a type ExtractorMediaSource accepts.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}

// Stand-in for ExoPlayer 2.x's DefaultExtractorsFactory (not served here): the stand-in player parses no container, so it holds nothing.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}

// Stand-in for ExoPlayer 2.x's TransferListener (not served here): a type the data source factories accept.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}

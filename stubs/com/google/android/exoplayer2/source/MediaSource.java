// Stand-in for ExoPlayer 2.x's MediaSource (not served here): a source the stand-in player can open.
package com.google.android.exoplayer2.source;

import java.io.IOException;
import java.io.InputStream;

public interface MediaSource {

    /** Opens the media this source plays, with the headers of the factory it was built with. */
    InputStream open() throws IOException;
}

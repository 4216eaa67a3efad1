// Stand-in for EPlayerView's GlInvertFilter (not served here): the colour-inverting filter type; nothing is rendered.
package com.daasuu.epf.filter;

public class GlInvertFilter extends GlFilter {
}

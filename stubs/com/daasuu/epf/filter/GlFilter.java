// Stand-in for EPlayerView's GlFilter (not served here): the base type of a filter; nothing is rendered.
package com.daasuu.epf.filter;

public class GlFilter {
}

package com.solvalio.jp2;

/**
 * The channel definition box (cdef).
 */
class ChannelDefinitions {
	ChannelDescription descriptions[];
}

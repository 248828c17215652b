package com.solvalio.jp2;

/**
 * One channel of the cdef box: channel index, type and association (0 the whole image, else the
 * colour number).
 */
class ChannelDescription {
	short channel;
	short type;
	short association;
}

package com.solvalio.jp2;

/**
 * Bit depth and sign of one component as the bpcc box writes it.
 */
class ComponentInfo {
	int bpcc;
}

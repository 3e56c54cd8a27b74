package com.selbebex.search;

/**
 * The settings of an index, from its settings file.
 */
class Settings {
	int sectionsSize; // bytes of section mask in each posting, 0 when the index has no sections
}

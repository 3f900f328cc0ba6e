package com.pd.plugin.jlm.protocol;

/**
 * Ordinals are the wire codes, OFF 0, ON 1, REVERSE 2 and HOLD 3; reordering changes every encoded
 * on/off body.
 */
public enum OnOffState {

	OFF,// close
	ON,// open
	REVERSE,// reverse
	HOLD// hold
	
}

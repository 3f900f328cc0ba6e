/*
 * Declares an enum with no constants, so it has no values.
 */
package com.pd.cowoutletplugin.protocol;

public enum ErrorState {
	;

}

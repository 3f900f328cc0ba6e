/*
 * An enum with no constants, so no ErrorState instance can exist.
 */
package com.pd.plugin.jlm.protocol;

public enum ErrorState {

}

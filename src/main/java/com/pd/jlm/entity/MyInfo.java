package com.pd.jlm.entity;

/**
 * The signed-in user's own details, held by AppEngine.
 */
public class MyInfo {
}

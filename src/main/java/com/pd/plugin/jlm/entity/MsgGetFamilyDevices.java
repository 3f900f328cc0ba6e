/*
 * Holds the request fields for fetching family devices: an int nns_method plus user id, author
 * code and version strings. Each field has a getter and setter named after it, and unset values
 * stay 0 or null.
 */
package com.pd.plugin.jlm.entity;

/**
 * 获取家庭设备.
 */
public class MsgGetFamilyDevices {
    
    private int nns_method;
    private String nns_user_id;
    private String nns_author_code;
    private String nns_version;
    
    public int getNns_method() {
        return nns_method;
    }
    public void setNns_method(int nns_method) {
        this.nns_method = nns_method;
    }
    public String getNns_user_id() {
        return nns_user_id;
    }
    public void setNns_user_id(String nns_user_id) {
        this.nns_user_id = nns_user_id;
    }
    public String getNns_author_code() {
        return nns_author_code;
    }
    public void setNns_author_code(String nns_author_code) {
        this.nns_author_code = nns_author_code;
    }
    public String getNns_version() {
        return nns_version;
    }
    public void setNns_version(String nns_version) {
        this.nns_version = nns_version;
    }
}

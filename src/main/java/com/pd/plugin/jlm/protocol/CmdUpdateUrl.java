/*
 * Carries an update URL as raw UTF-8 bytes with no length prefix or padding. When decoding, the
 * caller supplies the byte count to setBytes, and the encoded body is as long as getBytes returns.
 */
package com.pd.plugin.jlm.protocol;

import com.pd.plugin.jlm.util.DataHelper;

import java.io.UnsupportedEncodingException;

public class CmdUpdateUrl {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setBytes(byte[] bytes, int index, int length) {
        try {

            // Decodes exactly length bytes starting at index; a multi-byte character cut at either
            // end decodes to a replacement character.
            this.url = new String(bytes, index, length,"UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
    }
    
    public byte[] getBytes(){
        byte[] hexBody = null;
        try {
            // url must be set first, because a null url throws NullPointerException and this catch
            // does not handle it.
            hexBody = url.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hexBody;
    }

    public static void main(String[] args) {
        CmdUpdateUrl cupdata = new CmdUpdateUrl();
        cupdata.setUrl("http://www.updates.example/images/LPT200S2W_UPGRADE_V1.0.08.bin");
        System.out.println(DataHelper.byteArrayToHexString(cupdata.getBytes()));
        System.out.println(cupdata.toString());
    }

    @Override
    public String toString() {
        return "CmdUpdateUrl [url='" + this.url + "]";
    }
}

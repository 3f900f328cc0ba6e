/*
 * Carries a firmware update URL as variable-length UTF-8 text. setBytes decodes a given slice of a
 * frame, and getBytes returns the encoded bytes with no padding or length prefix. Because of that,
 * whoever reads the URL must supply its length.
 */
package com.pd.cowoutletplugin.protocol;

import com.pd.plugin.jlm.util.DataHelper;

import java.io.UnsupportedEncodingException;

public class CmdUpdateUrl
{
    private String url;

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public void setBytes(byte[] data, int index, int length)
    {
        try
        {
            // All length bytes are decoded without trimming, so any padding inside the slice stays
            // in url.
            url = new String(data, index, length, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    public byte[] getBytes()
    {
        byte[] bytes = null;
        try
        {
            // url must be set first; the returned array's length equals the UTF-8 size of the url.
            bytes = url.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return bytes;
    }

    public CmdUpdateUrl()
    {
    }

    public static void main(String[] args)
    {
        CmdUpdateUrl urlUp = new CmdUpdateUrl();
        urlUp.setUrl("http://www.firmware.example/images/LPT200S2W_UPGRADE_V1.0.08.bin");
        System.out.println(DataHelper.byteArrayToHexString(urlUp.getBytes()));
        System.out.println(urlUp.toString());
    }

    @Override
    public String toString()
    {
        return "CmdUpdateUrl [url='" + url + "]";
    }
}

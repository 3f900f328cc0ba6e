/*
 * Holds one track point, its time and its address, both kept as strings, in a serializable bean.
 */
package com.pd.jlm.entity;

import java.io.Serializable;

public class TrackRecord implements Serializable
{

    /**
     * A fixed serialVersionUID keeps earlier serialized records readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1890964767982385260L;

    private String track_time;

    private String track_address;

    public String getTrack_time()
    {
        return track_time;
    }

    public void setTrack_time(String track_time)
    {
        this.track_time = track_time;
    }

    public String getTrack_address()
    {
        return track_address;
    }

    public void setTrack_address(String track_address)
    {
        this.track_address = track_address;
    }

}

/*
 * A read-only album picture record; it is Serializable so it can travel in an Intent or a Bundle.
 */
package com.pd.jlm.entity;

import java.io.Serializable;

/**
 * One album picture of get_family_images (Gson; the JSON keys are the field names).
 * id is sent back as nns_image_id; time is "yyyy-MM-dd HH:mm:ss".
 */
public class PhotoItem implements Serializable {

	/**
	 * Fixed, so serialized copies stay readable as long as the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String image;
	private String time;

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getTime() {
		return time;
	}
}

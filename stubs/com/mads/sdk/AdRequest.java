/*
 * Plain stand-in for the Mads third-party ad SDK, which can't be had here. Only the members the
 * application calls exist. Nothing is fetched and no network is used.
 */
package com.mads.sdk;

/**
 * The parameters of an ad request. The stand-in manager ignores them.
 */
public class AdRequest {
	private int width;
	private int height;
	private String publisherId;
	private String secret;
	private String type;
	private boolean useUdid;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUseUdid(boolean useUdid) {
		this.useUdid = useUdid;
	}
}

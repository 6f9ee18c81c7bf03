package com.igexin.sdk;

/**
 * Stand-in for the Getui push SDK's Tag: one tag name for PushManager.setTag.
 */
public class Tag {

	private String mName;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}

/*
 * Holds the current user's identifying fields, the request URL and a map of extra attributes, as a
 * plain getter and setter bean that can be serialized to JSON.
 */
package com.evvivex.context.pojo;

import java.util.HashMap;
import java.util.Map;

public class User {
	private String userCode;
	private String userName;
	private String openId;
	private String pkUuid;
	private String url;
	/**
	 * Starts as an empty map, and the setter below replaces null with a new empty map, so the
	 * getter never returns null.
	 */
	private Map<String, Object> userExtendInfo=new HashMap<String, Object>();

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode=userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName=userName;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId=openId;
	}

	public String getPkUuid() {
		return pkUuid;
	}

	public void setPkUuid(String pkUuid) {
		this.pkUuid=pkUuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url=url;
	}

	public Map<String, Object> getUserExtendInfo() {
		return userExtendInfo;
	}

	public void setUserExtendInfo(Map<String, Object> userExtendInfo) {
		this.userExtendInfo=userExtendInfo==null ? new HashMap<String, Object>() : userExtendInfo;
	}
}

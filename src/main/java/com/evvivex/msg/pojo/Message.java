/*
 * One message of a result: a text with an optional code. The constructors without a code leave it
 * null.
 */
package com.evvivex.msg.pojo;

public class Message {
	private String code;
	private String msg;

	public Message() {
	}

	public Message(String msg) {
		this.msg=msg;
	}

	public Message(String code, String msg) {
		this.code=code;
		this.msg=msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code=code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg=msg;
	}
}

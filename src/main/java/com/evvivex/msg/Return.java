/*
 * Wraps one ReturnMsg and edits it in place. A new Return starts successful, and each fail call
 * clears the success flag and appends messages. msg returns that same object, so later edits still
 * show in it.
 */
package com.evvivex.msg;

import com.evvivex.msg.pojo.Message;
import com.evvivex.utils.JsonUtils;

import java.util.List;
import java.util.Map;

/* Builds a ReturnMsg. */
public class Return {
	private ReturnMsg returnMsg;
	private boolean autoRollback=true;

	public Return() {
		this(new ReturnMsg());
	}

	private Return(ReturnMsg returnMsg) {
		this.returnMsg=returnMsg;
	}

	public static Return wrapperReturn(String json) {
		// Unknown JSON fields are ignored, and malformed JSON throws IllegalArgumentException, as
		// JsonUtils does.
		return new Return(JsonUtils.json2Class(json, ReturnMsg.class));
	}

	public void setFailMsg(Message message) {
		returnMsg.setSuccessflag(false);
		returnMsg.getMsgList().add(message);
	}

	public void setFailMsg(String msg) {
		setFailMsg(new Message(msg));
	}

	/**
	 * An empty list still marks the result failed, with no message added.
	 */
	public void setFailMsg(List<Message> messages) {
		returnMsg.setSuccessflag(false);
		returnMsg.getMsgList().addAll(messages);
	}

	public void setAutoRollback(boolean autoRollback) {
		this.autoRollback=autoRollback;
	}

	public void setDtildMsg(String dtildMsg) {
		returnMsg.setDtildMsg(dtildMsg);
	}

	public boolean isSuccessflag() {
		return returnMsg.isSuccessflag();
	}

	public List<Message> getMsgList() {
		return returnMsg.getMsgList();
	}

	public Map<String, Object> getDataTable() {
		return returnMsg.getDataTable();
	}

	public ReturnMsg msg() {
		return returnMsg;
	}
}

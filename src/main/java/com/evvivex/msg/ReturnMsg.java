/*
 * Carries a result as a bean: a success flag that starts true, a list of messages, a map of named
 * data and a detail text, such as the stack trace that ExceptionToFile adds.
 */
package com.evvivex.msg;

import com.evvivex.msg.pojo.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* The JSON form of a result. */
public class ReturnMsg {
	private boolean successflag=true;
	private List<Message> msgList=new ArrayList<Message>();
	private Map<String, Object> dataTable=new HashMap<String, Object>();
	private String dtildMsg;

	public boolean isSuccessflag() {
		return successflag;
	}

	public void setSuccessflag(boolean successflag) {
		this.successflag=successflag;
	}

	public List<Message> getMsgList() {
		return msgList;
	}

	/**
	 * The setters keep whatever object they are given, null included, so after a null set the
	 * matching getter returns null.
	 */
	public void setMsgList(List<Message> msgList) {
		this.msgList=msgList;
	}

	public Map<String, Object> getDataTable() {
		return dataTable;
	}

	public void setDataTable(Map<String, Object> dataTable) {
		this.dataTable=dataTable;
	}

	public String getDtildMsg() {
		return dtildMsg;
	}

	public void setDtildMsg(String dtildMsg) {
		this.dtildMsg=dtildMsg;
	}
}

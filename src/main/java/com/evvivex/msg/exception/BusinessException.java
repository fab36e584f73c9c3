/*
 * An unchecked exception that carries a failed ReturnMsg. That ReturnMsg holds one Message with
 * the exception's text and no code.
 */
package com.evvivex.msg.exception;

import com.evvivex.msg.Return;
import com.evvivex.msg.ReturnMsg;

public class BusinessException extends RuntimeException {
	private static final long serialVersionUID=1L;
	private final ReturnMsg returnMsg;

	public BusinessException(String msg) {
		super(msg);
		Return r=new Return();
		r.setFailMsg(msg);
		this.returnMsg=r.msg();
	}

	public ReturnMsg getReturnMsg() {
		return returnMsg;
	}
}

/*
 * Turns an unexpected exception into a failed ReturnMsg after logging its stack trace, but lets
 * business errors escape.
 */
package com.evvivex.web.utils;

import com.evvivex.logger.Ulog;
import com.evvivex.msg.Return;
import com.evvivex.msg.ReturnMsg;
import com.evvivex.msg.exception.BusinessException;
import com.evvivex.repository.core.utils.SpringContext;
import com.evvivex.utils.StrUtils;

import org.springframework.stereotype.Component;

/* Writes an unexpected exception to the error log and answers a fail message. */
@Component
public class ExceptionToFile {
	public ReturnMsg catchException(Throwable e) {
		// A BusinessException found anywhere in the cause chain is rethrown as itself, not its
		// wrapper, so its own message is the one that reaches the caller.
		for (Throwable cause=e; cause!=null; cause=cause.getCause()) {
			if (cause instanceof BusinessException) {
				throw (BusinessException)cause;
			}
		}
		String stackTrace=StrUtils.readStackTrace(e);
		Ulog.getErrorLoggerWrite().error(stackTrace);
		Return r=new Return();
		r.setAutoRollback(false);
		r.setFailMsg("出错了");
		// Outside the prod profile, the stack trace is also returned as the detail text.
		if (!SpringContext.isProd()) {
			r.setDtildMsg(stackTrace);
		}
		return r.msg();
	}
}

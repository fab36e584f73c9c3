/*
 * Serializes a ReturnMsg to JSON through JsonUtils.
 */
package com.evvivex.web.utils;

import com.evvivex.msg.ReturnMsg;
import com.evvivex.utils.JsonUtils;

public class RequestUtils {
	public static String return2Json(ReturnMsg msg) {
		return JsonUtils.toJson(msg);
	}
}

/*
 * Keeps one request context per thread. get creates it lazily, and remove discards it so the next
 * get on the same thread starts fresh.
 */
package com.evvivex.context;

import com.evvivex.context.pojo.User;

import java.util.HashMap;
import java.util.Map;

/* The context of the request that the current thread serves. */
public class ThreadLocalContext {
	/**
	 * Because of withInitial, get never returns null. A pooled thread keeps its context until
	 * remove is called.
	 */
	private static final ThreadLocal<ThreadLocalContext> context=ThreadLocal.withInitial(ThreadLocalContext::new);

	private User user=new User();
	private String mainThread;
	private Map<String, Object> extendInfo=new HashMap<String, Object>();

	public static ThreadLocalContext get() {
		return context.get();
	}

	public static void remove() {
		context.remove();
	}

	public User getUser() {
		return user;
	}

	public String getMainThread() {
		return mainThread;
	}

	public void setMainThread(String mainThread) {
		this.mainThread=mainThread;
	}

	public Map<String, Object> getExtendInfo() {
		return extendInfo;
	}
}

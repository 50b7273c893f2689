/*
 * Tracks pending socket requests by messagekey and calls back into the requesting object by
 * reflection. register stores the target and command and schedules a timeout on the main looper.
 * startRegister, called when data with that key arrives, removes the entry, cancels the timeout
 * and posts the Start call. Whichever side removes the entry first wins, so a request gets either
 * Start or End but never both.
 */
package com.calderel.zxchat.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 按 messagekey 把 socket 的回复交给发出请求的对象：收到回复时调用 target 的 "&lt;command&gt;Start(String)"，
 * 超时未收到时调用 "&lt;command&gt;End(String)"（传入 messagekey）。
 * one 中的命令只等服务器的 "messagekey=" 确认；其余（two 中的）命令等同一 messagekey 的 JSON 回复（如 getgroupinfo_ret）。
 */
public class EventBus {

	/** 等待回复的时间 */
	public static long TIMEOUT = 10000;

	private final Set<String> oneCommands = new HashSet<String>();
	private final Map<String, Registration> registrations = new HashMap<String, Registration>();
	/**
	 * Bound to the main looper, so both the Start and the End callbacks run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private static class Registration {
		Object target;
		String command;
		Runnable timeout;
	}

	public EventBus(String one, String two) {
		// The comma list becomes the set of commands that accept any data carrying their key;
		// "a,b" gives the set {a, b}.
		oneCommands.addAll(Arrays.asList(one.split(",")));
	}

	/**
	 * 记下 messagekey 对应的对象和命令；TIMEOUT 内没有回复则调用 End
	 */
	public void register(final Object target, final String command, final String messagekey) {
		if (target == null || command == null || messagekey == null)
			return;
		final Registration r = new Registration();
		r.target = target;
		r.command = command;
		r.timeout = new Runnable() {
			@Override
			public void run() {
				// remove succeeds only while this same registration is still stored. A reply that
				// already arrived, or a newer registration under the same key, therefore prevents
				// End.
				if (remove(messagekey, r))
					invoke(r, "End", messagekey);
			}
		};
		synchronized (registrations) {
			// A second register with the same key replaces the first. The older entry's timeout
			// then finds a different object in remove and does nothing.
			registrations.put(messagekey, r);
		}
		handler.postDelayed(r.timeout, TIMEOUT);
	}

	/**
	 * socket 收到带 messagekey 的数据。command 为回复的命令名（"messagekey=" 确认时不是命令名）。
	 * 匹配的注册在主线程调用 Start(message) 并被移除。
	 */
	public void startRegister(final String messagekey, final String message, String command) {
		if (messagekey == null)
			return;
		final Registration r;
		synchronized (registrations) {
			r = registrations.get(messagekey);
		}
		// Data for an unknown key, or a reply whose command does not answer the registered one, is
		// ignored, and the entry keeps waiting for its timeout.
		if (r == null || !isAnswer(r.command, command))
			return;
		// Settles the race with the timeout: if the timeout already removed the entry, no Start is
		// posted.
		if (!remove(messagekey, r))
			return;
		handler.removeCallbacks(r.timeout);
		handler.post(new Runnable() {
			@Override
			public void run() {
				invoke(r, "Start", message);
			}
		});
	}

	/**
	 * one 中的命令任何带这个 messagekey 的数据都算回复；其余命令只认以自己命令名开头的 JSON 回复
	 */
	private boolean isAnswer(String registered, String command) {
		if (oneCommands.contains(registered))
			return true;
		// A registration for "getgroupinfo" accepts "getgroupinfo_ret". A null command matches
		// only commands in the one set.
		return command != null && command.startsWith(registered);
	}

	private boolean remove(String messagekey, Registration r) {
		synchronized (registrations) {
			if (registrations.get(messagekey) == r) {
				registrations.remove(messagekey);
				return true;
			}
		}
		return false;
	}

	/**
	 * 调用 target 上名为 command+suffix、参数为一个 String 的方法；没有这个方法时忽略
	 */
	private void invoke(Registration r, String suffix, String data) {
		try {
			// Looks up, for example, "getgroupinfoStart" or "getgroupinfoEnd" taking one String.
			// Exceptions thrown by the target method are printed, not rethrown.
			Method method = findMethod(r.target.getClass(), r.command + suffix);
			if (method != null) {
				method.setAccessible(true);
				method.invoke(r.target, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Method findMethod(Class<?> cls, String name) {
		// Walks up through the superclasses, so a method declared privately in a parent class is
		// found as well.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, String.class);
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}
}

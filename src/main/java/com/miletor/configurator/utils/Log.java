/*
 * Wraps android.util.Log with one tag and a debug switch; when debug is off, each logging and
 * toast method returns at once. Each e, d and v call remembers its text in lastMessage, which
 * u(Context) shows as a toast. init sets the tag and flag once and chains an uncaught exception
 * handler; later init calls only log an error.
 */
package com.miletor.configurator.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Log {

	private static String tag = "Acmesens";
	private static String lastMessage = "";

	private static boolean debug = true;
	private static boolean initialised = false;

	private static Thread.UncaughtExceptionHandler androidDefaultUEH;

	public static void init(String tag, boolean debug) {
		// A second call changes nothing, so the first call fixes the tag and the debug flag.
		if (initialised) {
			android.util.Log.e(tag, "Log subsystem has been already initialised!");
			return;
		}

		Log.tag = tag;
		Log.debug = debug;

		android.util.Log.d(tag, "[Debug] Starting " + tag);

		hookExceptionHandler();

		initialised = true;
	}

	public static void init(String tag) {
		if (initialised) {
			android.util.Log.e(tag, "Log subsystem has been already initialised!");
			return;
		}

		Log.tag = tag;
		Log.debug = true;

		android.util.Log.d(tag, "[Debug] Starting " + tag);

		hookExceptionHandler();

		initialised = true;
	}

	private static void hookExceptionHandler() {
		// Saves the handler already in place, so the new one can log the crash under the tag and
		// then pass it on to the usual crash handling.
		androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				android.util.Log.e(tag, "Uncaught exception", ex);

				androidDefaultUEH.uncaughtException(thread, ex);
			}
		});
	}

	public static boolean isDebug() {
		return debug;
	}

	static String getTag() {
		return tag;
	}

	public static void u(Context c, String msg) {
		if (!debug) {
			return;
		}
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the text of the most recent e, d or v call, or an empty string if none has run yet.
	 */
	public static void u(Context c) {
		if (!debug) {
			return;
		}
		Toast.makeText(c, lastMessage, Toast.LENGTH_LONG).show();
	}

	public static void a(boolean check, String errorMessage) {
		if (!debug) {
			return;
		}
		if (!check) {
			new RuntimeException(errorMessage);
		}
	}

	public static void e(Throwable e) {
		if (!debug) {
			return;
		}
		lastMessage = e.getMessage();
		android.util.Log.e(tag, e.getMessage(), e);
	}

	public static void e(String message, Throwable e) {
		if (!debug) {
			return;
		}
		lastMessage = message;
		android.util.Log.e(tag, message, e);
	}

	public static void e(String message) {
		if (!debug) {
			return;
		}
		lastMessage = message;
		android.util.Log.e(tag, message);
	}

	public static void e(String format, Object... args) {
		if (!debug) {
			return;
		}
		lastMessage = String.format(format, args);
		android.util.Log.e(tag, lastMessage);
	}

	public static void d(String message, Throwable e) {
		if (!debug) {
			return;
		}
		lastMessage = message;
		android.util.Log.d(tag, message, e);
	}

	public static void d(String format, Object... args) {
		if (!debug) {
			return;
		}
		lastMessage = String.format(format, args);

		// Long messages are logged in chunks, split at line breaks where possible
		if (!TextUtils.isEmpty(lastMessage)&&lastMessage.length() > 2000) {
			android.util.Log.d(tag, "LONG LOG MESSAGE with " + lastMessage.length() + " characters");

			String s = lastMessage;
			while (!s.isEmpty()) {
				int maxIndex = 2000;

				// For example, 4500 characters with no line break go out as chunks of 2000, 2000
				// and 500. If a break sits at index 1500, the first chunk is the 1500 characters
				// before it.
				int newLine = s.lastIndexOf('\n', maxIndex);
				int size = newLine;

				if (size == -1) {
					size = Math.min(maxIndex, s.length());
				}

				String chunk = s.substring(0, size);

				android.util.Log.d(tag, chunk);

				// This skips the line break at a split so it doesn't start the next chunk. A cut
				// at 2000 with no break loses no character.
				size = newLine == -1 ? size : size + 1;
				s = s.substring(size);
			}

			return;
		}
		android.util.Log.d(tag, lastMessage);
	}

	public static void v(String message) {
		if (!debug) {
			return;
		}
		lastMessage = message;
		android.util.Log.v(tag, message);
	}

	public static void v(String message, Throwable e) {
		if (!debug) {
			return;
		}
		lastMessage = message;
		android.util.Log.v(tag, message, e);
	}

	public static void v(String format, Object... args) {
		if (!debug) {
			return;
		}
		lastMessage = String.format(format, args);
		android.util.Log.v(tag, lastMessage);
	}

	/**
	 * This is a per-call switch on top of the global one: both d and the debug flag must be true
	 * for anything to be logged.
	 */
	public static void d(boolean d, String format, Object... args) {
		if (!d) {
			return;
		}
		d(format, args);
	}
}

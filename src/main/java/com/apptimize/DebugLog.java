/*
 * Records debug entries as JSON in an append-only file under the app's files directory, gated by
 * both ServerConfig.debugEnabled and the enabled flag. init stores the collaborators and starts a
 * one-second timer. The log methods build a JSONObject and pass it to writeEntry, which opens the
 * file on first use and prefixes every line with an id. sendSessionInfo needs init to have run
 * first, because it uses the engine and view tracker that init stores.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugLog {
	// log keys and messages, stored encoded
	private static final String[] strings = new String[] {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};

	final static String logTag = DebugLog.class.getSimpleName();
	
	/**
	 * Set only by init when debugging is on; sendSessionInfo uses engine and viewTracker, and
	 * writeEntry uses appContext and taskRunner.
	 */
	private static TaskRunner taskRunner = null;
	private static Context appContext = null;
	private static ExperimentEngine engine = null;
	private static ViewTracker viewTracker = null;
	
	static boolean enabled = false;
	/**
	 * Stays false until a snapshot is written, so sendSessionInfo keeps retrying the snapshot on
	 * later calls.
	 */
	private static boolean initialSent = false;
	static long tickCount = 0;

	/**
	 * XORs each character with a key picked by its position modulo 5; for example, index 7 gives 7
	 * % 5 = 2 and so key 26. The result is interned.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 106;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 118;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public static void init(TaskRunner taskRunner,
                            final Context appContext,
                            ExperimentEngine engine,
                            ViewTracker viewTracker) {
		if (ServerConfig.debugEnabled) {
			DebugLog.taskRunner = taskRunner;
			DebugLog.appContext = appContext;
			DebugLog.engine = engine;
			DebugLog.viewTracker = viewTracker;

			// The timer is created only once, so calling init again replaces the collaborators
			// without starting a second timer. The task first runs after 1000 ms, then every 1000
			// ms.
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new DebugLogTimerTask(), 1000, 1000);
			}
		}
	}
	
	public static void enable() {
		enabled = true;
	}
	
	public static void disable() {
		// Logged before enabled is cleared, because logStackTrace does nothing once enabled is
		// false.
		logStackTrace(strings[19]);
		enabled = false;
		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException ioe) {
				logWriter = null;
			} finally {
				// Nulled in finally even when close fails, so the next writeEntry opens the file
				// again.
				logWriter = null;
			}
		}
	}
	
	public static void resetTickCount() {
		tickCount = 0;
	}
	
	public static void sendSessionInfo() {
		if (!ServerConfig.debugEnabled) {
			return;
		}
		
		if (DebugLog.enabled) {
			Log.i(logTag, strings[6]);
			
			if(!initialSent) {
				ConfigTree snapshot = engine.getCurrentState();
				if (snapshot != null) {
					try {
						writeEntry(strings[5], snapshot.toJson());
						initialSent = true;
					} catch (JSONException jsonEx) {
						// the snapshot is tried again on the next call
					}
				}
			}
			
			CachedState cachedState = engine.getExperimentState();
			if (cachedState != null) {
				logList(strings[7], cachedState.getConditions());
			}

			viewTracker.refreshScreenshot();
		}
	}
	
	public static void logDetail(String tag, Object value) {
		logDetails(tag, value, null, null);
	}

	/**
	 * A null value is replaced with a fixed string, and the entry is dropped if the text contains
	 * either of two markers. Detail keys keep their array index, so details {a, null, c} produce
	 * keys "0" and "2". When ApptimizeLog.forceLogs is set, only the first element is examined. If
	 * building the JSON fails, an empty object is written instead.
	 */
	public static void logDetails(String tag, Object value, Object detail, Object[] details) {
		if (!ServerConfig.debugEnabled) {
			return;
		}

		if (DebugLog.enabled) {
			String checkValue;
			if (value == null) {
				checkValue = strings[24];
			} else {
				checkValue = value.toString();
			}

			if (checkValue.contains(strings[26]) || checkValue.contains(strings[25]) ) {
				return;
			}

			try {
				JSONObject logObj = new JSONObject().put(tag, checkValue);
				if(detail != null) { logObj.put("",detail.toString()); }
				if(details != null) {
					for(int i = 0; i < details.length; i++) {
						if(details[i] != null) { logObj.put(""+i, details[i].toString()); }
						if (ApptimizeLog.forceLogs) {
							break;
						}
					}
				}
				writeEntry("", logObj);
			} catch (JSONException jsonEx) {
				writeEntry("", new JSONObject());
			}
		}
	}
	
	public static void logDetailWithStack(String tag, Object value) {
		logDetailsWithStack(tag, value, null, null);
	}

	public static void logDetailsWithStack(String tag, Object value, Object detail, Object[] details) {
		if (!ServerConfig.debugEnabled) {
			return;
		}

		if (DebugLog.enabled) {
			String checkValue;
			if (value == null) {
				checkValue = strings[22];
			} else {
				checkValue = value.toString();
			}

			if (checkValue.contains(strings[21]) || checkValue.contains(strings[23]) ) {
				return;
			}

			try {
				// Adds the current thread's stack trace, which includes this method's own frame.
				JSONObject logObj = new JSONObject()
						.put(tag, checkValue)
						.put(strings[20], Arrays.toString(Thread.currentThread().getStackTrace()));
				if(detail != null) { logObj.put("",detail.toString()); }
				if(details != null) {
					for(int i = 0; i < details.length; i++) {
						if(details[i] != null) { logObj.put(""+i, details[i].toString()); }
						if (ApptimizeLog.forceLogs) {
							break;
						}
					}
				}
				writeEntry("", logObj);
			} catch (JSONException jsonEx) {
				writeEntry("", new JSONObject());
			}
		}
	}
	
	public static void logStackTrace(String type) {
		if (!ServerConfig.debugEnabled) {
			return;
		}
			
		if (DebugLog.enabled) {
			try {
				JSONObject logObj = new JSONObject()
											.put(strings[0], type)
											.put(strings[1], Arrays.toString(Thread.currentThread().getStackTrace()));
				writeEntry("",logObj);
			} catch (JSONException jsonEx) {
				writeEntry("", new JSONObject());
			}
		}
	}

	/**
	 * conds must not be null, because the loop iterates it directly; with forceLogs set, only the
	 * first condition is serialized.
	 */
	public static void logList(String tag, List<PathEntry> conds) {
		if (!ServerConfig.debugEnabled) {
			return;
		}

		if (DebugLog.enabled) {
			try {
				JSONArray jsonConditions = new JSONArray();
				for (PathEntry cond : conds) {
					jsonConditions.put(cond.toJson());
					if (ApptimizeLog.forceLogs){
						break;
					}
				}

				JSONObject logObj = new JSONObject()
						.put(strings[2], tag)
						.put(strings[3], Arrays.toString(Thread.currentThread().getStackTrace()))
						.put(strings[4], jsonConditions);
				writeEntry("", logObj);
			} catch (JSONException ex) {
				writeEntry("", new JSONObject());
			}
		}
	}

	/**
	 * A single counter across all entries, incremented per written line, so line ids stay distinct
	 * within a process.
	 */
	static private int writeCount = 0;
	static private int sessionNumber = 0;
	
	static private OutputStreamWriter logWriter = null;
	
	static private Timer timer = null;

	/**
	 * Synchronized so that lines and counter values from concurrent callers do not interleave. If
	 * opening the file fails, the error is logged and the entry is dropped; the next call tries
	 * again.
	 */
	public synchronized static void writeEntry(String type, JSONObject log) {
		if(ServerConfig.debugEnabled && DebugLog.enabled && appContext != null) {
			if (logWriter == null) {
				try {
					ApptimizeLog.logLocalInfo(logTag, strings[17] + appContext.getFilesDir().getAbsolutePath());
					File logFile = new File (appContext.getFilesDir().getAbsolutePath(), strings[11]);
					logWriter = new OutputStreamWriter(new FileOutputStream(logFile, true), strings[12]);
					System.out.println(strings[18] + logWriter + strings[15] + logFile);

					sessionNumber = taskRunner.getManager().getSessionId();
					// Re-enters writeEntry on the same thread, which the reentrant lock allows.
					// Because logWriter is already set, this session marker is written before the
					// caller's entry.
					logStackTrace(strings[16]+sessionNumber);
				} catch (Exception e) { ApptimizeLog.logLocalError(logTag, strings[14], e); }
			}
			
			if (logWriter != null) {
				try {
					// toString(4) pretty-prints the JSON with a 4-space indent before it is split
					// into lines.
					String[] lineList = log.toString(4).split(strings[8]);		
					for (int i = 0; i < lineList.length; i++) {
						// The id is type, then sessionNumber, then writeCount, then a fixed
						// suffix; for example, an empty type with session 3 and count 10 gives
						// "310" plus the suffix.
						String logId = ""+type+sessionNumber+""+writeCount+strings[9];
						writeCount++;
						if(logWriter != null) {
							try {
								logWriter.write(logId+lineList[i]+"\n");
							} catch (Exception writeEx) {
								// write errors are ignored
							}
						}
					}
					// Flushing after each entry puts its lines in the file without waiting for
					// close.
					try {
						logWriter.flush();
					} catch(Exception flushEx) {
						// flush errors are ignored
					}
				} catch(JSONException jsonEx) {ApptimizeLog.logLocalError(logTag, strings[10] + type + strings[13] + log, jsonEx);}		
			}

			if(type.startsWith("")) {
				initialSent = true;
			}
			if(!type.startsWith("")) {
				resetTickCount();
			}
		}
	}	
	
}

/*
 * Wraps one private SharedPreferences file obtained from the application instance, with typed
 * getters and setters for a fixed set of keys. It also stores Serializable objects as separate
 * private files named by key. Every typed accessor goes through putValue and getValue, which pick
 * the SharedPreferences call from the runtime type of the value or the default. The preferences
 * and a single editor are created lazily and cached in static fields, and each write commits
 * synchronously.
 */
package com.zenbetec.maixiaopu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenbetec.maixiaopu.model.AppApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

public class PreferenceStore {

	public static final String PREFS_NAME = "express_shared";

	public static final String UUID_KEY = "uuid";

	public static final String IMEI_KEY = "imei";

	public static final String IF_LOGIN_KEY = "ifLogin";
	public static final String IF_REGISTER_PUSH_KEY = "ifRegisterPush";
	public static final String UNION_ID_KEY = "unionid";

	public static final String IF_SHOW_NEW_USER_GUIDE_KEY = "ifShowNewUserGuide";
	public static final String IF_SHOW_GET_DISCIPLE_KEY = "ifShowGetDisciple";

	public static final String TASK_RANDOM_ID_KEY = "taskRandomId";
	public static final String RANDOM_CODE_KEY = "randomCode";

	private static SharedPreferences sharedPreferences;
	/**
	 * All writers share this one cached editor. Every put, remove and clear commits at once, so no
	 * changes stay pending between calls.
	 */
	private static SharedPreferences.Editor editor;

	public static SharedPreferences getPrefs() {
		if (sharedPreferences == null) {
			sharedPreferences = AppApplication.getInstance()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	public static SharedPreferences.Editor getEditor() {
		if (editor == null) {
			editor = getPrefs().edit();
		}
		return editor;
	}

	/**
	 * Returns -1 when nothing is stored. The key must hold a long, or getLong throws
	 * ClassCastException.
	 */
	public static long getImei() {
		return (Long) getValue(IMEI_KEY, -1L);
	}

	public static void setImei(long imei) {
		putValue(IMEI_KEY, Long.valueOf(imei));
	}

	public static void setUuid(String uuid) {
		putValue(UUID_KEY, uuid);
	}

	public static String getUuid() {
		return (String) getValue(UUID_KEY, "");
	}

	public static void setBoolean(String key, boolean flag) {
		putValue(key, Boolean.valueOf(flag));
	}

	/**
	 * Unset keys read as false; the key must hold a boolean value.
	 */
	public static boolean getBoolean(String key) {
		return (Boolean) getValue(key, false);
	}

	public static String getTaskRandomId() {
		return (String) getValue(TASK_RANDOM_ID_KEY, "");
	}

	public static void setTaskRandomId(String taskRandomId) {
		putValue(TASK_RANDOM_ID_KEY, taskRandomId);
	}

	public static String getRandomCode() {
		return (String) getValue(RANDOM_CODE_KEY, "");
	}

	public static void setRandomCode(final String randomCode) {
		putValue(RANDOM_CODE_KEY, randomCode);
	}

	public static boolean getIfRegisterPush() {
		return (Boolean) getValue(IF_REGISTER_PUSH_KEY, false);
	}

	public static void setIfRegisterPush(boolean ifRegisterPush) {
		putValue(IF_REGISTER_PUSH_KEY, ifRegisterPush);
	}

	public static String getUnionid() {
		return (String) getValue(UNION_ID_KEY, "");
	}

	public static void setUnionid(String unionid) {
		putValue(UNION_ID_KEY, unionid);
	}

	public static void setIfShowNewUserGuide(boolean ifShowNewUserGuide) {
		putValue(IF_SHOW_NEW_USER_GUIDE_KEY, ifShowNewUserGuide);
	}

	public static boolean getIfShowNewUserGuide() {
		return (Boolean) getValue(IF_SHOW_NEW_USER_GUIDE_KEY, false);
	}

	public static void setIfShowGetDisciple(boolean ifShowGetDisciple) {
		putValue(IF_SHOW_GET_DISCIPLE_KEY, ifShowGetDisciple);
	}

	public static boolean getIfShowGetDisciple() {
		return (Boolean) getValue(IF_SHOW_GET_DISCIPLE_KEY, false);
	}

	/**
	 * 把一个值保存到SharedPreferences里面,未知类型按toString()存为String
	 */
	public static void putValue(String key, Object value) {
		// A null value is ignored and leaves any existing entry in place; removePref deletes an
		// entry. Types other than String, Integer, Boolean, Float and Long are stored through
		// toString, so Double 1.5 becomes "1.5" and must be read back with a String default.
		if (value != null) {
			SharedPreferences.Editor editor = getEditor();
			if (value instanceof String)
				editor.putString(key, (String) value);
			else if (value instanceof Integer)
				editor.putInt(key, ((Integer) value).intValue());
			else if (value instanceof Boolean)
				editor.putBoolean(key, ((Boolean) value).booleanValue());
			else if (value instanceof Float)
				editor.putFloat(key, ((Float) value).floatValue());
			else if (value instanceof Long)
				editor.putLong(key, ((Long) value).longValue());
			else
				editor.putString(key, value.toString());
			// commit writes to disk on the calling thread and returns whether it succeeded; that
			// result is not used here.
			editor.commit();
		}
	}

	/**
	 * The runtime type of defValue selects the getter, so it must match the stored type. A null or
	 * unlisted default, such as a Double, returns null. Callers that cast and unbox that null
	 * throw NullPointerException.
	 */
	public static Object getValue(String key, Object defValue) {
		Object value = null;
		SharedPreferences prefs = getPrefs();
		if (defValue instanceof String) {
			value = prefs.getString(key, (String) defValue);
		} else if (defValue instanceof Integer) {
			value = Integer.valueOf(prefs.getInt(key,
					((Integer) defValue).intValue()));
		} else if (defValue instanceof Boolean) {
			value = Boolean.valueOf(prefs.getBoolean(key,
					((Boolean) defValue).booleanValue()));
		} else if (defValue instanceof Float) {
			value = Float.valueOf(prefs.getFloat(key,
					((Float) defValue).floatValue()));
		} else if (defValue instanceof Long) {
			value = Long.valueOf(prefs.getLong(key,
					((Long) defValue).longValue()));
		}
		return value;
	}

	public static void removePref(Context context, String key) {
		SharedPreferences.Editor editor = getEditor();
		editor.remove(key);
		editor.commit();
	}

	public static void clearPrefs(Context context) {
		SharedPreferences.Editor editor = getEditor();
		editor.clear();
		editor.commit();
	}

	public static boolean hasKey(Context context, String key) {
		SharedPreferences prefs = getPrefs();
		return prefs.contains(key);
	}

	public static Map<String, ?> getAllPrefs(Context context) {
		SharedPreferences prefs = getPrefs();
		return prefs.getAll();
	}

	/**
	 * Defaults to true, so a fresh install counts as the first entry until setFirstIn(false) is
	 * stored.
	 */
	public static boolean isFirstIn() {
		return (Boolean) getValue("first_in", true);
	}

	public static void setFirstIn(boolean flag) {
		putValue("first_in", flag);
	}

	public static void setCallMax1Day(int value) {
		putValue("call_max_1day", value);
	}

	public static boolean saveObject(Context context, String key,
			Serializable obj) {
		boolean result = false;
		// A null obj deletes the key's file if there is one and returns false.
		if (obj == null) {
			if (fileExists(context, key)) {
				context.getApplicationContext().getFileStreamPath(key).delete();
			}
		} else {
			ObjectOutputStream oos = null;
			FileOutputStream fos = null;
			try {
				// MODE_PRIVATE overwrites any earlier file under the same key. The key must be a
				// plain file name, since openFileOutput rejects path separators. Any failure is
				// printed and the method returns false.
				fos = context.openFileOutput(key, Context.MODE_PRIVATE);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(obj);
				oos.flush();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (oos != null) {
						oos.close();
					}
				} catch (Exception e) {
				}
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when no file exists, when reading fails, or after a stale file has been
	 * deleted.
	 */
	public static Serializable readObject(Context context, String key) {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		if (!fileExists(context, key)) {
			return null;
		}
		Serializable obj = null;
		try {
			fis = context.openFileInput(key);
			ois = new ObjectInputStream(fis);
			obj = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 类结构变了的旧缓存直接删掉
			if (e instanceof InvalidClassException) {
				AppApplication.getInstance().getFileStreamPath(key).delete();
			}
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		return obj;
	}

	/**
	 * getFileStreamPath resolves the name inside the app's private files directory, the same place
	 * openFileOutput writes to.
	 */
	private static boolean fileExists(Context context, String fileName) {
		return context.getFileStreamPath(fileName).exists();
	}

}

/*
 * Reads and writes typed values in two private SharedPreferences files chosen by the static names.
 * put picks the Editor method from the value's runtime type and stores anything else as its
 * toString(); get picks the getter from the default's type. Objects round-trip by serializing to
 * bytes, Base64 with NO_WRAP and a stored string, reversed on read; getEmployeeName builds on this
 * for the cached staff list. Every write uses apply(), which updates memory at once and disk
 * later.
 */
package com.torberel.scale.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.torberel.scale.utils.bean.EmployeeInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * SharedPreferences of the React Native module. SP_NAME holds the login and settings and is
 * cleared on logout; SP_NAME_ONLY holds what survives it. DaltaliaScalePackage and
 * initUserManageWithAppkey set both names; the native version, which sets neither, uses the
 * defaults. Objects are stored Java-serialized, in Base64.
 */
public class SPHelper {
    private static final String TAG = "SPHelper";

    /**
     * Both names are looked up again on each call, so they must be set before the first read or
     * write; values written earlier stay in the file used then.
     */
    public static String SP_NAME = "SocBtScale_v3";
    public static String SP_NAME_ONLY = "SocBtScale_v3_only";

    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * There is no Double branch, so 1.5 as a double is stored as the String "1.5" and must be read
     * back with a String default.
     */
    private static void put(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            // A null value removes the key, so put(context, key, null) works like remove and a
            // later getObject returns null.
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /** Reads the value as the type of defaultObject; a null default reads a String. */
    private static Object get(SharedPreferences sp, String key, Object defaultObject) {
        // The default must match the stored type; reading a String key with an Integer default
        // makes getInt throw ClassCastException.
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // With a null default, a missing key returns null; getObject and getObjectPrivate rely on
        // this.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void put(Context context, String key, Object value) {
        put(sp(context, SP_NAME), key, value);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return get(sp(context, SP_NAME), key, defaultObject);
    }

    public static void putPrivate(Context context, String key, Object value) {
        put(sp(context, SP_NAME_ONLY), key, value);
    }

    public static Object getPrivate(Context context, String key, Object defaultObject) {
        return get(sp(context, SP_NAME_ONLY), key, defaultObject);
    }

    /** Reads from the named preferences file instead of SP_NAME. */
    public static Object get(Context context, String spName, String key, Object defaultObject) {
        return get(sp(context, spName), key, defaultObject);
    }

    public static void put(Context context, String spName, String key, Object value) {
        put(sp(context, spName), key, value);
    }

    public static void remove(Context context, String key) {
        // Only SP_NAME is touched; a key in SP_NAME_ONLY is removed with putPrivate(context, key,
        // null).
        sp(context, SP_NAME).edit().remove(key).apply();
    }

    /** Logout: everything in SP_NAME goes; SP_NAME_ONLY stays. */
    public static void clear(Context context) {
        sp(context, SP_NAME).edit().clear().apply();
    }

    public static void saveObject(Context context, Object object, String key) {
        // A null object or a serialization failure gives a null string, which put turns into
        // removing the key.
        put(sp(context, SP_NAME), key, objectToString(object));
    }

    public static Object getObject(Context context, String key) {
        return stringToObject((String) get(sp(context, SP_NAME), key, null));
    }

    public static void saveObjectPrivate(Context context, Object object, String key) {
        put(sp(context, SP_NAME_ONLY), key, objectToString(object));
    }

    public static Object getObjectPrivate(Context context, String key) {
        return stringToObject((String) get(sp(context, SP_NAME_ONLY), key, null));
    }

    /** The Base64 of the serialized object, or null if it can't be serialized. */
    public static String objectToString(Object object) {
        // The object and every field it holds must be Serializable, otherwise writeObject throws
        // and null is returned; EmployeeInfo and CustomerInfo implement it.
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // NO_WRAP keeps the value on one line; stringToObject decodes with the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(TAG, "objectToString: " + e);
            return null;
        }
    }

    public static Object stringToObject(String str) {
        // A missing key, an empty string and bytes that won't deserialize all give null, so
        // callers can't tell these cases apart.
        if (str == null || str.isEmpty()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            LogUtils.e(TAG, "stringToObject: " + e);
            return null;
        }
    }

    /** The nickname of a staff member in the saved "employeeList", or null if not there. */
    public static String getEmployeeName(Context context, int employeeId) {
        List<EmployeeInfo> employees = (List<EmployeeInfo>) getObject(context, "employeeList");
        // The first match in list order wins; a missing list gives null, the same as an unknown
        // id.
        if (employees != null) {
            for (EmployeeInfo employee : employees) {
                if (employee.getEmployeeId() == employeeId) {
                    return employee.getNickname();
                }
            }
        }
        return null;
    }
}

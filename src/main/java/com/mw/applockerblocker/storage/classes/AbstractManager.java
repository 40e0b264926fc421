/*
 * Keeps a flat key/value store as one JSON object in memory, mirrored to a named file in the app's
 * private files directory. The constructor loads the file. If the file is absent it is first
 * created with {}. If reading or parsing fails, the store falls back to an empty object. Getters
 * read only the in-memory object and return the caller's default when a key is missing or holds
 * the wrong type. Each setter puts the value and then rewrites the whole file. Lists and maps are
 * stored as JSON arrays.
 */
package com.mw.applockerblocker.storage.classes;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbstractManager {
    private String Tag = "LockNBlock_AbstractManager";
    private String file;
    private Context context;
    private JSONObject jsonStorage;

    /**
     * Load failures are logged and reported, not thrown, so construction never fails. The store
     * then starts empty, and the next setter rewrites the file.
     */
    public AbstractManager(Context context, String file) {
        try {
            this.file = file;
            this.context = context;
            loadJsonStorage();
        } catch (Exception e) {
            jsonStorage = new JSONObject();
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }

    /**
     * Builds the path from getFilesDir plus the name, the same file writeStorageText writes. A
     * missing file is first written as {} and then read back like any other.
     */
    private void loadJsonStorage() throws Exception {
        String filepath = context.getFilesDir() + "/" + file;
        File file = new File(filepath);

        if (!file.exists()) {
            jsonStorage = new JSONObject("{}");
            writeStorageText();
        }

        // Lines are rejoined with '\n'. If reading fails before any line, the IOException is only
        // logged and the text stays empty, so the parse below throws and the constructor's catch
        // installs an empty object.
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }

        jsonStorage = new JSONObject(text.toString());
    }

    /**
     * Creates the files directory if it is missing, then overwrites the file with the compact JSON
     * text. Write errors are reported but not thrown, so after one the in-memory object can be
     * ahead of the file.
     */
    private void writeStorageText() {
        File dir = new File(context.getFilesDir().toString());
        if (!dir.exists()) dir.mkdir();

        File f = new File(dir, file);
        try (FileWriter fw = new FileWriter(f)) {
            fw.write(jsonStorage.toString());
            fw.flush();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Any exception, including a missing key or a value that is not a boolean, yields
     * defaultValue, and nothing is reported.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return jsonStorage.getBoolean(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public Context getContext() {
        return context;
    }

    public int getInt(String key, int defaultValue) {
        try {
            return jsonStorage.getInt(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Unlike the other getters, this one reports a missing key or non-array value to Crashlytics
     * before returning the passed default.
     */
    public JSONArray getJsonArray(String key, JSONArray value) {
        try {
            value = jsonStorage.getJSONArray(key);
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return value;
    }

    public String getString(String key, String defaultValue) {
        try {
            return jsonStorage.getString(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Fills and returns the caller's own list. The list is cleared only when the stored array has
     * elements, so a stored [] keeps the defaults. With value ["a"], a stored [] returns ["a"]
     * while a stored ["b"] returns ["b"]. A missing key is ignored silently.
     */
    public ArrayList<String> getStringArray(String key, ArrayList<String> value) {
        try {
            JSONArray array = jsonStorage.getJSONArray(key);
            if (array.length() > 0) value.clear();
            for (int i = 0; i < array.length(); i++) {
                value.add(array.getString(i));
            }
        } catch (JSONException e) {
        }

        return value;
    }

    /**
     * Reads the layout setStringIntegerMap writes: each array element is an object whose first key
     * becomes a map key, so [{"x":3},{"y":5}] gives {x=3, y=5}. Like getStringArray, it mutates
     * and returns the passed map and clears it only for a non-empty array. A JSONException midway
     * keeps the entries read so far.
     */
    public Map<String, Integer> getStringIntegerMap(String key, Map<String, Integer> value) {
        try {
            JSONArray array = jsonStorage.getJSONArray(key);
            if (array.length() > 0) value.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Iterator<String> keyIterator = object.keys();
                String subkey = keyIterator.next();
                value.put(subkey, object.getInt(subkey));
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return value;
    }

    public void setBoolean(String key, boolean value) {
        try {
            jsonStorage.put(key, value);
            writeStorageText();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }

    public void setInt(String key, int value) {
        try {
            jsonStorage.put(key, value);
            writeStorageText();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }

    public void setJsonArray(String key, JSONArray value) {
        try {
            jsonStorage.put(key, value);
            writeStorageText();
        } catch (JSONException e) {
            Log.i(Tag, e.toString());
        }
    }

    public void setString(String key, String value) {
        try {
            jsonStorage.put(key, value);
            writeStorageText();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }

    /**
     * Copies the list into a fresh JSONArray, so later changes to the list are not stored until it
     * is set again.
     */
    public void setStringArray(String key, ArrayList<String> value) {
        try {
            JSONArray array = new JSONArray();
            for (String subvalue : value) {
                array.put(subvalue);
            }
            jsonStorage.put(key, array);
            writeStorageText();
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }

    /**
     * Each entry becomes its own one-key object, so {x=3, y=5} is written as [{"x":3},{"y":5}] in
     * the map's iteration order.
     */
    public void setStringIntegerMap(String key, Map<String, Integer> value) {
        try {
            JSONArray array = new JSONArray();
            for (Map.Entry<String, Integer> entry : value.entrySet()) {
                JSONObject object = new JSONObject("{}");
                object.put(entry.getKey(), entry.getValue());
                array.put(object);
            }
            jsonStorage.put(key, array);
            writeStorageText();
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.i(Tag, e.toString());
        }
    }
}

/*
 * Stores string-keyed maps of serializable values in one Java-serialized file per name under the
 * app's private files directory. saveParams reads the map the file already holds through
 * getMapFromFile, overlays the given entries and rewrites the whole file, so keys accumulate
 * across calls and are never removed. loadParams returns the stored map, or null after creating
 * the file with an empty map when it did not exist yet. I/O failures are logged and swallowed,
 * showing up only as a null result or an unchanged file.
 */
package com.velletra.game;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class PersistManager {
    
    /**
     * Names shared with callers; no method in this class reads them.
     */
    public static final String SETTINGS_PARAMS = "settings";
    public static final String ENDING_LOCKS = "ending_locks";
    public static final String PREFERENCES_FILE_NAME = PersistManager.class.getName() + "_PREFERENCES_FILE_NAME";
    public static final String MUSIC_ENABLED_NAME = "musicEnabled";
    public static final String SOUND_ENABLED_NAME = "soundEnabled";
    public static final String VIBRA_ENABLED_NAME = "vibraEnabled";

    /**
     * Prefixed to every file name, e.g. file "settings" gives
     * "APP_com.velletra.game.PersistManagersettings.dat" under getFilesDir().
     */
    private static final String PERSIST_PREFIX = "APP_" + PersistManager.class.getName();

    /**
     * Returns null, not an empty map, on the first call for a name; the next call finds the file
     * and returns the empty map written here, or null if reading fails.
     */
    public static Map<String, Object> loadParams(Context context, String file) {
        File persistFile = new File(context.getFilesDir() + "/" + PERSIST_PREFIX + file + ".dat");
        if (!persistFile.exists()) {
            Map<String, Object> map = new HashMap<>();
            saveParams(context, file, map);
            return null;
        }
        return getMapFromFile(persistFile);
    }

    public static void saveParams(Context context, String file, Map<String, Object> params) {
        File persistFile = new File(context.getFilesDir() + "/" + PERSIST_PREFIX + file + ".dat");
        boolean exists = persistFile.exists();

        if (!exists) {
            try {
                persistFile.createNewFile();
            } catch (IOException e) {
                Log.e(PersistManager.class.getSimpleName(), "Failed to create new file for file:" + file, e);
                return;
            }
        }

        // A file just created by createNewFile is empty, so reading it fails with an end-of-stream
        // IOException and yields null; the fresh HashMap covers that case.
        Map<String, Object> mapToSave = getMapFromFile(persistFile);
        if (mapToSave == null) {
            mapToSave = new HashMap<>();
        }

        // Given values overwrite stored ones with the same key, and params must not be null.
        // Example: stored {musicEnabled=true, soundEnabled=true} merged with {musicEnabled=false}
        // writes {musicEnabled=false, soundEnabled=true}.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();
            mapToSave.put(key, val);
        }

        ObjectOutputStream stream = null;
        try {
            // FileOutputStream truncates the file, so the merged map replaces the previous
            // contents entirely.
            stream = new ObjectOutputStream(new FileOutputStream(persistFile));
            stream.writeObject(mapToSave);
            stream.flush();

            Log.i(PersistManager.class.getSimpleName(), "Params for saved : " + params + " for file:" + file);
        } catch (IOException e) {
            Log.e(PersistManager.class.getSimpleName(), "Failed to save params for file:" + file, e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e(PersistManager.class.getSimpleName(), "Failed to close stream file:" + file, e);
                }
            }
        }
    }

    public static Map<String, Object> getMapFromFile(File persistFile) {
        ObjectInputStream ois = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(persistFile);
            ois = new ObjectInputStream(in);
            Object obj;
            // Skips leading objects that are not maps; if the stream ends first, readObject throws
            // EOFException, which the catch below turns into null.
            do {
                obj = ois.readObject();
            } while (obj != null && !(obj instanceof Map));

            if (obj != null) {
                Log.i(PersistManager.class.getSimpleName(), "getMapFromFile:" + obj);
                return (Map<String, Object>) obj;
            }

            return null;

        } catch (IOException e) {
            Log.e(PersistManager.class.getSimpleName(), "Failed to get file param map", e);
            return null;
        } catch (ClassNotFoundException e) {
            Log.e(PersistManager.class.getSimpleName(), "Failed to get file param map", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(PersistManager.class.getSimpleName(), "Failed to close stream file:" + persistFile, e);
                }
            }
        }
    }
}

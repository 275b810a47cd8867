/*
 * Saves, loads and deletes one serialized object per file in a given directory, and keeps no state
 * between calls because each call opens and closes its own stream. Errors are logged and
 * swallowed: save and remove give the caller no sign of failure, and load reports any failure as
 * null.
 */
package io.emma.android.data;

import io.emma.android.utils.EMMALog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores single objects in files with Java serialization.
 */
public class FileController {

    public static void saveObject(File dir, String fileName, Object object) {
        try {
            // Opening the stream replaces any earlier content under that name, and a directory
            // that does not exist makes this throw, so the save is only logged.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)));
            try {
                oos.writeObject(object);
            } finally {
                // Closing in finally releases the file even when writeObject throws, for example
                // on an object that is not Serializable.
                oos.close();
            }
        } catch (Exception e) {
            EMMALog.e("Error saving " + fileName, e);
        }
    }

    /**
     * Null when the file is missing or cannot be read back.
     */
    public static Object loadObject(File dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                return ois.readObject();
            } finally {
                // Closing the file stream here releases the file whether readObject returns or
                // throws.
                fis.close();
            }
        } catch (Exception e) {
            EMMALog.e("Error loading " + fileName, e);
            return null;
        }
    }

    public static void removeFile(File dir, String fileName) {
        File file = new File(dir, fileName);
        // A missing file is not an error, and only a failed delete of an existing file is logged,
        // at debug level.
        if (file.exists() && !file.delete()) {
            EMMALog.d("Could not remove " + fileName);
        }
    }
}

package jp.co.garnetia.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes the app's own files (the files directory), such as the cached JSON configs.
 */
public class FileUtil {

    /** The file's text, or null when it is missing or can't be read. */
    public static String fileToJsonString(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) return null;
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtil.e("fileToJsonString: " + e);
            return null;
        }
    }

    public static void copyStringToFile(Context context, String name, String text) {
        if (text == null) return;
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e("copyStringToFile: " + e);
        }
    }

    public static void copyInputStreamToFile(Context context, String name, InputStream in) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    public static void deleteLocalFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (file.exists() && !file.delete()) LogUtil.w("deleteLocalFile: " + name);
    }

    /** The file's JSON read as type, or null when the file is missing or unreadable. */
    public static <T> T readJson(Context context, String name, TypeToken<T> type) {
        String json = fileToJsonString(context, name);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, type.getType());
        } catch (Exception e) {
            LogUtil.e("readJson " + name + ": " + e);
            return null;
        }
    }

    /** Writes value as JSON; false when it could not. */
    public static boolean writeJson(Context context, String name, Object value) {
        try {
            copyInputStreamToFile(context, name, new ByteArrayInputStream(new Gson().toJson(value).getBytes(StandardCharsets.UTF_8)));
            return true;
        } catch (Exception e) {
            LogUtil.e("writeJson " + name + ": " + e);
            return false;
        }
    }
}

/*
 * Reads a messages JSON, either the copy in app-private storage named messages.json or the one
 * bundled at dialog_message/messages.json in assets, and looks up entries of its top-level
 * "message" array by their "id" field. copyInputStreamToFile writes into that same private
 * storage, so calling it with "messages.json" replaces the file that the "file" option and
 * getModifiedDate read. Failures are printed and turned into null, or into an early stop for the
 * copy, rather than thrown.
 */
package jp.co.garnetia.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {

    /**
     * Overwrites fileName in private storage, copying 1024-byte chunks until read returns -1, and
     * closes both streams, so the caller hands over ownership of in; an IOException mid-copy
     * leaves the bytes written so far.
     */
    public static void copyInputStreamToFile(Context context, String fileName, InputStream in) {

        FileOutputStream out = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads only the stored file, never the asset; a missing file, a missing "message_modified"
     * key or an unparsable value all give null.
     */
    public static String getModifiedDate(Context context) {

        try {
            String jsonStr = loadMessageJSON(context);
            if(jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                String message_modified = jsonObject.getString("message_modified");

                // The stored timestamp is parsed with its zone offset and written back in GMT with
                // US English day and month names, whatever the device locale.
                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                SimpleDateFormat df2 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                df2.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date d = df1.parse(message_modified);
                return df2.format(d);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static JSONObject getMessageObject(Context context, String message_id, String load_option) {

        JSONArray jsonArray = getMessageArray(context, load_option);

        if(jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject obj = jsonArray.getJSONObject(i);

                    // The first entry whose id matches wins, so later duplicates are never
                    // reached; message_id must be non-null because it is the receiver of equals.
                    if(message_id.equals(obj.getString("id"))) {
                        // If a matching entry has no "title", getString throws here, the catch
                        // skips it and the scan goes on as if it had not matched.
                        LogUtil.e("JSON : " + obj.getString("title"));
                        return obj;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static JSONArray getMessageArray(Context context, String load_option) {
        try {
            String jsonStr = null;
            // Only "file" and "assets" load anything; any other option, null included, leaves
            // jsonStr null and the method returns null.
            if("file".equals(load_option)) {
                jsonStr = loadMessageJSON(context);
            }else if("assets".equals(load_option)) {
                jsonStr = loadMessageAssetJSON(context);
            }

            if (jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                return jsonObject.getJSONArray("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String loadMessageJSON(Context context) {
        String json = null;
        try {
            File messageFile = context.getFileStreamPath("messages.json");
            // A missing file gives null, which getMessageArray and getModifiedDate treat as no
            // data.
            if(messageFile.exists()) {
                InputStream is = new FileInputStream(messageFile);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static String loadMessageAssetJSON(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("dialog_message/messages.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }



}

/*
 * Adds the ga_parameter string resource to URLs that contain the kurasushi_domain resource,
 * placing it before any fragment.
 */
package jp.co.garnetia.util;

import android.content.Context;

import jp.co.garnetia.R;

public class UrlUtil {
    public static String setGaParameter(Context context, String url) {
        // Other URLs come back unchanged; for example "a/page#top" becomes "a/page" plus the
        // parameter plus "#top".
        if (!url.contains(context.getString(R.string.kurasushi_domain))) {
            return url;
        }

        String parameter = context.getString(R.string.ga_parameter);
        if (url.contains("#")) {
            url = setGaParameter(url, parameter);
        } else {
            url += parameter;
        }
        return url;
    }

    private static String setGaParameter(String url, String parameter) {
        // Inserts at the first '#', so any later '#' stays after the parameter.
        int htmlTagIndex = url.indexOf("#");
        StringBuilder sb = new StringBuilder(url);
        sb.insert(htmlTagIndex, parameter);
        url = sb.toString();
        return url;
    }
}

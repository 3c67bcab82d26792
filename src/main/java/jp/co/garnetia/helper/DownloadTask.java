/*
 * Downloads one image over HTTPS on a background thread and hands either the decoded Bitmap or the
 * caught exception to a Listener on the main thread. doInBackground calls downloadImage, which
 * stores any exception in the error field instead of throwing it. onPostExecute then calls
 * onFailure when error is set and onSuccess otherwise. The listener has to be set before the task
 * finishes, or the result is dropped.
 */
package jp.co.garnetia.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class DownloadTask extends AsyncTask<String, Void, Bitmap> {

    private Listener listener;

    /**
     * Written on the background thread in downloadImage and read in onPostExecute, which AsyncTask
     * runs only after doInBackground has returned.
     */
    private Exception error;

    /**
     * バックグラウンドで実行する
     * URLからビットマップを取得する。
     *
     * @param imageUrl 画像ＵＲＬ
     * @return 取得したビットマップ
     */
    @Override
    protected Bitmap doInBackground(String... imageUrl) {
        // Only the first URL is used; any further arguments are ignored.
        return downloadImage(imageUrl[0]);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // onSuccess also receives null: for a non-200 response and for undecodable data.
        // An exception is reported through onFailure only.
        if (listener != null) {
            if (error != null) {
                listener.onFailure(error);
            } else {
                listener.onSuccess(bitmap);
            }
        }
    }



    /**
     * 画像ダウンロード
     *
     * @param urlString URL
     * @return 取得したビットマップ
     */
    private Bitmap downloadImage(final String urlString) {
        Bitmap bitReturn = null;
        HttpsURLConnection connection = null;
        InputStream in = null;

        try {
            final URL url = new URL(urlString);
            connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            // Set Https
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(url.getHost(), session);
                }
            });
            SSLSocketFactory sslSocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
            connection.setSSLSocketFactory(sslSocketFactory);

            //設定関係
            connection.setReadTimeout(10000); //10秒 タイムアウトを設定(読込)
            connection.setConnectTimeout(20000); //20秒 タイムアウトを設定(接続)
            connection.setRequestMethod("GET"); //メソッドの指定
            // With redirects off, a 3xx answer is not HTTP_OK, so no body is read and onSuccess
            // receives null.
            connection.setInstanceFollowRedirects(false); //リダイレクトを自動的に追うかどうか
            connection.setRequestProperty("Accept-Language", "jp");
            connection.connect(); //接続
            final int responseCode = connection.getResponseCode();
            // Any other status, such as 404 or 500, leaves bitReturn null and error unset.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try {
                    in = connection.getInputStream();
                    bitReturn = BitmapFactory.decodeStream(in);

                } catch (IOException e) {
                    e.printStackTrace();
                    error = e;

                } finally {
                    if (in != null) {
                        // If close throws, the IOException goes to the outer catch and sets error,
                        // so onFailure runs even though a bitmap was decoded.
                        in.close();
                    }
                }
            }

        } catch (SocketTimeoutException e) {
            // Timeouts differ from other failures only in the log text; both record the exception.
            Log.d("debug", "Download image timeout");
            e.printStackTrace();

            // Kept for onPostExecute, which reports it through onFailure on the main thread.
            error = e;

        } catch (Exception e) {
            Log.d("debug", "Download image error");
            e.printStackTrace();

            error = e;

        } finally {
            if (connection != null) {
                // Once the connection object exists, disconnect runs on every path, including
                // after a failed connect or a non-200 status.
                connection.disconnect();
            }
        }
        return bitReturn;
    }

    /**
     * If the listener is null, whether set that way or never set, onPostExecute reports nothing.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSuccess(Bitmap bitmap);

        void onFailure(Exception error);
    }
}

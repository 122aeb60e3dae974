/*
 * Downloads a store details page for one package on its own thread, cuts a version string out of
 * the HTML and reports it to the caller's Handler. The constructor fixes the URL, and run fetches
 * the page and then parses it, sending a Message whose what is SUCCESS or FAILURE and whose obj is
 * a String.
 */
package com.zenviren.momoplugin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MarketVersionThread extends Thread {
    private Handler handler;
    private String packageName = "";
    private String fullURL;
    /**
     * The base can be replaced through the momo.market.url system property; the package name is
     * appended as is, so the base must end where the id value begins.
     */
    private final String BASE_URL = System.getProperty("momo.market.url", "https://play.google.com/store/apps/details?id=");
    public static final int CONNECT_TIME = 1000;  // 1 sec
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final String LOG = "MarketVersionThread";

    public MarketVersionThread(Handler handler, String packageName) {
        super();
        this.handler = handler;
        this.packageName = packageName;
        fullURL = BASE_URL + packageName;
    }

    @Override
    public void run() {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(fullURL);
            urlConnection = (HttpURLConnection) url.openConnection();

            if (urlConnection != null) {
                //서버 타임아웃 시간 (CONNECT_TIME만큼 response 없으면 시도 중지)
                urlConnection.setConnectTimeout(CONNECT_TIME);
                // A connect or read that stalls past CONNECT_TIME throws and takes the FAILURE
                // path in the catch below.
                urlConnection.setReadTimeout(CONNECT_TIME);
                //캐시 미사용
                urlConnection.setUseCaches(false);

                // Any status other than 200 leaves sb empty, so the parse below finds no marker
                // and reports FAILURE.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    while (true) {
                        String strLine = reader.readLine();
                        if (strLine == null)
                            break;
                        sb.append(strLine + "\n");
                    }
                    reader.close();
                }
            }

        } catch(Exception e) {
            Log.e(LOG, e.getMessage());
            Message message = new Message();
            message.what = FAILURE;
            message.obj = "Cannot receive data.";
            handler.sendMessage(message);
            return;
        } finally {
            urlConnection.disconnect();
        }
        String marketVersionName = "";
        int what = SUCCESS;
        try {
            int start = sb.indexOf("softwareVersion");
            if (start < 0)
                throw new IllegalStateException("No softwareVersion on the page.");
            // Skips the marker plus two characters; for text softwareVersion"> 1.2.3 </div>, start
            // lands on the space before 1, end on </div>, and removing spaces gives 1.2.3.
            start += "softwareVersion".length() + 2;
            // If no </div> follows, end is -1 and substring throws, which the catch turns into
            // FAILURE.
            int end = sb.indexOf("</div>", start);
            marketVersionName = sb.substring(start, end).replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
            what = FAILURE;
        }
        // If parsing throws, a FAILURE is sent with the empty string.
        Message message = new Message();
        message.what = what;
        message.obj = marketVersionName;
        handler.sendMessage(message);
    }
}

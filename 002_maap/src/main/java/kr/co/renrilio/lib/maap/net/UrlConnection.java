package kr.co.renrilio.lib.maap.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.renrilio.lib.maap.DaastManager;

/*

공통으로 url 커넥션을 할 수 있는 클래스.
일정 시간이 지나면 타임 아웃으로 처리하며 결과값을 trackingInfo로 전달한다.


 */
public class UrlConnection {

    private static volatile UrlConnection urlConnection = null;

    int READ_TIMEOUT = 3000;
    int CONNECT_TIMEOUT = 3000;
    HttpURLConnection httpURLConnection;
    int responseCode = 0;
    String returnValue;
        String url;

        /**
         * Each call builds a new instance and overwrites the static field, which therefore always
         * holds the most recent one.
         */
        public static UrlConnection init(){
                urlConnection = new UrlConnection();
                return urlConnection;
        }

        public UrlConnection setReturnValue(String RV){
                returnValue = RV;
                return this;
        }

        /**
         * The field keeps the trimmed text for the tracking message. The request is sent with the
         * argument as given.
         */
        public void connect(String url){
                this.url = url.trim();
                new GetResponseUrl().execute(url);
        }

        /**
         * GET with no-cache and a 3000 ms limit each for connect and read. Returns the HTTP
         * status, which is also kept in responseCode.
         */
        int setConnection(String url) throws IOException {
        httpURLConnection = (HttpURLConnection) (new URL(url)).openConnection();

        httpURLConnection.setReadTimeout(READ_TIMEOUT);
        httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
        httpURLConnection.setDoInput(true);
        httpURLConnection.connect();

        responseCode = httpURLConnection.getResponseCode();

        return responseCode;
    }

    class GetResponseUrl extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Integer doInBackground(String... params) {
            // 0 means an IOException stopped the connection. Any other value is the HTTP status.
            int result = 0;
            try {
                result = setConnection(params[0]);
            } catch (IOException e) {
                // 연결 실패 시 결과 코드는 0
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if(httpURLConnection != null) httpURLConnection.disconnect();
            // Reports "returnValue : url : status", e.g. ending in " : 0" when the connection
            // failed. Nothing is sent if trackingInfo is not set.
            if(DaastManager.trackingInfo != null) DaastManager.trackingInfo.getInfo(returnValue + " : " + url + " : " + integer);
        }
    }
}

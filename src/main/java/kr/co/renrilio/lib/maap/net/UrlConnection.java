package kr.co.renrilio.lib.maap.net;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.renrilio.lib.maap.DaastManager;
import kr.co.renrilio.lib.maap.log.DevLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 특정 주소에 대해 접근을 확인하고 tracking을 담당한다
 * 공통으로 url 커넥션을 할 수 있는 클래스.
 * 일정 시간이 지나면 타임 아웃으로 처리하며 결과값을 trackingInfo로 전달한다.
 */
public class UrlConnection{

    final String TAG = getClass().getName();

    
    /**
     * Replaced on every init(), so each tracking request gets a new instance and only the latest
     * one is held here.
     */
    private static volatile UrlConnection urlConnection;
    /**
     * Both timeouts are in milliseconds, 3 seconds each, and apply to every GET and POST.
     */
    int READ_TIMEOUT = 3000;
    int CONNECT_TIMEOUT = 3000;

    int responseCode = 0;

    /**
     * Static, so it is shared by all instances; init() sets it back to zero.
     */
    static int retryCount =0;

    String returnValue;

    public static UrlConnection init(){
        retryCount = 0;
        urlConnection = new UrlConnection();
        return urlConnection;
    }


    /**
     *
     * @param returnValue 요청 구분용 값
     * @return this
     */
    public UrlConnection setReturnValue(String returnValue){

        this.returnValue = returnValue;

        return this;
    }

    /**
     * Told the JSON object that a successful GET answers with.
     */
    public interface JSONListener {
        void onGetJson(JSONObject value);
    }

    JSONListener jsonListener;
    JSONObject json;

    public UrlConnection setJsonListener(JSONListener jsonListener){
        this.jsonListener = jsonListener;
        return this;
    }

    /**
     *
     * @param url 접근을 위한 주소
     */
    public void connect(String url) {
        // A null or empty address is ignored, with no request and no callback.
        if(url == null || url.equals("")){
            return;
        }

        this.url = url.trim();
        // Kept in a field because retry() runs a new task of the same kind.
        getResponseUrl = new GetResponseUrl();
        getResponseUrl.execute(url);
    }

    /**
     *
     * @param url 접근을 위한 주소
     * @param body url에 post로 보내줄 값들
     */
    public void connect(String url, String body){
        if(url == null || url.equals("")){
            return;
        }
        this.url = url.trim();

        // Kept in a field because retry() runs a new task of the same kind.
        getResponseUrl = new GetResponseUrl("POST", body);
        getResponseUrl.execute(url);
    }

    GetResponseUrl getResponseUrl;

    // AsyncTask함수는 비동기적 실행을 위한 방법
    // doInBackground가 끝나면 메인 스레드에서 onPostExecute함수가 실행된다
    class GetResponseUrl extends AsyncTask<String, Void, Integer> {
        String type = "GET";
        String body;
        public GetResponseUrl() {
        }
        public GetResponseUrl(String type, String body) {
            this.type = type;
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Only the exact string "POST" selects the POST path; any other type sends a GET.
                if(type.equals("POST")){
                    return setPostConnection(params[0], body);
                }else{
                    return setConnection(params[0]);
                }
            } catch (IOException e) {
                // 연결 실패 시 결과 코드는 0
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result){
            // Reports "returnValue : url : status", e.g. ending in " : 0" when the connection
            // failed. Nothing is sent if trackingInfo is not set.
            if(DaastManager.trackingInfo != null) DaastManager.trackingInfo.getInfo(returnValue + " : " + url + " : " + result);

            // Only 200 counts as success, so other 2xx codes also go to retry(). The connection is
            // disconnected either way.
            if(httpURLConnection != null) httpURLConnection.disconnect();
            if(result != 200){
                retry();
            }else{

                DevLog.Logging(TAG, url + "url Connection success!!");
                if(jsonListener != null && json != null) jsonListener.onGetJson(json);
            }
        }
    }

    String url;
    void retry() {

        // A failed call is sent again up to 3 times, each with a new task, since an AsyncTask
        // runs only once.
        if(retryCount < 3){
            retryCount++;

            // Created inside onPostExecute, so it posts to the main thread; the re-run waits 500
            // ms.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    DevLog.Logging(TAG, "url Connection failed!");
                    getResponseUrl = new GetResponseUrl(getResponseUrl.type, getResponseUrl.body);
                    getResponseUrl.execute(url);
                }
            }, 500);
        }

    }

    HttpURLConnection httpURLConnection;

    int setConnection(String url) throws IOException {
        URL u = new URL(url);

        httpURLConnection = (HttpURLConnection) u.openConnection();
        httpURLConnection.setReadTimeout(READ_TIMEOUT);
        httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setRequestProperty("Cache-Control", "no-cache");

        httpURLConnection.setDoInput(true);
        httpURLConnection.connect();
        responseCode = httpURLConnection.getResponseCode();

        // The answer is read only for a JSON listener; a body that is not a JSON object gives none.
        if(jsonListener != null && responseCode == 200){
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
            String line;
            while((line = reader.readLine()) != null){
                body.append(line);
            }
            reader.close();
            try {
                json = new JSONObject(body.toString());
            } catch (JSONException e) {
                DevLog.LoggingError(TAG, e.getMessage());
            }
        }

        return responseCode;
    }
    int setPostConnection(String url, String body) throws IOException {
        URL u = new URL(url);

        httpURLConnection = (HttpURLConnection)u.openConnection();
        httpURLConnection.setReadTimeout(READ_TIMEOUT);
        httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("Cache-Control","no-cache");

        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        OutputStream os;
        os = httpURLConnection.getOutputStream();
        // The body must be non-null. It is sent as EUC-KR bytes, so its form values have to be
        // encoded for that charset.
        os.write(body.getBytes("euc-kr"));
        os.flush();
        os.close();



        // getOutputStream() has already opened the connection, so this call adds nothing;
        // getResponseCode() reads the reply.
        httpURLConnection.connect();
        responseCode = httpURLConnection.getResponseCode();

        return responseCode;
    }
}

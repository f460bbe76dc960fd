package kr.co.renrilio.lib.maap.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.co.renrilio.lib.maap.log.DevLog;

/**
 *
 * 서버에 존재하는 파일을 캐쉬 디렉터리에 다운로드한다.
 * 사용을 원하는 객체에서 이 클래스의 인스턴스를 필드로 선언하거나 사용할 메서드 내에서 인스턴스를 선언한다.
 * 이 클래스의 인스턴스를 만드는 생성자는 Context 객체, 다운로드 받을 서버 파일의 주소, 다운로드가 완료 되는것을 감지할 리스너 이렇게 3가지를 매개변수로 요구한다.
 * 리스너의 콜백메서드인 다운로드 완료 메서드가 호출되면 다운로드한 파일 객체를 가진 FileDownLoadEvent 객체를 받게 되고 이 객체로 다운로드 받은 파일을 사용할 수 있다.
 *
 *
 */

public class PreDownloadResource {

    private final String TAG = getClass().getName();

    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private String tempFile;
    private FileDownLoadEventListener listener;

    /**
     * Resolves the cache path from the last URL path segment. If a non-empty file with that name
     * is already cached and a listener is set, onComplete is called before the constructor returns
     * and no download starts. Otherwise a background download begins.
     */
    public PreDownloadResource(Context context, String downUrlStr, FileDownLoadEventListener fileDownLoadEventListener){
        this.context = context;
        listener = fileDownLoadEventListener;

        URL downUrl = null;
        String fileName[] = null;
        try {
            downUrl = new URL(downUrlStr);
        } catch (MalformedURLException e) {
            downUrl = null;
        }
        if(downUrl != null) {
            fileName = downUrl.getFile().split("/");
        }
        if(fileName != null) {
            tempFile = context.getCacheDir() + "/" + fileName[fileName.length - 1];
        }
        //캐쉬에 이미 다운로드되어 있다면 중복 다운로드 방지
        File file = tempFile == null ? null : new File(tempFile);

        // A zero-length file counts as not cached, so an empty leftover is downloaded again. With
        // no listener the download always runs. A malformed address has no file; its download
        // fails and reports onError.
        if(file != null && file.exists() && file.length() != 0 && fileDownLoadEventListener != null){
            fileDownLoadEventListener.onComplete(new FileDownLoadEvent(file));
            return;
        }

        new DownloadResource().execute(downUrlStr);
    }

    /**
     * Passed to onComplete and carries the file at the cache path.
     */
    public class FileDownLoadEvent{
        private File downLoadedFile;
        public FileDownLoadEvent(File file){
            this.downLoadedFile = file;
        }
        public File getDownloadedFile(){
            return downLoadedFile;
        }
    }

    /**
     * onError gives no detail about the failure.
     */
    public interface FileDownLoadEventListener{
        void onError();
        void onComplete(FileDownLoadEvent fileDownLoadEvent);
    }

    /**
     * The result is null on success or cancellation. Otherwise it is a text describing the
     * failure: the HTTP status line or the exception text.
     */
    class DownloadResource extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String...params) {

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {

                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                int length;

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // The content length is -1 when the server does not send one, and then no progress
                // is published. Example: 512 bytes read of 2048 gives 25.
                int fileLength = connection.getContentLength();

                input = connection.getInputStream();

                String fileName[] = url.getFile().split("/");
                // Recomputes the same cache path as the constructor and stores it in the shared
                // tempFile field.
                tempFile = context.getCacheDir() + "/" + fileName[fileName.length-1];

                // FileOutputStream truncates any existing file, so an empty cached copy is
                // overwritten.
                output = new FileOutputStream(tempFile);

                byte data[] = new byte[1024];
                long total = 0;

                while ((length = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += length;
                    if (fileLength > 0) {
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, length);
                }
            } catch (Exception e) {
                // A download cut off midway leaves no partial file to be taken as cached later.
                if (output != null)
                    new File(tempFile).delete();
                return e.toString();
            } finally {
                // Errors while closing are ignored, so the returned result depends only on the
                // transfer itself.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A partial wake lock keeps the CPU running while the screen may turn off. It is
            // released in onPostExecute.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
        }
        @Override
        protected void onPostExecute(String result) {

            mWakeLock.release();
            DevLog.Logging(TAG, "tempFile : " + tempFile);
            if(tempFile == null){
                DevLog.Logging(TAG, "tempFile is null. error");
                if(listener != null) listener.onError();
            }

            // Any non-null result reports onError. A null result reports onComplete with the file
            // at tempFile.
            if (result != null){
                if(listener != null) listener.onError();
                DevLog.Logging(TAG, "result is false. error");
            }else{
                DevLog.Logging(TAG, "file download complete");

                if(listener != null) {
                    File file = new File(tempFile);
                    listener.onComplete(new FileDownLoadEvent(file));
                }
            }
        }
    }
}

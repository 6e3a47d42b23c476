/*
 * Fetches one URL with an HTTP GET on a background thread and delivers the outcome to a
 * ResponseCallback on the main thread. doInBackground packs either the body text or an exception
 * into an HttpResult. onPostExecute routes that result to onResponse or onRequestError, and the
 * two cancel hooks route to onCancelled. Cancellation is checked before the connection is
 * configured and again just before it connects, but not while the body is read.
 */
package jp.norvenor.admax.android;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class HttpGetTask extends AsyncTask<String, Void, HttpResult> {
  private static final String tag = HttpGetTask.class.getSimpleName();

  private final HttpGetTask self = this;
  private String userAgent;
  private ResponseCallback callback;
  
  public HttpGetTask(String userAgent, ResponseCallback callback) {
    Logger.enter();
    this.userAgent = userAgent;
    this.callback = callback;
  }

  @Override
  protected HttpResult doInBackground(String... params) {
    Logger.enter();
    
    if (isCancelled()) {
      return null;
    }
    
    URL url;
    HttpURLConnection connection = null;
    InputStream inputStream = null;
    InputStreamReader inputStreamReader = null;
    BufferedReader bufferedReader = null;
    
    try {
      // Only the first parameter is used as the URL; any others are ignored.
      url = new URL(params[0]);
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("GET");
      connection.setUseCaches(false);
      // Connecting and reading each time out after 5000 ms. The timeout surfaces as an IOException
      // and is returned as a failed result below.
      connection.setConnectTimeout(5000);
      connection.setReadTimeout(5000);
      connection.setRequestProperty("User-Agent", userAgent);

      // Below Froyo, keep-alive is switched off through a system property, which affects every
      // later connection in the process, not just this one.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
        System.setProperty("http.keepAlive", "false");
      }
      
      if (isCancelled()) {
        return null;
      }
      
      connection.connect();
      
      // Only 200 and 400 go on to read a body. Any other status, such as 404 or 500, becomes a
      // failed result whose message carries the code.
      switch (connection.getResponseCode()) {
        case HttpURLConnection.HTTP_OK:
          inputStream = connection.getInputStream();
          break;
        case HttpURLConnection.HTTP_BAD_REQUEST:
          // A bad request's body is read from the error stream; one without a body is an error
          Logger.debug("connection response code = " + connection.getResponseCode());
          inputStream = connection.getErrorStream();
          if (inputStream == null) {
            return new HttpResult(new RuntimeException("connection response code = " + connection.getResponseCode()));
          }
          break;
        default:
          Logger.debug("connection response code = " + connection.getResponseCode());
          return new HttpResult(new RuntimeException("connection response code = " + connection.getResponseCode()));
      }
        
      inputStreamReader = new InputStreamReader(inputStream);
      bufferedReader = new BufferedReader(inputStreamReader);
      StringBuilder sb = new StringBuilder();
      // Lines are joined without their terminators, so a body of "a\nb" comes back as "ab".
      while (true) {
        String line = bufferedReader.readLine();
        if (line == null) {
          break;
        }
        sb.append(line);
      }
      return new HttpResult(sb.toString()); 
    } catch (MalformedURLException e) {
      return new HttpResult(e);
    } catch (IOException e) {
      return new HttpResult(e);
    } finally {
      // This block runs on every path, including the early returns for cancellation and error
      // statuses. It disconnects first and then closes the streams, and an IOException while
      // closing makes that exception the returned result.
      if (connection != null) {
        connection.disconnect();
      }
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (inputStreamReader != null) {
          inputStreamReader.close();
        }
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      } catch (IOException e) {
        return new HttpResult(e);
      }
    }
  }

  @Override
  protected void onCancelled(HttpResult result) {
    Logger.enter();
    if (callback != null) {
      // If a fetch succeeded but the task was cancelled, the body is still delivered through
      // onResponse. Only a null or failed result reports onCancelled.
      if (result != null && result.isSuccess()) {
        callback.onResponse(result.getBody());
      } else {
        callback.onCancelled();
      }
    }
  }

  @Override
  protected void onPostExecute(HttpResult result) {
    Logger.enter();
    if (callback != null) {
      // A result that arrives after cancellation is dropped here. A null result, from cancelling
      // before the connection, produces no callback at all.
      if (result != null && !isCancelled()) {
        if (result.isSuccess()) {
          callback.onResponse(result.getBody());
        } else {
          // The stored failure value is cast to Exception, matching the exceptions that
          // doInBackground wraps.
          callback.onRequestError((Exception) result.getValue());
        }
      }
    }
  }

  @Override
  protected void onCancelled() {
    Logger.enter();
    if (callback != null) {
      callback.onCancelled();
    }
  }
}

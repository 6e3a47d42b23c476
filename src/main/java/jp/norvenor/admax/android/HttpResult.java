package jp.norvenor.admax.android;

/**
 * Outcome of one HTTP request: the body on success, otherwise the Exception that ended it.
 */
public class HttpResult {
  private final Object value;

  public HttpResult(String body) {
    this.value = body;
  }

  public HttpResult(Exception e) {
    this.value = e;
  }

  public boolean isSuccess() {
    return !(value instanceof Exception);
  }

  public String getBody() {
    return isSuccess() ? (String) value : null;
  }

  public Object getValue() {
    return value;
  }
}

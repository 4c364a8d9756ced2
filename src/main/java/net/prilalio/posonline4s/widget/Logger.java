/*
 * Logging abstraction with verbose, debug, info, warn and error methods, each in a tag-and-message
 * form and a form that also takes a Throwable, matching android.util.Log's signatures.
 */
package net.prilalio.posonline4s.widget;

public interface Logger {

  public abstract int v(String tag, String msg);

  public abstract int w(String tag, String msg);

  public abstract int i(String tag, String msg);

  public abstract int v(String tag, String msg, Throwable tr);

  public abstract int w(String tag, String msg, Throwable tr);

  public abstract int i(String tag, String msg, Throwable tr);

  public abstract int d(String tag, String msg);

  public abstract int d(String tag, String msg, Throwable tr);

  public abstract int e(String tag, String msg);

  public abstract int e(String tag, String msg, Throwable tr);

}

/*
 * Wraps a network, JSON or XML failure in one checked exception whose message starts with its
 * kind, so callers catch a single type; instances come only from the three factory methods.
 */
package net.prilalio.posonline4s;

/**
 * A failure while fetching or parsing server data; the message names its kind.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private AppException(String kind, Exception cause) {
		super(kind + " error: " + cause, cause);
	}

	public static AppException network(Exception e) {
		return new AppException("network", e);
	}

	public static AppException json(Exception e) {
		return new AppException("json", e);
	}

	public static AppException xml(Exception e) {
		return new AppException("xml", e);
	}
}

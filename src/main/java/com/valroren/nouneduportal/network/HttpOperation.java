/*
 * Serves as the base for a request whose subclasses supply the URL, the body and a callback for
 * the response bytes; start hands the operation to HttpClient.enqueue. The aborted and finished
 * flags are the state that reloadNeeded inspects.
 */
package com.valroren.nouneduportal.network;

/**
 * Represents an HTTP operation.
 * 
 */
public abstract class HttpOperation {
	public String[] propertyNames;
	public String[] propertyValues;
	public String postQuery;

	protected boolean aborted = false;
	protected boolean finished = false;

	public static final String PLATFORM_STRING = "&platform=0";

	/**
	 * A null operation returns true. A finished operation that was not aborted returns false, and
	 * one still running returns false. Only a finished but aborted operation returns true.
	 */
	public static boolean reloadNeeded(HttpOperation mHttpOperation) {
		if (mHttpOperation == null)
			return true;

		if (mHttpOperation.isFinished() && !mHttpOperation.isAborted())
			return false;

		if (!mHttpOperation.isFinished())
			return false;

		// otherwise we need to reload
		return true;
	}

	public void start() {
		HttpClient.enqueue(this);
	}

	public void abort() {
		aborted = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isAborted() {
		return aborted;
	}

	public abstract String getUrl();

	public String getRequestContentType() {
		return "application/x-www-form-urlencoded";
	}

	public boolean isCookiesEnabled() {
		return true;
	}

	public abstract String getRequestBody();

	public abstract void responseReceived(byte[] bytes);
}

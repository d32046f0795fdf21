/*
 * Declares native calls to initialise, set a path for, start and stop an HTTP service.
 */
package com.talvetro.jni;

public class WcHttp {
	public native static int j_http_init();
	public native static int j_http_set_path(final byte[] path, final int length);
	public native static int j_http_start();
	public native static int j_http_stop();
}

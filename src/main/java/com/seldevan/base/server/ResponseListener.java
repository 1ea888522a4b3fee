/*
 * Callback interface that hands its caller a typed result together with an XltError.
 */
package com.seldevan.base.server;

public interface ResponseListener <T> {
	
	public void onResponse(T result, XltError error);
	
}

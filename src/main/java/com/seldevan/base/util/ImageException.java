/*
 * Unchecked wrapper that carries a failed image read or write as its cause.
 */
package com.seldevan.base.util;

/**
 * 图片读写失败
 */
public class ImageException extends RuntimeException {
	public ImageException(Exception cause) {
		super(cause);
	}
}

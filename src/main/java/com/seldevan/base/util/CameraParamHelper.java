/*
 * Stateless singleton that sets fixed camera parameters (JPEG quality 90, auto focus where
 * supported, rotation 90) and picks a picture size from a supported list.
 */
package com.seldevan.base.util;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机参数设置
 */
public class CameraParamHelper {
	private static final CameraParamHelper instance = new CameraParamHelper();

	public static CameraParamHelper getInstance() {
		return instance;
	}

	public void applyBaseSettings(Camera.Parameters p) {
		p.setJpegQuality(90);
	}

	public void applyFocusSettings(Camera.Parameters p) {
		List<String> modes = p.getSupportedFocusModes();
		if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
	}

	/**
	 * 宽不小于 minWidth 的尺寸中，长宽比（长边/短边）最接近 ratio 的最小一个；都不够宽时取最大的
	 */
	public Camera.Size findBestPictureSize(List<Camera.Size> sizes, int ratio, int minWidth) {
		// E.g. ratio 1 and minWidth 1000: 1600x1200 has diff 0.33 and 1200x1200 has diff 0, so
		// 1200x1200 wins. If every long side is under 1000, the largest area is returned; an empty
		// list gives null.
		Camera.Size best = null, largest = null;
		for (Camera.Size s : sizes) {
			if (largest == null || s.width * s.height > largest.width * largest.height) largest = s;
			if (Math.max(s.width, s.height) < minWidth) continue;
			if (best == null || diff(s, ratio) < diff(best, ratio)
					|| diff(s, ratio) == diff(best, ratio) && s.width * s.height < best.width * best.height) best = s;
		}
		return best != null ? best : largest;
	}

	private static float diff(Camera.Size s, int ratio) {
		return Math.abs((float) Math.max(s.width, s.height) / Math.min(s.width, s.height) - ratio);
	}

	public void applyFinalSettings(Camera.Parameters p) {
		p.setRotation(90);
	}
}

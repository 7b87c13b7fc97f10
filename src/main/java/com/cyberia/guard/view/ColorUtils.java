/*
 * Builds a filter that paints every pixel one fixed color but keeps its alpha.
 */
package com.cyberia.guard.view;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

/**
 * 改变图片颜色
 */
public class ColorUtils {

	/**
	 * @param color
	 * 例：color = 0xff0000;改变R,同样可以改变G，B
	 */
	public static ColorFilter getColorFilter(int color) {
		int r = (color & 0xff0000) / 0xffff;
		int g = (color & 0x00ff00) / 0xff;
		int b = color & 0xff;

		// Zero color terms make r, g, b constant offsets; 0xff0000 gives r = 255.
		float[] color_matrix = { 0, 0, 0, 0, r, 0, 0, 0, 0, g, 0, 0, 0, 0, b,
				0, 0, 0, 1, 0 };

		return new ColorMatrixColorFilter(color_matrix);
	}
}

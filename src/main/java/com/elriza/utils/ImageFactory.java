/*
 * compressAndGenImage encodes a bitmap as JPEG, lowers the quality until the result fits the size
 * limit or the quality reaches 10, then writes the bytes to outPath.
 */
package com.elriza.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageFactory {

	/**
	 * 质量压缩图片并保存到文件
	 * @param image 图片
	 * @param outPath 保存路径
	 * @param maxSize 文件最大大小(KB)
	 */
	public void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		// 大于最大大小时逐步降低质量
		while (os.toByteArray().length / 1024 > maxSize && quality > 10) {
			os.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, os);
		}
		// Creates the file at outPath, or overwrites it if it exists.
		FileOutputStream fos = new FileOutputStream(outPath);
		fos.write(os.toByteArray());
		fos.flush();
		fos.close();
	}
}

/*
 * Builds the byte sequences that a Bluetooth receipt printer expects as ESC/POS commands. Every
 * method is static and keeps no state, so callers choose commands, join the returned arrays in
 * order and send them. Most methods return fixed arrays. The barcode and QR methods put the
 * string's bytes after a header that carries length fields. The image paths load or generate a
 * Bitmap, then turn it into 24-dot-high stripes in which each pixel column gives 3 bytes and dark
 * pixels set bits.
 */
package com.torberel.scale.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torberel.scale.react.DaltaliaScaleNative;
import com.torberel.scale.utils.rn.ReactNativeUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

/**
 * 蓝牙打印指令集合
 */

public class BtPrintCmdUtil {
	public static final byte DLE = 0x10;
	public static final byte ESC = 0x1b;
	public static final byte FS = 0x1c;
	public static final byte GS = 0x1d;
	public static final byte CAN = 0x18;
	public static final byte CODE128 = 0x49;
	public final static byte HT = 0x9; // 横向跳格
	public final static byte LF = 0xa; // 打印并换行（水平定位）
	public final static byte CR = 0xd; // 归位键
	public final static byte FF = 0xc; // 走纸控制（打印并回到标准模式（在页模式下） ）
	public final static byte SP = 0x20; // 空格
	public final static byte EOT = 0x4; // 实时命令
	public final static byte ENQ = 0x5; // 恢复打印机

	/**
	 * 初始化打印机
	 */
	public static byte[] init_printer() {
		return new byte[] { ESC, 0x40 };
	}


	/**
	 * 字体加粗操作
	 */
	public static byte[] emphasized_on() {
		return new byte[] { 27, 69, 0x0F };
	}


	/**
	 * 取消字体加粗操作
	 */
	public static byte[] emphasized_off() {
		return new byte[] { 27, 69, 0 };
	}


	/**
	 * 字体左对齐
	 */
	public static byte[] justification_left() {
		return new byte[] { 27, 97, 0 };
	}


	/**
	 * 设置字体居中显示
	 */
	public static byte[] justification_center() {
		return new byte[] { 27, 97, 1 };
	}


	/**
	 * 设置字体居右显示
	 */
	public static byte[] justification_right() {
		return new byte[] { 27, 97, 2 };
	}


	/**
	 * 切纸发送
	 **/
	public static byte[] feedpapercut() {
		return new byte[] { 0x1D, 0x56, 65, 0 };
	}


	public static byte[] feedpapercut_partial() {
		return new byte[]{0x1d, 0x56, 0x42, 0x00};
	}


	/**
	 * 字符加倍
	 */
	public static byte[] double_height_on() {
		return new byte[] { 27, 33, 16 };
	}


	/**
	 * 取消字符加倍
	 */
	public static byte[] double_height_off() {
		return new byte[] { 27, 33, 0 };
	}

	/**
	 * 正常大小
	 */
	public static byte[] normal_height(){
		return new byte[]{ 0x1D, 0x21, 0x00};
	}

	/**
	 * 倍高倍宽
	 */
	public static byte[] double_height(){
		return new byte[]{0x1D, 0x21, 0x01};
	}

	/**
	 * 三倍大小（高宽）
	 */
	public static byte[] three_height(){
		return new byte[]{ 0x1D, 0x21, 0x02};
	}

	/**
	 * 设置行间距
	 *
	 * @param param 行间距
	 */
	public static byte[] set_line_spacing_on(int param) {
		// Only the low 8 bits of param are kept, so 300 is sent as 44.
		return new byte[] { ESC, 0x33, (byte) (param & 0xFF) };
	}


	/**
	 * 设置行间距为默认行间距
	 */
	public static byte[] set_line_spacing_off() {
		return new byte[] { 27, 50 };
	}

	/**
	 * 打开钱箱
	 */
	public static byte[] open_cashbox() {

		return new byte[] { 0x1B, 0x70, 0x00, 0x60, 0x60 };

	}
	/**
	 * 打印条形码
	 *
	 * @param str
	 */
	public static byte[] print_bar_code128(String str) {

		// getBytes uses the platform default charset, and those encoded bytes are copied after the
		// 6-byte header.
		byte[] data = str.getBytes();

		byte[] buf = new byte[data.length + 6];
		buf[0] = GS;
		buf[1] = 0x6B;
		buf[2] = CODE128;
		// The length counts the two '{' 'B' bytes as well as the data, so "1234" gives 6 and a
		// 10-byte array; lengths above 253 wrap in this single byte.
		buf[3] = (byte) ((data.length + 2) & 0xff);
		buf[4] = '{';
		buf[5] = 'B';
		for (int i = 0, j = 6; i < data.length; i++, j++) {
			buf[j] = data[i];
		}
		return buf;

	}


	/**
	 * 设置条形码高度
	 */
	public static byte[] print_bar_code128_hight(int n) {

		return new byte[] { GS, 0x68, (byte) (n & 0xff) };

	}

	/**
	 * 设置条形码宽度
	 */
	public static byte[] print_bar_code128_wight(int n) {

		return new byte[] { GS, 0x77, (byte) (n & 0xff) };

	}


	/**
	 * 打印条形码字符
	 *
	 * @param n
	 */
	public static byte[] print_bar_code128_sub_text(int n) {

		return new byte[] { GS, 0x48, (byte) (n & 0xff) };

	}

	/**
	 * 打印空白
	 */
	public static byte[] print_linefeed() {
		byte cmd_bytes[] = { LF };
		return cmd_bytes;
	}

	/**
	 * 打印并向前走纸n点行
	 *
	 * @param n
	 */
	public static byte[] print_and_feed_lines(byte n) {
		return new byte[] { ESC, 0x64, n };
	}

	/**
	 * 打印二维码
	 */
	public static byte[] print_qrCode(String str) {
		byte[] data = str.getBytes();
		byte[] buf = new byte[data.length + 7];
		buf[0] = ESC;
		buf[1] = 'Z';
		buf[2] = 0;
		buf[3] = 2;
		buf[4] = 0;
		// nL nH: 数据长度
		buf[5] = (byte) (data.length & 0xff);
		// The data length is sent low byte first, so 300 bytes gives nL 44 and nH 1.
		buf[6] = (byte) ((data.length >> 8) & 0xff);

		for (int i = 0, j = 7; i < data.length; i++, j++) {
			buf[j] = data[i];
		}

		return buf;

	}


	/**
	 * 打印二维码
	 */
	public static byte[] print_qrCode_image(String str) {
		// The generated 200x200 bitmap goes through the same raster conversion as downloaded
		// images.
		Bitmap bitmap = ScaleUtil.createQRImage(str,200,200);
		return getImagePrintByte(bitmap);
	}


	/**
	 * 打印图片
	 * @param path
	 */
	public static byte[] print_image(String path) {
		// Without storage permission this returns null before any download, so callers must handle
		// a null result.
		if (!ReactNativeUtil.checkPermission(DaltaliaScaleNative.mainContext, SdcardUtils.STORAGE_PERMISSION)){
			LogUtils.e("test", "还没有存储申请权限");
			return null;
		}
		SdcardUtils.init(DaltaliaScaleNative.mainContext);
		try {
			// execute() is synchronous and blocks until the response arrives, so on Android this
			// must run off the main thread.
			Response response = OkHttpUtils.get().url(path).build().execute();
			if (response!=null&&response.isSuccessful()){
				byte[] byteArray = response.body().bytes();
				if (byteArray.length>0){
					// The cache file is named after the last URL segment, and an existing
					// non-empty file is reused as it is, so two URLs ending in the same name share
					// one file.
					String[] split = path.split("/");
					String imgFile = split[split.length - 1];
					File file = new File(SdcardUtils.SOC_CACHE_DIR + "/" +imgFile);
					if (!file.exists() || file.length()==0){
						ScaleUtil.writeBytesToFile(file,byteArray);
					}
					return getImagePrintByte(BitmapFactory.decodeFile(file.getAbsolutePath()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// null is also returned for an unsuccessful response, an empty body or an IOException.
		return null;
	}

	/**
	 * 将图片数据转成打印的byte数组 ，使用esc/pos 打印机
	 * @param bitmap
	 */
	private static byte[] getImagePrintByte(Bitmap bitmap) {
		// Sized as 24-dot stripes of 3 bytes per column plus 6 command bytes each, plus 8 more
		// command bytes. A 200x200 image gives 5462.
		byte []mBuffer  = new byte[((bitmap.getHeight() + 23) / 24) * (bitmap.getWidth() * 3 + 6) + 8];
		int offset = 0;
		mBuffer [offset++] = 0x1B;
		mBuffer [offset++] = 0x33;
		mBuffer [offset++] = 0;
		mBuffer [offset++] = 0x1B;
		mBuffer [offset++] = 0x61;
		mBuffer[offset++] = 1;
		// Dividing by 24f rounds the stripe count up: a height of 200 gives 8.33, so k runs from 0
		// to 8; rows past the image are padded white by px2Byte.
		for (int k = 0; k < bitmap.getHeight() / 24f; k++) {
			mBuffer [offset++] = 0x1B;
			mBuffer [offset++] = 0x2A;
			mBuffer [offset++] = 33;// m
			// The width goes low byte first, so 200 is sent as 200, 0.
			mBuffer [offset++] = (byte) (bitmap.getWidth() % 256);
			mBuffer [offset++] = (byte) (bitmap.getWidth() / 256);
			for (int i = 0; i < bitmap.getWidth(); i++) {
				// Each column holds 3 bytes from top to bottom, each packing 8 rows with the top
				// row in the high bit; bits 1, 0, 1 build 1, 2 and then 5.
				for (int m = 0; m < 3; m++) {
					for (int n = 0; n < 8; n++) {
						byte b = px2Byte(i, k * 24 + m * 8 + n, bitmap);
						// 左移一位并放入当前像素位
						mBuffer [offset] += mBuffer [offset] + b;
					}
					offset++;
				}
			}
			mBuffer [offset++] = '\n';
		}
		mBuffer [offset++] = 0x1B;
		mBuffer [offset++] = 0x32;
		// offset ends at exactly the allocated size, 6 + 9 × 606 + 2 = 5462 for a 200x200 image.
		byte[] n = new byte[offset];
		System.arraycopy(mBuffer , 0, n, 0, offset);

		return n;
	}
	private static byte px2Byte(int x, int y, Bitmap bitmap) {
		byte b;
		if (x < bitmap.getWidth() && y < bitmap.getHeight()) {
			b = (byte) 0;
			int pixel = bitmap.getPixel(x, y);
			//这里得到的颜色值是ARGB格式的，A表示透明度
			int red = (pixel & 0xff0000) >> 16;
			int green = (pixel & 0x00ff00) >> 8;
			int blue = pixel & 0x0000ff;
			int gray = RGB2Gray(red, green, blue);
			// Only dark pixels set a bit; pure red (255, 0, 0) gives gray 76 and so prints.
			if (gray < 128) {
				b = 1;
			}
		} else {
			b = (byte) 0;
		}

		return b;
	}

	/**
	 * 加权法求灰度值
	 */
	private static int RGB2Gray(int red, int green, int blue) {
		// The weights add up to 1, so the result stays within 0 to 255.
		return (int) (red * 0.299 + green * 0.587 + blue * 0.114);
	}
}

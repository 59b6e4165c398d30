/*
 * Reads a bundled CSV asset on a new background thread and resolves a React Native promise with a
 * map holding codeId 1, a localized success message and the whole file as one string. One instance
 * is created when the class loads and is returned by getInstance.
 */
package com.torberel.scale.utils;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExcelUtil {
	private final static String TAG = "ExcelUtil";
	private static ExcelUtil instance = new ExcelUtil();

	public static ExcelUtil getInstance() {
		return instance;
	}

	public void readSCVToList(final Context context, final Promise promise) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = null;
				try {
					// The asset name is fixed, so a different data file means changing this
					// string.
					inputStream = context.getAssets().open("data_code_v2.1.csv");
					// available() only sets the starting capacity, because the copy loop grows the
					// buffer until read returns -1.
					ByteArrayOutputStream readeroutputStream = new ByteArrayOutputStream(inputStream.available());
					BufferedInputStream readerBufferedInputStream = new BufferedInputStream(inputStream);
					int len = 0;
					byte[] buf = new byte[512];
					while (-1 != (len = readerBufferedInputStream.read(buf, 0, buf.length))) {
						readeroutputStream.write(buf, 0, len);
					}

					WritableMap resultMap = Arguments.createMap();
					resultMap.putInt("codeId", 1);
					resultMap.putString("message", context.getString(R.string.get_success));
					// new String decodes with the platform default charset.
					resultMap.putString("data", new String(readeroutputStream.toByteArray()));
					promise.resolve(resultMap);
					readeroutputStream.close();
					readerBufferedInputStream.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// This close runs on every path, including failures that skip the wrapper
					// closes above.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		}).start();

	}


}

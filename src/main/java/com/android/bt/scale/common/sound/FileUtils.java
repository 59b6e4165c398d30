/*
 * Opens a named file from the application's assets as an AssetFileDescriptor, using the
 * application-wide context so callers need no Context of their own.
 */
package com.android.bt.scale.common.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.android.bt.scale.application.ScaleApplication;

import java.io.IOException;

public class FileUtils {

    public static AssetFileDescriptor getAssetFileDescription(String fileName) throws IOException {
        Context context = ScaleApplication.getInstance().getApplicationContext();
        return context.getAssets().openFd(fileName);

    }

}

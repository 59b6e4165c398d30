// Stand-in for okhttputils' com.zhy.http.okhttp.callback.FileCallBack (not served by any registry
// here): saves the answer to a file, reporting progress.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Writes the body to destFileDir/destFileName (making the folder) and answers that file. */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        final long total = body.contentLength();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // An unknown length (total -1) or zero gives progress 0 here, unlike okhttputils,
                // which reports done / total whatever total is.
                final float progress = total > 0 ? done * 1.0f / total : 0f;
                mainHandler.post(() -> inProgress(progress, total, id));
            }
        }
        return file;
    }
}

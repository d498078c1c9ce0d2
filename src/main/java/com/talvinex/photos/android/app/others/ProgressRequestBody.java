/*
 * A request body that streams a file in 2048-byte chunks and reports progress to an
 * UploadCallbacks listener. Each callback is posted to the main thread: a percentage after every
 * chunk, onError before an IOException is rethrown, and onFinish after the last chunk.
 */
package com.talvinex.photos.android.app.others;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Sends a file as an image part ("PNG" or "JPEG") in chunks and reports the share sent, on the
 * main thread, to the upload screen.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int CHUNK_SIZE = 2048;

    private final File mFile;
    private final String mContentType;
    private final UploadCallbacks mListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(File file, String contentType, UploadCallbacks listener) {
        mFile = file;
        mContentType = contentType;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        // "PNG" becomes "image/png". Locale.US keeps the lower-casing independent of the device
        // language.
        return MediaType.parse("image/" + mContentType.toLowerCase(Locale.US));
    }

    @Override
    public long contentLength() {
        // Must equal the number of bytes writeTo sends, so the file should not change while the
        // upload runs.
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[CHUNK_SIZE];
        long uploaded = 0;
        try (FileInputStream in = new FileInputStream(mFile)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                // For a 5000-byte file the first chunk gives 100 * 2048 / 5000 = 40. Math.max(1,
                // …) avoids dividing by zero for an empty file. The value is computed in long
                // before the cast.
                int percentage = (int) (100 * uploaded / Math.max(1, fileLength));
                // Each chunk posts its own value, so the main thread may receive many updates in a
                // row.
                handler.post(() -> mListener.onProgressUpdate(percentage));
            }
        } catch (IOException e) {
            // The error is reported and the exception rethrown, so OkHttp still fails the call.
            handler.post(mListener::onError);
            throw e;
        }
        // Reached only after every byte went to the sink, not when the server answers.
        handler.post(mListener::onFinish);
    }
}

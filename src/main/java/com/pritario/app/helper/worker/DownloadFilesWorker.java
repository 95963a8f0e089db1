/*
 * Downloads one file from the URL in the work input into the external cache directory, then hands
 * that copy to ImageStorage to be saved. It finishes the work with the saved location or with a
 * failure. startWork builds a future through CallbackToFutureAdapter, and the copy and save run on
 * the worker's single-thread executor. Each result is posted back to the main looper before the
 * completer is set. On API 29 and later the save uses saveToSDCardV10 and yields a Uri, except for
 * the "audio_sent" source, which, like older releases, uses saveToSDCardV9 and yields a File.
 */
package com.pritario.app.helper.worker;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.os.HandlerCompat;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.pritario.app.helper.ImageStorage;
import com.pritario.app.jsonParsing.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadFilesWorker extends ListenableWorker {

    /**
     * Kept so startWork can build an ImageStorage from it.
     */
    private Context mContext;
    /**
     * Async handler on the main looper; every completer.set call in startWork is posted through
     * it.
     */
    private Handler mainHandler;
    /**
     * One single-thread executor per worker instance, so the copy runs off the caller's thread. It
     * is shut down once the copy task has been submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final String TAG = DownloadFilesWorker.class.getSimpleName();


    /**
     * The handler is created here so it exists before startWork submits any work.
     */
    public DownloadFilesWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
        mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    }


    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {

        final ImageStorage imageStorage = new ImageStorage(mContext);
        // One-element array so the anonymous Runnable can flip the flag, since a captured local
        // must be effectively final.
        final boolean[] isFileDownloaded = {false};
        // "url" is the download source; "from" picks the save branch and is passed on to
        // ImageStorage.
        final String fileUrl = getInputData().getString("url");
        // The name is computed once from the URL and used both for the cached file and for the
        // saved copy.
        final String fileName = imageStorage.getFileName(fileUrl);
        final String from = getInputData().getString("from");

        // The lambda submits the task and returns at once; the future stays pending until a posted
        // Runnable sets it.
        return CallbackToFutureAdapter.getFuture(completer -> {

            executor.execute(new Runnable() {
                @Override
                public void run() {

                    // FileOutputStream truncates an existing file of the same name, so a repeat
                    // download overwrites the cached copy.
                    File file = new File(imageStorage.getExtCacheDir(), fileName);


                    try {
                        // Streams are closed whether the copy finishes or throws.
                        try (BufferedInputStream in = new BufferedInputStream(new URL(fileUrl).openStream());
                             FileOutputStream fout = new FileOutputStream(file)) {

                            final byte[] buffer = new byte[1024];
                            int read = 0;

                            // Only the bytes actually read are written, so a 2500-byte body is
                            // copied as 1024, 1024 and 452 bytes.
                            while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                                fout.write(buffer, 0, read);
                            }
                        }

                        // An empty or missing file after the copy produces a failure result.
                        if(file.exists() && file.length() > 0) {
                            // Example: on API 29 any from value other than "audio_sent" takes the
                            // V10 branch, while "audio_sent", or any value on API 28, takes the V9
                            // branch.
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && !from.equals("audio_sent")) {
                                // The MIME type is taken from the cached file's path, and "audio"
                                // is passed in both branches.
                                final Uri savedUri = imageStorage.saveToSDCardV10(file, from, fileName, "audio", imageStorage.getMimeType(file.getAbsolutePath()));
                                // A null Uri from the save produces a failure result below.
                                if (savedUri != null) {
                                    Log.d(TAG, "Download Completed: " + savedUri);
                                    isFileDownloaded[0] = true;
                                    // The result is set from the main looper. isFileDownloaded
                                    // marks that a success result was posted.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The output holds the Uri text under
                                            // Constants.TAG_DATA.
                                            completer.set(Result.success(createOutputData("" + savedUri)));
                                        }
                                    });
                                }
                            } else {
                                final File savedFile = imageStorage.saveToSDCardV9(file, from, fileName, "audio");

                                // Same rule as above: a null or missing saved file produces a
                                // failure result.
                                if (savedFile != null && savedFile.exists()) {

                                    isFileDownloaded[0] = true;
                                    Log.d(TAG, "Download Completed: " + savedFile.getAbsolutePath());

                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Here the output holds the saved file's absolute path
                                            // instead of a Uri.
                                            completer.set(Result.success(createOutputData("" + savedFile.getAbsolutePath())));
                                        }
                                    });

                                }
                            }
                        }
                        // The flag is still unset when the cached file is empty or missing, the
                        // Uri is null, or the saved file is null or absent.
                        if (!isFileDownloaded[0]) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    completer.set(Result.failure(Data.EMPTY));
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Log.e needs a non-null message, so the message is passed as a string.
                        Log.e("Error Message", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                        // Network, stream and save errors all end here as a failure with empty
                        // output.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                completer.set(Result.failure(Data.EMPTY));
                            }
                        });
                    }
                }
            });
            // shutdown lets the already-queued task finish and then lets the thread end, while no
            // further tasks are accepted.
            executor.shutdown();
            return completer;
        });
    }

    /**
     * Wraps one path string under Constants.TAG_DATA; the success branches store either a Uri
     * string or an absolute file path in it.
     */
    private Data createOutputData(String downloadPath) {
        Data.Builder builder = new Data.Builder();
        builder.putString(Constants.TAG_DATA, downloadPath);
        return builder.build();
    }
}

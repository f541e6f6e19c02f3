package com.brimeria.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.brimeria.model.AlbumMusicModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a track's full file (main_file) into the downloads folder under the name
 * "singer _ title.mp3", which PlaybackManager looks up before streaming, and then saves the
 * track's row so it is listed under my downloads. Progress goes to the listener in percent.
 * onDownloaded runs once the file and row are saved, onFailed when the download fails.
 */
public class DownloadHelperAsync extends AsyncTask<Void, Float, Boolean> {

    private AlbumMusicModel model;
    private Runnable onDownloaded;
    private Runnable onFailed;
    private ProgressListener progressListener;

    public interface ProgressListener {
        void onProgress(float progress);
    }

    public DownloadHelperAsync(AlbumMusicModel model, Context context, Runnable onDownloaded, Runnable onFailed) {
        this.model = model;
        this.onDownloaded = onDownloaded;
        this.onFailed = onFailed;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    private static File getDownloadFolder() {
        return new File(Environment.getExternalStorageDirectory().toString() + "/.mifa/");
    }

    /**
     * Names of the files in the downloads folder; empty when the folder does not exist yet.
     */
    public static List<String> getFilePaths(Context context) {
        List<String> names = new ArrayList<>();
        File[] files = getDownloadFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
        }
        return names;
    }

    public static List<String> getFilePaths(Context activity, Context context) {
        return getFilePaths(context);
    }

    public static File getLocalFile(AlbumMusicModel model) {
        return new File(getDownloadFolder(), model.getSingerTitle() + " _ " + model.getTitle() + ".mp3");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File file = getLocalFile(model);
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(model.getMain_file()).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return false;
                long total = connection.getContentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                int read;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0)
                            publishProgress(done * 100f / total);
                    }
                }
            } finally {
                connection.disconnect();
            }
            model.save();
            return true;
        } catch (IOException e) {
            Log.e("DownloadHelperAsync", "" + e.getMessage());
            // A partial file would pass for a downloaded track.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        if (progressListener != null)
            progressListener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        Runnable callback = downloaded ? onDownloaded : onFailed;
        if (callback != null)
            callback.run();
    }
}

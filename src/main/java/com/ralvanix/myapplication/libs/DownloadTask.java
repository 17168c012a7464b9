/*
 * Downloads one file in the background and offers it for install. onPreExecute shows the progress
 * dialog of the WelcomeActivity passed in. doInBackground streams urls[0] into app.apk in the
 * app's external downloads folder and publishes percentages, which onProgressUpdate puts into the
 * dialog. onPostExecute dismisses the dialog and, when a file came back, opens it as a package
 * archive. The Context must be a WelcomeActivity, because three callbacks cast it to reach
 * progressDialog.
 */
package com.ralvanix.myapplication.libs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.ralvanix.myapplication.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

/**
 * Downloads the new app version into the app's download folder while WelcomeActivity's progress
 * dialog shows, then hands the file to the package installer.
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {

    private Context mContext;

    public DownloadTask(Context c) {
        this.mContext = c;
    }

    @Override
    protected void onPreExecute() {
        ((WelcomeActivity) mContext).progressDialog.show();
    }

    @Override
    protected File doInBackground(String... urls) {
        // A repeated download writes over the earlier app.apk, since FileOutputStream truncates
        // the existing file.
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        try {
            // The address first goes through GetHttpData.toServer, so a set "server" property
            // redirects this download as well.
            URLConnection conn = new URL(GetHttpData.toServer(urls[0])).openConnection();
            // getContentLength gives -1 when the length is unknown; then no progress is published
            // and the dialog is never switched out of its indeterminate state.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    break;
                }
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // For example, total 2,000,000 and done 500,000 give 50,000,000 / 2,000,000 =
                    // 25 percent.
                    publishProgress(done * 100 / total);
                }
            }
            out.close();
            in.close();
            // A cancelled run returns null instead of the partly written file.
            return isCancelled() ? null : file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        ((WelcomeActivity) mContext).progressDialog.setIndeterminate(false);
        ((WelcomeActivity) mContext).progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(File file) {
        ((WelcomeActivity) mContext).progressDialog.dismiss();
        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".fileprovider" and must match the
            // FileProvider declared for the app, or getUriForFile throws.
            intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        }
    }
}

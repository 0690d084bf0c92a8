/*
 * Downloads a file from a URL, saves it in the app's external files directory, and opens it with a
 * viewer or offers it for sharing. runInBackground passes the string arguments to downloadFile.
 * downloadFile names the file, fetches the bytes, writes them when storage is writable, picks a
 * MIME type from the extension, and starts a view intent or a send chooser. It returns true on any
 * exception, and onTaskComplete then shows the connection error dialog.
 */
package com.braletec.sig.android.activity.task;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.fingerprint.R;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.JSONClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * Task that downloads a file and hands it to a viewer or share target.
 */
public class DownloadFileTask extends PleaseWaitTask {

    @Override
    protected final Object runInBackground(Object... args) {
        // The varargs array must be a String[] at run time or the cast throws; its first element
        // is the URL.
        return downloadFile((String[]) args);
    }

    @Override
    protected final void onTaskComplete(Object result) {
        Boolean error = (Boolean) result;
        if (error) {
            UiHelper.showErrorDialog(activity, R.string.error_unable_to_connect);
        }
    }

    /**
     * Downloads the file at the given URL into the app's external files directory, then opens it
     * with a matching viewer or offers it through Intent.ACTION_SEND.
     *
     * @return true if an error occurred
     */
    private Boolean downloadFile(String... args) {
        Boolean error = false;
        String urlstring = args[0];
        try {
            URL urlobj = new URL(urlstring);
            Uri uri = Uri.parse(urlstring);
            // The name comes from the fileName query parameter, else from the last path segment of
            // a URL ending in .pdf, else from the atid parameter, else a fixed default. For
            // example, a path /docs/statement.pdf with no query gives statement.pdf.
            String fileName = uri.getQueryParameter("fileName");
            if (fileName == null && urlstring.toLowerCase().endsWith(".pdf")) {
                String file = urlobj.getFile();
                fileName = file.substring(file.lastIndexOf("/") + 1, file.length());
            }
            if (fileName == null) fileName = uri.getQueryParameter("atid");
            if (fileName == null) fileName = "smc_file_attachment";

            HttpResponse resp = JSONClient.requestResponse((ApplicationInfo) ChaseApplication.getInstance(), urlstring, (HashMap) null);
            // A response without bytes is raised as an exception, so the catch below reports a
            // failure.
            if (resp.bytes == null) throw new ChaseException(new Exception(), "Failed to retrieve file: " + fileName);
            InputStream input = new ByteArrayInputStream(resp.bytes);

            String state = Environment.getExternalStorageState();
            boolean extStorageAvailable = false, extStorageWritable = false;

            // Only a read-write mount counts as writable; a read-only mount is available but not
            // writable, so nothing is saved in that case.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                extStorageAvailable = extStorageWritable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                extStorageAvailable = true;
            }

            if (fileName == null) fileName = "document.pdf";
            File baseDir = activity.getExternalFilesDir(null);
            File file = new File(baseDir, fileName);
            // Canonical paths resolve ".." segments and links, so a name such as "../x" that would
            // land outside the base directory ends the download with an error before anything is
            // written.
            if (!isInsideDirectory(baseDir, file)) {
                throw new ChaseException(new Exception(), "Invalid file name: " + fileName);
            }
            if (extStorageAvailable && extStorageWritable) {
                FileOutputStream output = new FileOutputStream(file);
                try {
                    // Copies in 5 KB chunks; the finally block closes the output even if a write
                    // fails.
                    byte[] buffer = new byte[5 * 1024];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                } finally {
                    output.close();
                }
                input.close();
            }


            String fileExtension = null;
            String mimetype = null;

            // The extension is the text after the last dot, lower-cased; a name with no dot, or
            // only a leading dot, gets none. For example, "Statement.PDF" gives "pdf".
            int dotIndex = (fileName != null) ? fileName.lastIndexOf('.') : 0;
            if (dotIndex > 0) {
                fileExtension = fileName.substring(dotIndex + 1);
                if (fileExtension != null) fileExtension = fileExtension.toLowerCase();
            }

            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The platform MIME table is tried first; "pdf" still maps to application/pdf when the
            // table lacks it, and any other unknown extension leaves the type null.
            if (fileExtension != null && mimeTypeMap.hasExtension(fileExtension)) {
                mimetype = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
            } else if ("pdf".equals(fileExtension)) {
                mimetype = "application/pdf";
            }

            boolean canhandle = mimetype != null;
            Intent shareIntent = new Intent(Intent.ACTION_VIEW);

            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (canhandle) {
                shareIntent.setDataAndType(Uri.fromFile(file), mimetype);
                // A viewer is started only when some activity resolves the view intent; otherwise
                // canhandle becomes false and the send path is tried.
                if (activity.getPackageManager().queryIntentActivities(shareIntent, 0).size() > 0) {
                    activity.startActivity(shareIntent);
                    canhandle = true;
                } else
                    canhandle = false;
            }
            if (canhandle == false) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                if (activity.getPackageManager().queryIntentActivities(shareIntent, 0).size() > 0) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.setType(mimetype == null ? "*/*" : mimetype);
                    activity.startActivity(Intent.createChooser(shareIntent, "Send to"));
                }
            }


        } catch (Exception e) {
            error = true;
        }
        return error;
    }

    /**
     * The base path gets a trailing separator before the prefix test, so a sibling directory such
     * as files2 is not taken as inside files; a null base falls back to the current directory.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws java.io.IOException {
        File base = (baseDir != null ? baseDir : new File("")).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

}

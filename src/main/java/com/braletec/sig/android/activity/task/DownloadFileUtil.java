/*
 * Fetches a URL through JSONClient with the caller's headers and saves the response body under the
 * app's files directory, returning true on success. The steps run in order: the request, a skip
 * check against FileReferenceMap, deriving a file name from the URL path, and then a buffered copy
 * from the in-memory body to disk. Every failure is reported as false rather than thrown.
 */
package com.braletec.sig.android.activity.task;


import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.FileReferenceMap;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.JSONClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class DownloadFileUtil {

    private static final int bufferSize = 5 * 1024;

    /**
     * localFileName may be null, in which case the last segment of the URL path is used; targetLoc
     * is a subdirectory under getFilesDir().
     */
    public static boolean downloadFile(String fileUrl, HashMap<String, String> headers, String localFileName, String targetLoc, FileReferenceMap fileReferenceMap) {

        ChaseApplication application = ChaseApplication.getInstance();

        HttpResponse response;

        try {
            response = JSONClient.getResponse(application, fileUrl, headers);
        } catch (ChaseException e) {
            return false;
        }

        // A URL already held in the map counts as success and nothing is written, even though the
        // request above has already been made.
        if (fileReferenceMap != null && fileReferenceMap.contains(fileUrl)) {
            return true;
        }

        URL url;
        String fileStr;
        try {
            url = new URL(fileUrl);
            fileStr = url.getFile();

        } catch (MalformedURLException ex) {
            Object[] objects = {ex.getMessage(), fileUrl};

            return false;
        }

        if (localFileName == null) {
            if (fileStr == null) {
                Object[] objects = {fileUrl};

                return false;
            }

            // For a path "/img/logo.png", lastIndexOf gives 4 and the name becomes "logo.png"; a
            // path with no slash gives -1, so the whole string is kept.
            int index = fileStr.lastIndexOf("/");
            localFileName = fileStr.substring(index + 1, fileStr.length());

        }

        if (response.body != null) {
            InputStream inStream = new ByteArrayInputStream(response.body);

            // trying to write file data
            File file = new File(application.getFilesDir() + "/" + targetLoc, localFileName);
            // Creates targetLoc and any missing parent directories so that the FileOutputStream
            // can open the file.
            file.getParentFile().mkdirs();
            {


                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(file);
                    int bytesRead = 0;
                    byte[] buffer = new byte[bufferSize];

                    // Copies in 5 KB chunks; read returns -1 once the in-memory body is used up.
                    while ((bytesRead = inStream.read(buffer)) != -1) {
                        fout.write(buffer, 0, bytesRead);
                    }
                    fout.flush();
                    fout.close();
                    inStream.close();
                } catch (Exception e) {
                    if (fout != null) {
                        try {
                            fout.close();
                        } catch (Exception ignored) {
                        }
                    }
                    return false;
                }

            }
            Object[] objects = {file.getAbsolutePath(), file.getName()};
            return true;
        } else {
            return false;
        }
    }

}

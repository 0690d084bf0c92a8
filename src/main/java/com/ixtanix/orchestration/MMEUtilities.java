/*
 * Static file and permission helpers for the SDK: a SHA-256 hex digest of a file, reading a whole
 * file into memory, a READ_PHONE_STATE check against the application held by MMEManager, and
 * copying an asset into the app's files directory. Failures are handled in different ways.
 * computeSha256 and copyAssetToFile report failure through their return value. readFileBytes
 * rethrows checked exceptions undeclared through sneakyThrow.
 */
package com.ixtanix.orchestration;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.braletec.sig.android.ChaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MMEUtilities {

    public MMEUtilities() {
    }

    /**
     * Returns 64 lowercase hex characters, two per digest byte, or null when the file cannot be
     * opened or read, or fails to close. Formatting a byte with %02x treats it as unsigned, so the
     * byte -1 becomes "ff" and 10 becomes "0a".
     */
    public static String computeSha256(String filePath) {

        String checksum = null;

        FileInputStream fis = null;

        try {

            fis = new FileInputStream((new File(filePath))
                    .getAbsolutePath());

            byte byteArray[] = new byte[1024];

            int bytesCount = 0;

            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            // The loop ends through the check at the top. A read of -1 skips the update through
            // continue, and the next pass breaks. A read of 0 also skips the update and reads
            // again.
            do {

                if (bytesCount == -1) {

                    break;

                }

                bytesCount = fis.read(byteArray);

                if (bytesCount <= 0) {

                    continue;

                }

                digest.update(byteArray, 0, bytesCount);

            } while (true);

            byte[] byteData = digest.digest();

            StringBuffer stringBuffer = new StringBuffer();

            int byteDataLength = byteData.length;

            for (int i = 0; i < byteDataLength; i++) {
                stringBuffer.append(String.format("%02x", byteData[i]));

            }

            checksum = stringBuffer.toString();

        } catch (Exception e) {

            checksum = null;

        } finally {

            if (fis != null) {

                try {

                    fis.close();

                } catch (Exception ex2) {

                    // A failing close throws away even a finished checksum.
                    checksum = null;

                }

            }

        }

        return checksum;

    }

    /**
     * The existence, directory and readability checks each get their own message. These exceptions
     * and any others leave unwrapped through sneakyThrow. The whole file is held in memory.
     */
    public static byte[] readFileBytes(File file) {

        FileInputStream inputStream = null;

        try {

            if (!file.exists()) {

                throw new FileNotFoundException("File '" + file
                        + "' does not exist");

            }

            if (file.isDirectory()) {

                throw new IOException("File '" + file
                        + "' exists but is a directory");

            }

            if (!file.canRead()) {

                throw new IOException("File '" + file
                        + "' cannot be read");

            }

            inputStream = new FileInputStream(file);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            copyStream(inputStream,
                    outputStream);

            return outputStream.toByteArray();

        } catch (Throwable throwable) {

            throw sneakyThrow(throwable);

        } finally {

            if (inputStream != null) {

                try {

                    inputStream.close();

                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns the number of bytes copied, adding each read's count after its write; readFileBytes
     * does not use the count.
     */
    private static long copyStream(FileInputStream input,
                                   final ByteArrayOutputStream output) {

        try {

            byte[] buffer = new byte[4096];

            long count = 0L;

            int n = 0;

            for (; -1 != (n = input.read(buffer)); count += n) {

                output.write(buffer, 0, n);
            }
            return count;

        } catch (Throwable throwable) {

            throw sneakyThrow(throwable);

        }

    }

    /**
     * False while MMEManager has no application, which makes initializeSdk use the
     * "READ_PHONE_STATE_DISABLED" markers.
     */
    public static boolean hasPhoneStatePermission() {
        return MMEManager.getApplication() != null && PackageManager.PERMISSION_GRANTED == MMEManager.getApplication().getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", MMEManager.getApplication().getPackageName());
    }

    /**
     * Returns the target path, the files directory followed by "/" and the asset name, or "" when
     * the asset cannot be opened. Failures while writing are swallowed inside writeStreamToFile,
     * which still returns the path.
     */
    public static String copyAssetToFile(String assetName, ChaseApplication application) throws Exception {

        String outputFile = "";

        if (application == null) {

            throw new Exception("MISSING_PARAMETER : APP");
        }

        AssetManager assetManager = application.getApplicationContext()
                .getAssets();

        String appFilePath = application.getApplicationContext()
                .getFilesDir().toString();

        InputStream is = null;

        try {

            is = assetManager.open(assetName);

            outputFile = writeStreamToFile(is, appFilePath + "/"
                    + assetName);

        } catch (Exception ignored) {
        }

        return outputFile;

    }

    private static String writeStreamToFile(InputStream stream,
                                            String fileName) {

        try {

            File pathAsFile = new File(fileName);

            // An existing file is replaced by a new empty one before writing.
            if (pathAsFile.exists()) {

                pathAsFile.delete();

                pathAsFile.createNewFile();

            }

            File file = pathAsFile;

            final boolean append = false;

            try {

                // After the recreate above, an existing path stays existing, so the
                // parent-directory branch runs only for a new path.
                if (file.exists()) {

                    // exists but is a directory - not good
                    if (file.isDirectory()) {
                        throw new IOException("File '" + file
                                + "' exists but is a directory");
                    }
                    // exists but cannot write to it - not good
                    if (file.canWrite() == false) {
                        throw new IOException("File '" + file
                                + "' cannot be written to");
                    }

                } else {

                    final File parent = file.getParentFile();

                    if (parent != null) {
                        // mkdirs returns false when the directory already exists, so the
                        // isDirectory check keeps that case from failing.
                        if (parent.mkdirs() == false && parent.isDirectory() == false) {
                            throw new IOException("Directory '" + parent
                                    + "' could not be created");
                        }
                    }
                }

                FileOutputStream output = new FileOutputStream(file, append);

                try {

                    copyToFile(stream, output, new byte[4096]);

                    // Closed again in finally; closing a FileOutputStream a second time has no
                    // effect.
                    output.close();

                } finally {

                    try {

                        output.close();

                    } catch (Exception ignored) {
                    }
                }

            } finally {

                // The input stream is closed here in every case, so the caller does not close it.
                if (stream != null) {

                    try {

                        stream.close();

                    } catch (Exception ignored) {
                    }
                }
            }

        } catch (Exception ignored) {
        }

        // The path is returned whether or not the copy succeeded.
        return fileName;
    }

    /**
     * Copies until read returns -1 and returns the byte count, which writeStreamToFile ignores.
     */
    private static long copyToFile(InputStream input, FileOutputStream output, byte[] buffer) throws IOException {

        long count = 0L;

        int n;

        while (-1 != (n = input.read(buffer))) {

            output.write(buffer, 0, n);

            count += n;
        }

        return count;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

/*
 * Decides whether the device looks rooted by probing directories for executable files with four
 * fixed names. isRooted builds the directory list from the PATH environment variable plus one
 * extra relative entry, and hasSuBinary walks that list and stops at the first hit.
 */
package com.ixtanix.services.root;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * helper class to check root by looking for known file locations
 */
class RootDetector {

    protected static boolean isRooted() {
        List<String> pathList = Arrays.asList(System.getenv("PATH").split(":"));
        ArrayList<String> pathOfBinaries = new ArrayList<>();
        pathOfBinaries.addAll(pathList);
        pathOfBinaries.add("data/local");
        // Reversing puts the appended entry first and the PATH entries last-to-first; for PATH
        // "/sbin:/system/bin" the search order is data/local, /system/bin, /sbin.
        Collections.reverse(pathOfBinaries);
        return hasSuBinary(pathOfBinaries);
    }

    private static boolean hasSuBinary(ArrayList<String> paths) {
        for (int i = 0; i < paths.size(); i++) {
            String p = paths.get(i);
            File f = new File(p + "/su");
            // A file counts only when it both exists and is executable by this process.
            if (f.exists() && f.canExecute()) {
                return true;
            }
            f = new File(p + "/daemonsu");
            if (f.exists() && f.canExecute()) {
                return true;
            }
            f = new File(p + "/supolicy");
            if (f.exists() && f.canExecute()) {
                return true;
            }
            f = new File(p + "/amphoras");
            if (f.exists() && f.canExecute()) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for SecurityFacade of the ixtanix device-risk SDK (com.ixtanix.services), whose source
// is not in the tree and which no package registry serves; written from its caller MMEManager.
// Root log: the SDK's own RootLogProvider. Malware scan: the original scans against the vendor's
// signature set, which this stand-in does not have, so it gives no verdict (SCAN_UNAVAILABLE),
// which ChaseApplication scores as "other". Perm id: a random id kept in a file of the app.
package com.ixtanix.services.accelerometer;

import android.app.Application;

import com.ixtanix.services.permid.ApplicationHolder;
import com.ixtanix.services.malware.MalwareLog;
import com.ixtanix.services.root.RootLog;
import com.ixtanix.services.root.RootLogProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class SecurityFacade {
    private static SecurityFacade instance;

    public static SecurityFacade getInstance() {
        if (instance == null) {
            instance = new SecurityFacade();
        }
        return instance;
    }

    public static RootLog getRootLog(final Application application) throws Exception {
        return RootLogProvider.getRootLog(application);
    }

    public static MalwareLog runMalwareScan(final Application application) {
        return new MalwareLog("NO_SIGNATURES", "SCAN_UNAVAILABLE", new ArrayList<String>());
    }

    /** The device's permanent id, made once and kept in the app's files; null if unreadable. */
    public final String getPermId() {
        final File file = new File(ApplicationHolder.getInstance().application.getFilesDir(), "a_permid");
        try {
            if (!file.isFile()) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                }
            }
            final byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream in = new FileInputStream(file)) {
                int n = 0, r;
                while (n < bytes.length && (r = in.read(bytes, n, bytes.length - n)) > 0) {
                    n += r;
                }
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}

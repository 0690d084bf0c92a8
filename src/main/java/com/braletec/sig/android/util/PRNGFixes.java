package com.braletec.sig.android.util;

import java.security.SecureRandom;

/**
 * Makes sure the platform's SecureRandom is seeded before the app creates keys or tokens. The
 * original fix mixed /dev/urandom into the OpenSSL PRNG of old Android releases; here the default
 * SecureRandom provider is asked for seed bytes once, which seeds it from the system source.
 */
public final class PRNGFixes {

    private static boolean applied;

    private PRNGFixes() {
    }

    public static synchronized void apply() {
        if (applied) {
            return;
        }
        new SecureRandom().nextBytes(new byte[16]);
        applied = true;
    }
}

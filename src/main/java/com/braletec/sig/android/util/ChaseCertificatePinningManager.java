/*
 * Builds a single CertificatePinningManager lazily from a table of pinned hash strings keyed by
 * issuer distinguished name. The table is assembled in a nested holder class whose static
 * initializer runs on the first call to getCertificatePinningManager. setPinOverrides therefore
 * affects the result only if it is called before that first call; later calls change the field but
 * not the manager already built.
 */
package com.braletec.sig.android.util;

import java.util.HashMap;

public class ChaseCertificatePinningManager {

    private static class CertificatePinningManagerLoader {
        private final static CertificatePinningManager manager;

        static {
        	// Pinned hashes keyed by issuer distinguished name
        	HashMap<String,String[]> chain = new HashMap<String,String[]>();

            // Each key is a full comma-separated issuer name, and each value is an array of hex
            // strings, here one per issuer.
            chain.put("C=US,O=VeriSign, Inc.,OU=VeriSign Trust Network,OU=Terms of use at https://www.verisign.com/rpa (c)10," +
            		"CN=VeriSign Class 3 International Server CA - G3",
            		new String[]{"c78f60ace58c7171c60303264bef3a9a21adcffbc085eb51d27536e3b407b79d"});
            chain.put("C=US,O=VeriSign, Inc.,OU=VeriSign Trust Network,OU=Terms of use at https://www.verisign.com/rpa (c)06," +
            		"CN=VeriSign Class 3 Extended Validation SSL SGC CA",
            		new String[]{"4df5249d1a06f043c517f21f7a37d8f675b608f8aff6fe69dffd563367b4bab8"});
            chain.put("C=US,O=Symantec Corporation,OU=Symantec Trust Network,CN=Symantec Class 3 EV SSL SGC CA - G2",
                    new String[]{"46988aeeb05fa7f80cf779290627b695acd47fc51eb0d71327e68be96f90d3a3"});
            chain.put("C=US,O=VeriSign, Inc.,OU=VeriSign Trust Network,OU=(c) 2006 VeriSign, Inc. - For authorized use only," +
            		"CN=VeriSign Class 3 Public Primary Certification Authority - G5",
            		new String[]{"25b41b506e4930952823a6eb9f1d31def645ea38a5c6c6a96d71957e384df058"});
            chain.put("C=US,O=Symantec Corporation,OU=Symantec Trust Network,CN=Symantec Class 3 Secure Server CA - G4",
                    new String[]{"f67d22cd39d2445f96e16e094eae756af49791685007c76e4b66f154b7f35ec6"});
            chain.put("C=US,O=Symantec Corporation,OU=Symantec Trust Network,CN=Symantec Class 3 EV SSL CA - G3",
                    new String[]{"80cc563ab5f83cc41eb0af6a14d6d80718c17e352f9649ffbcdd67f8bf651391"});
            
            // Overrides are merged after the defaults, so an override with the same issuer name
            // replaces that issuer's hashes and a new name adds an issuer. With no overrides set,
            // only the six defaults are used.
            if (pinOverrides != null) {
            	chain.putAll(pinOverrides);
            }

            chain.keySet();
            manager = new CertificatePinningManager(chain);
        }
    }

    /**
     * Raw map read by the holder's static initializer; it is expected to hold String keys and
     * String[] values, because putAll copies them unchecked into the typed table.
     */
    private static HashMap pinOverrides;
    
    
    public static void setPinOverrides(HashMap overrides) {
    	pinOverrides = overrides;
    }
    
    public static CertificatePinningManager getCertificatePinningManager() {
        return CertificatePinningManagerLoader.manager;
    }

}

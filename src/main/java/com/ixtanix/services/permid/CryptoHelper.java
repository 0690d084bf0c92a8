/*
 * Turns string inputs into byte arrays and hands them to PNDK native routines, returning raw bytes
 * or a UTF-8 decoded string. Two of the three methods replace a null message with a fixed default.
 * They also remove colons from the key, so "aa:bb" and "aabb" give the same key bytes.
 */
package com.ixtanix.services.permid;

public class CryptoHelper {
    private static CryptoHelper instance = null;

    public static CryptoHelper getInstance(){
        if(instance == null)
            instance = new CryptoHelper();
        return instance;
    }

    /**
     * Returns null only if UTF-8 encoding is unsupported; a null key reaches aa1 as a null array.
     */
    public static byte[] encryptBytes(String msg,String key){
        byte[] bMsg = null;
        byte [] bKey = null;
        byte[] ret = null;
        msg = (msg == null) ? "123456":msg;
        try {
            bMsg = (msg != null) ? msg.getBytes("UTF-8") : null;
            if (key != null) {

                // Example: "AA:BB:CC:DD:EE:FF" splits into six parts and joins to "AABBCCDDEEFF";
                // letter case is kept.
                String[] separated = key.split(":");
                String strKey="";
                for (String part:separated) {
                    strKey+=part;
                }

                bKey = strKey.getBytes("UTF-8");
            }


            ret = PNDK.getInstance().aa1(bMsg,bKey);


        }catch (java.io.UnsupportedEncodingException ex){
            ret = null;
        }




         return ret;
    }

    /**
     * Encodes with the platform default charset, not UTF-8. The key must not be null, because its
     * byte length is passed to aa2. msgLen and ivlen come from the caller and are not checked
     * against the arrays.
     */
    public static String encryptString(String msg, int msgLen,String key,String iv,int ivlen ){
        byte[] bMsg = null;
        byte [] bKey = null;
        byte[] ret = null;
        byte [] bIv = null;
        String strEncrypted = null;
        iv =  (iv == null) ? "12345678":iv;
        msg = (msg == null) ? "927402948381627":msg;
        if(msg != null){
            bMsg = msg.getBytes();
        }
        if (key != null) {

            String[] separated = key.split(":");
            String strKey="";
            for (String part:separated) {
                strKey+=part;
            }
            bKey = strKey.getBytes();
        }
        if(iv != null)
            bIv = iv.getBytes();
        ret = PNDK.getInstance().aa2(bMsg, msgLen, bKey, bKey.length, bIv, ivlen);

        try {
            // The native result must be non-null for this decode to succeed.
            strEncrypted = new String(ret,"UTF-8");
        } catch (java.io.UnsupportedEncodingException ex) {

        }
        return strEncrypted;
    }

    /**
     * Unlike encryptString, applies no defaults and no colon stripping: null inputs reach ddm as
     * null arrays with whatever lengths the caller gives.
     */
    public static String transformString(String msg, int msgLen,String key,int keyLen,String iv,int ivlen){
        byte[] bmsg = null;
        byte[] bkey = null;
        byte[] bIv = null;
        byte[] ret = null;
        String strEncrypted = null;
        if(msg != null)
            bmsg = msg.getBytes();
        if(key != null)
            bkey = key.getBytes();
        if(iv != null)
            bIv = iv.getBytes();

        ret = PNDK.getInstance().ddm(bmsg ,msgLen,bkey,keyLen,bIv,ivlen);
        try {
            strEncrypted = new String(ret,"UTF-8");
        } catch (java.io.UnsupportedEncodingException ex) {

        }

        return strEncrypted;
    }

}

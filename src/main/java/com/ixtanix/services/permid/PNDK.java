/*
 * JNI bridge: the static initializer loads the native library the first time the class is
 * initialized, and the four native methods carry byte arrays plus lengths to it. getInstance
 * lazily creates one shared instance.
 */
package com.ixtanix.services.permid;

class PNDK {
    private static PNDK instance = null;
    static
    {
        System.loadLibrary("LIB-v.2.8");
    }

    public static PNDK getInstance(){
        if(instance == null)
            instance = new PNDK();
        return instance;
    }

    native byte [] aa1(byte [] msg, byte[] oemkey);
    native byte [] aa2(byte [] msg,int msgLen, byte[] key ,int keyLen, byte []iv,int ivLen);
    native byte [] ddm(byte [] msg,int msgLen, byte[] key,int keylen,byte []iv,int ivLen);
    native byte [] addr(byte [] address, int maclen);
}

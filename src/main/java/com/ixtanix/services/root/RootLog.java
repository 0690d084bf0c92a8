package com.ixtanix.services.root;

import java.util.ArrayList;

/**
 * responsible for holding detailed information about the result of the detection
 */
public class RootLog {

    public String name;
    public String version;
    /**
     * Details about the detection result; this class only stores them, and no getter exposes them.
     */
    private ArrayList details;

    /**
     * Protected, so only classes in this package or subclasses can create a log.
     */
    protected RootLog(String name, String version, ArrayList details) {
        this.name = name;
        this.version = version;
        this.details = details;
    }
}

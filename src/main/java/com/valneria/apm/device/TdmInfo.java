package com.valneria.apm.device;

/**
 * The TDM SDK's report fields; DeviceInfo builds it only when the TDM SDK is on the classpath.
 */
public class TdmInfo {
    /**
     * Empty strings and zero hold until the fields are filled in.
     */
    public String id = "";
    public String channel = "";
    public String version = "";
    public long timestamp = 0;
    public String region = "";
}

package com.galvano.platform;

/**
 * Server addresses, from the meta-data setting com.galvano.platform.server that Galvano.initialize reads.
 */
public class GalvanoConfig {

    public enum ServerInfo {
        SERVICE
    }

    /** True unless the app is debuggable; set by Galvano.initialize. */
    public static boolean isReleaseMode = true;

    static String server;

    public static ServerInfo getServerInfo() {
        return ServerInfo.SERVICE;
    }

    public static String getContentsServer() {
        return server;
    }

    public static String getPushServer() {
        return server + "/push";
    }
}

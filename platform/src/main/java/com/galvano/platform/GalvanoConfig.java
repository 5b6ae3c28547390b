package com.galvano.platform;

/**
 * Server addresses, from the meta-data settings com.galvano.platform.server and
 * com.galvano.platform.billing_test_server that Galvano.initialize reads.
 */
public class GalvanoConfig {

    public enum ServerInfo {
        SERVICE
    }

    /** True unless the app is debuggable; set by Galvano.initialize. */
    public static boolean isReleaseMode = true;

    /**
     * Package-private, so only Galvano.initialize sets it. It is null until then.
     */
    static String server;

    static String billingTestServer;

    public static ServerInfo getServerInfo() {
        return ServerInfo.SERVICE;
    }

    public static String getContentsServer() {
        return server;
    }

    /** The game's item server that the billing game item test calls reach. */
    public static String getBillingTestServer() {
        return billingTestServer;
    }

    /**
     * The contents server address with "/push" appended.
     */
    public static String getPushServer() {
        return server + "/push";
    }
}

package com.galvano.platform.account.model;

/**
 * One login service of the user (joyple, google, facebook, ...) as the profile lists it.
 */
public class JoypleService {
    private String serviceType;
    /**
     * Held as an int flag, not a boolean, although the getter is named like one.
     */
    private int isConnected;
    private String serviceId;

    public String getServiceType() {
        return serviceType;
    }

    public int isConnected() {
        return isConnected;
    }

    public String getServiceId() {
        return serviceId;
    }
}

package com.galvano.platform.account.model;

import java.util.List;

/**
 * A profile reply: the user and the services.
 */
public class JoypleProfile {
    private JoypleUser user;
    private List<JoypleService> services;

    public JoypleUser getUser() {
        return user;
    }

    public List<JoypleService> getServices() {
        // Returns the list itself, not a copy, and may be null.
        return services;
    }
}

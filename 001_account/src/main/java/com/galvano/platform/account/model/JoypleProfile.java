package com.galvano.platform.account.model;

import java.util.List;

/**
 * A profile reply: the user, the services and the games.
 */
public class JoypleProfile {
    private JoypleUser user;
    private List<JoypleService> services;
    private List<JoypleGame> games;

    public JoypleUser getUser() {
        return user;
    }

    public List<JoypleService> getServices() {
        return services;
    }
}

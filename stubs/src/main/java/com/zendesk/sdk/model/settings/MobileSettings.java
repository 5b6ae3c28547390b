/*
 * Stand-in for the outside help-desk (Zendesk) SDK's MobileSettings: a few settings fields that
 * gson writes and reads, compared by value.
 */
package com.zendesk.sdk.model.settings;

import java.util.Objects;

public class MobileSettings {

    private String locale;
    private boolean conversationsEnabled;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MobileSettings)) {
            return false;
        }
        MobileSettings other = (MobileSettings) o;
        return conversationsEnabled == other.conversationsEnabled && Objects.equals(locale, other.locale);
    }

    @Override
    public int hashCode() {
        return Objects.hash(locale, conversationsEnabled);
    }
}

/*
 * Singleton guest client that inherits all behaviour from AuthClientJoyple and only reports its
 * auth type as GUEST, login type 1.
 */
package com.galvano.platform.account.core;

final class AuthClientGuest extends AuthClientJoyple  {

    public static AuthClientGuest getInstance() {
        return AuthClientHolder.instance;
    }

    @Override
    final AuthType getAuthType() {
        return AuthType.GUEST;
    }


    private static final class AuthClientHolder {
        public static final AuthClientGuest instance = new AuthClientGuest();
    }
}

/*
 * Singleton client that inherits all behaviour from AuthClientJoyple and only reports its auth
 * type as NEST, login type 2.
 */
package com.galvano.platform.account.core;

final class AuthClientNest extends AuthClientJoyple  {

    public static AuthClientNest getInstance() {
        return AuthClientHolder.instance;
    }

    @Override
    final AuthType getAuthType() {
        return AuthType.NEST;
    }

    private static final class AuthClientHolder {
        public static final AuthClientNest instance = new AuthClientNest();
    }
}

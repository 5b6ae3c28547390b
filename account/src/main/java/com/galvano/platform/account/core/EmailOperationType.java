/*
 * Email account operations, each carrying a fixed integer code from getValue: 11 through 16, then
 * 21 for EMAIL_CERT_SEND.
 */
package com.galvano.platform.account.core;

public enum EmailOperationType {
    EMAIL_FIND_PASSWD(11),
    EMAIL_DUPLICATE(12),
    EMAIL_CHANGE_PASSWORD(13),
    EMAIL_CHECK_PASSWORD(14),
    EMAIL_REGISTER(15),
    EMAIL_CHANGE(16),
    EMAIL_CERT_SEND(21);

    private int value;

    EmailOperationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

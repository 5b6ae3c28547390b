package com.galvano.platform.account.core;

import java.util.regex.Pattern;

/**
 * Input checks of the login and sign-up screens.
 */
public class JoypleUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** 6 to 16 characters with at least one letter and one digit */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d).{6,16}$");

    /**
     * A null address gives false instead of throwing.
     */
    public static boolean isValidateEmailAddress(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isValidatePassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}

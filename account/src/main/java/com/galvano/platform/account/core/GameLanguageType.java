package com.galvano.platform.account.core;

/**
 * The language a game runs in, stored by Joyple.setGameLanguage as its language code.
 */
public enum GameLanguageType {
    KOREAN("ko"),
    ENGLISH("en"),
    JAPANESE("ja"),
    CHINESE_SIMPLIFIED("zh-CN"),
    CHINESE_TRADITIONAL("zh-TW");

    private final String code;

    GameLanguageType(String code) {
        this.code = code;
    }

    /**
     * Returns the code, not the constant, e.g. CHINESE_SIMPLIFIED gives "zh-CN". A null type
     * throws NullPointerException.
     */
    public static String valueOf(GameLanguageType type) {
        return type.code;
    }
}

package com.bradetia.app.utils;

public class CharUtils {

    /**
     * Chinese and other text of the Basic Multilingual Plane passes, with tab, CR and LF; control
     * characters and surrogates (emoji and other characters beyond U+FFFF) fail.
     */
    public static boolean hasNoIllegalCharacter(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isSurrogate(c)
                    || (Character.isISOControl(c) && c != '\n' && c != '\r' && c != '\t')) {
                return false;
            }
        }
        return true;
    }
}

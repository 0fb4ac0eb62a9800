package com.norsavia.datavisual;

import java.util.ResourceBundle;

// class to extract locale-specific strings from a ResourceBundle
class LocaleData {

    /**
     * Loaded once when the class initializes; if the bundle is missing, the class fails to
     * initialize.
     */
    static ResourceBundle messages =
            ResourceBundle.getBundle("com.norsavia.datavisual.messages");

    public static String getMessage(String key) {
        try {
            return messages.getString(key);
        } catch (Exception ex) {
            // don't throw an exception, just return the upper-cased key-string
            return key.toUpperCase();
        }
    }
}

package com.valneria.apm.device;

/**
 * Called only on strings that the code keeps hidden; it decodes nothing and hands its argument
 * back as it is.
 */
public class Base64Util {
    /**
     * The same reference is returned, so null comes back as null.
     */
    public static String decode(String text) {
        return text;
    }
}

package com.welteza;

/**
 * The setup shared by every loader; each entry point calls init() first.
 */
public class CommonClass {
    public static void init() {
        Constants.LOG.info("{} common setup done", Constants.MOD_NAME);
    }
}

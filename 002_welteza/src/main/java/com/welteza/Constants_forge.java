/*
 * Holds the mod identifier, its display name and a shared SLF4J logger named after that display
 * name.
 */
package com.welteza;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared mod constants.
 */
public class Constants_forge {
    public static final String MOD_ID      = "librarian_filter";
    public static final String MOD_NAME    = "Librarian Filter";
    public static final Logger LOG         = LoggerFactory.getLogger(MOD_NAME);
}

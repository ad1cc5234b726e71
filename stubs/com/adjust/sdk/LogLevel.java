/*
 * Stand-in for the Adjust SDK's LogLevel (not rebuilt here).
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}

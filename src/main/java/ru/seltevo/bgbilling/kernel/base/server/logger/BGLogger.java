/*
 * Thin wrapper over java.util.logging: each call logs to the logger named after the source class,
 * and errors go at SEVERE with their stack trace.
 */
package ru.seltevo.bgbilling.kernel.base.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BGLogger {
    public static void error(Class<?> source, Throwable error) {
        Logger.getLogger(source.getName()).log(Level.SEVERE, error.getMessage(), error);
    }

    public static void info(Class<?> source, String message) {
        Logger.getLogger(source.getName()).info(message);
    }
}

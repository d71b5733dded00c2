/*
 * Checked exception that carries either a message or a wrapped cause.
 */
package ru.seltevo.bgbilling.common;

public class BGException extends Exception {
    public BGException(String message) {
        super(message);
    }

    public BGException(Throwable cause) {
        super(cause);
    }
}

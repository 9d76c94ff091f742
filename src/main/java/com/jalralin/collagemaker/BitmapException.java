/*
 * Puts the numeric code into the message as "code <n>: <message>"; the code is not kept in a
 * field, so it can only be read back from the message.
 */
package com.jalralin.collagemaker;

/**
 * A failed bitmap step, reported with its code (for example 0 for an invalid filtered bitmap).
 */
public class BitmapException extends Exception {

    public BitmapException(int code, String message) {
        super("code " + code + ": " + message);
    }
}

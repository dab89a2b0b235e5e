/* Stand-in for LitePal's exception (see org.litepal.LitePalApplication). */
package org.litepal.exceptions;

/**
 * Only the message-and-cause constructor is here; LitePal's own class also has one that takes a
 * message alone.
 */
public class DataSupportException extends RuntimeException {
    public DataSupportException(String message, Throwable cause) {
        super(message, cause);
    }
}

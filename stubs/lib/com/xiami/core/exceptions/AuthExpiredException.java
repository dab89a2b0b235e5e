/*
 * Stand-in for the Xiami SDK's exception (com.xiami.core.exceptions, outside code that can't be
 * had): the SDK's sign-in has expired. The stand-in SDK signs nobody in, so it never throws it.
 */
package com.xiami.core.exceptions;

public class AuthExpiredException extends Exception {
    public AuthExpiredException(String message) {
        super(message);
    }
}

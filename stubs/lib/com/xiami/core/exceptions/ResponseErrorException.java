/*
 * Stand-in for the Xiami SDK's exception (com.xiami.core.exceptions, outside code that can't be
 * had): the request was refused (an unknown method or a missing parameter).
 */
package com.xiami.core.exceptions;

public class ResponseErrorException extends Exception {
    public ResponseErrorException(String message) {
        super(message);
    }
}

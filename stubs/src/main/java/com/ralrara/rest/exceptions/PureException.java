// Stand-in for the array's REST 1.x client library: any failure of a REST 1.x call. A failure on the
// network has the IOException as its cause.
package com.ralrara.rest.exceptions;

public class PureException extends RuntimeException {

    public PureException(String message) {
        super(message);
    }

    public PureException(String message, Throwable cause) {
        super(message, cause);
    }
}

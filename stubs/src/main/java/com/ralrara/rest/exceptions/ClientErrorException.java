// Stand-in for the array's REST 1.x client library: the array refused a request (HTTP 4xx), e.g. bad
// credentials or an object or version it does not know.
package com.ralrara.rest.exceptions;

public class ClientErrorException extends PureException {

    public ClientErrorException(String message) {
        super(message);
    }
}

// Stand-in for the array's REST 1.x client library: the retry strategies a client can be given.
package com.ralrara.rest;

public final class RetryStrategies {

    private RetryStrategies() {
    }

    public static RetryStrategy fixedDelay(long maxRetries, long delayMillis) {
        return new RetryStrategy(maxRetries, delayMillis);
    }
}

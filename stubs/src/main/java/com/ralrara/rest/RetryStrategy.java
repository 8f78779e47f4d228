// Stand-in for the array's REST 1.x client library: how often and after what delay a request that
// failed on the network is sent again.
package com.ralrara.rest;

/** Retries a request up to maxRetries more times, waiting delayMillis before each. */
public final class RetryStrategy {

    final long maxRetries;
    final long delayMillis;

    RetryStrategy(long maxRetries, long delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }
}

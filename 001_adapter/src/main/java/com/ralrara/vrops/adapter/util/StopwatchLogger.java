/*
 * Logs a start message when built and, on stop(), a matching success message with the elapsed
 * milliseconds. Each constructor picks one phrasing (collecting, connecting to a target, or
 * retrieving metrics via an API version) and records which one by the fields it leaves null.
 * stop() reads target and apiVersion to choose the message; calling it twice throws, since Guava's
 * Stopwatch rejects stopping a stopped watch.
 */
package com.ralrara.vrops.adapter.util;

import com.google.common.base.Stopwatch;
import com.integrien.alive.common.adapter3.Logger;
import com.ralrara.rest.PureApiVersion;

import java.util.concurrent.TimeUnit;

public class StopwatchLogger {

    private final Logger logger;
    private final String object;
    private final String target;
    private final Stopwatch stopwatch;
    private final PureApiVersion apiVersion;

    public StopwatchLogger(Logger logger, String object) {
        this.logger = logger;
        this.object = object;
        this.target = null;
        this.apiVersion = null;
        logger.info("Collecting " + object + " from the FlashArray.");
        // Started after the log call, so the timing excludes writing the start message.
        this.stopwatch = Stopwatch.createStarted();
    }

    public StopwatchLogger(Logger logger, String object, String target) {
        this.logger = logger;
        this.object = object;
        this.target = target;
        this.apiVersion = null;
        logger.info("Connecting " + object + " to " + target + ".");
        this.stopwatch = Stopwatch.createStarted();
    }

    public StopwatchLogger(Logger logger, String object, PureApiVersion apiVersion) {
        this.logger = logger;
        this.object = object;
        this.target = null;
        this.apiVersion = apiVersion;
        logger.info("Retrieving " + object + " metrics via REST API " + apiVersion + ".");
        this.stopwatch = Stopwatch.createStarted();
    }

    public void stop() {
        stopwatch.stop();
        // Both null only for the two-argument constructor.
        if (target == null && apiVersion == null) {
            logger.info("Successfully collected " + object + " in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms.");
        } else if (target == null) {
            logger.info("Successfully retrieved " + object + " metrics in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms.");
        } else {
            logger.info("Successfully connected " + object + " to " + target + " in " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms.");
        }
    }
}

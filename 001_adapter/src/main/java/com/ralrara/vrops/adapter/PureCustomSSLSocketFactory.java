package com.ralrara.vrops.adapter;

import com.integrien.alive.common.adapter3.CustomSSLSocketFactory;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import javax.net.ssl.TrustManager;

/**
 * TLS sockets for the REST 2.x client that trust the certificates the host has accepted for this
 * adapter instance.
 */
public class PureCustomSSLSocketFactory extends CustomSSLSocketFactory {

    public PureCustomSSLSocketFactory(AdapterLoggerFactory loggerFactory, TrustManager trustManager) {
        // Certificate checks are left entirely to the trust manager passed in; this class adds
        // only a debug log line.
        super(trustManager);
        loggerFactory.getLogger(PureCustomSSLSocketFactory.class).debug("Using the host's trust manager for FlashArray connections");
    }
}

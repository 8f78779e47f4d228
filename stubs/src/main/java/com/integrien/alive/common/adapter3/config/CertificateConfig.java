// Stand-in for the host monitoring platform's SDK: a certificate the host trusts.
package com.integrien.alive.common.adapter3.config;

import java.security.cert.X509Certificate;

public class CertificateConfig {
    private final X509Certificate certificate;

    public CertificateConfig(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }
}

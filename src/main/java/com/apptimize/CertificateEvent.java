package com.apptimize;

import java.security.cert.X509Certificate;

/** Detail of a diagnostic event: the app's signing certificate. */
class CertificateEvent {
    final X509Certificate certificate;

    CertificateEvent(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return String.valueOf(certificate.getSubjectX500Principal());
    }
}

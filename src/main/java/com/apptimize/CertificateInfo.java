/*
 * Copies a certificate's subject, issuer, serial and validity period into map entries for an error
 * report.
 */
package com.apptimize;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/** Error-report payload that describes a signing certificate. */
class CertificateInfo extends HashMap<String, Object> {
    CertificateInfo(X509Certificate certificate) {
        put("subject", certificate.getSubjectX500Principal().getName());
        put("issuer", certificate.getIssuerX500Principal().getName());
        // The serial is written in lowercase hexadecimal, so 255 becomes "ff". The two dates are
        // stored as milliseconds since the epoch.
        put("serial", certificate.getSerialNumber().toString(16));
        put("notBefore", certificate.getNotBefore().getTime());
        put("notAfter", certificate.getNotAfter().getTime());
    }
}

/*
 * Lets an OkHttp client verify certificates issued under ISRG Root X1 on Android below API 25. It
 * does this by giving the client a trust manager built from a key store that holds the platform's
 * accepted issuers plus that root. defaultTrustManager is called twice: first with null to read
 * the platform CAs, then with the merged store. The extension only forwards to the top-level
 * function, and any failure is logged with the builder returned unchanged.
 */
package com.elvitec.curo.flightlog.core.network

import android.os.Build
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import timber.log.Timber

/**
 * Android before 7.1.1 (API 25) does not ship Let's Encrypt's ISRG Root X1, so hosts with
 * Let's Encrypt certificates fail TLS there. On those versions this trusts the platform's CAs
 * plus ISRG Root X1; on newer platforms (and on the JVM) the builder is returned untouched.
 */
fun installLetsEncryptTrustIfNeeded(builder: OkHttpClient.Builder): OkHttpClient.Builder {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) return builder
    // The builder is changed only by the last step, so any exception before it leaves the builder
    // as it was.
    return runCatching {
        // A null store initialises the factory with the platform's default CAs, which are copied
        // into the new store next.
        val platform = defaultTrustManager(null)
        // load(null, null) creates an empty in-memory store; entries cannot be set before the
        // store is loaded.
        val store = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
        // Index-based aliases (platform-0, platform-1, …) keep every platform CA distinct from the
        // others and from the ISRG entry.
        platform.acceptedIssuers.forEachIndexed { i, cert -> store.setCertificateEntry("platform-$i", cert) }
        val isrg = CertificateFactory.getInstance("X.509")
            .generateCertificate(ISRG_ROOT_X1_PEM.byteInputStream()) as X509Certificate
        store.setCertificateEntry("isrg-root-x1", isrg)
        // Initialised with the merged store, this trust manager accepts chains ending at any
        // copied platform CA or at ISRG Root X1.
        val trustManager = defaultTrustManager(store)
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
        // OkHttp takes the trust manager alongside the socket factory so it can clean certificate
        // chains.
        builder.sslSocketFactory(context.socketFactory, trustManager)
    }.onFailure { Timber.tag("LetsEncryptTrust").w(it, "ISRG Root X1 not installed") }
        .getOrDefault(builder)
}

/** Extension form of [installLetsEncryptTrustIfNeeded] for builder chains. */
@JvmName("installLetsEncryptTrustIfNeededExt")
fun OkHttpClient.Builder.installLetsEncryptTrustIfNeeded(): OkHttpClient.Builder =
    installLetsEncryptTrustIfNeeded(this)

/**
 * first() throws when the factory offers no X509TrustManager; both callers sit inside runCatching.
 */
private fun defaultTrustManager(store: KeyStore?): X509TrustManager =
    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(store) }
        .trustManagers.filterIsInstance<X509TrustManager>().first()

private const val ISRG_ROOT_X1_PEM = """
-----BEGIN CERTIFICATE-----
MIIFazCCA1OgAwIBAgIRAIIQz7DSQONZRGPgu2OCiwAwDQYJKoZIhvcNAQELBQAw
TzELMAkGA1UEBhMCVVMxKTAnBgNVBAoTIEludGVybmV0IFNlY3VyaXR5IFJlc2Vh
cmNoIEdyb3VwMRUwEwYDVQQDEwxJU1JHIFJvb3QgWDEwHhcNMTUwNjA0MTEwNDM4
WhcNMzUwNjA0MTEwNDM4WjBPMQswCQYDVQQGEwJVUzEpMCcGA1UEChMgSW50ZXJu
ZXQgU2VjdXJpdHkgUmVzZWFyY2ggR3JvdXAxFTATBgNVBAMTDElTUkcgUm9vdCBY
MTCCAiIwDQYJKoZIhvcNAQEBBQADggIPADCCAgoCggIBAK3oJHP0FDfzm54rVygc
h77ct984kIxuPOZXoHj3dcKi/vVqbvYATyjb3miGbESTtrFj/RQSa78f0uoxmyF+
0TM8ukj13Xnfs7j/EvEhmkvBioZxaUpmZmyPfjxwv60pIgbz5MDmgK7iS4+3mX6U
A5/TR5d8mUgjU+g4rk8Kb4Mu0UlXjIB0ttov0DiNewNwIRt18jA8+o+u3dpjq+sW
T8KOEUt+zwvo/7V3LvSye0rgTBIlDHCNAymg4VMk7BPZ7hm/ELNKjD+Jo2FR3qyH
B5T0Y3HsLuJvW5iB4YlcNHlsdu87kGJ55tukmi8mxdAQ4Q7e2RCOFvu396j3x+UC
B5iPNgiV5+I3lg02dZ77DnKxHZu8A/lJBdiB3QW0KtZB6awBdpUKD9jf1b0SHzUv
KBds0pjBqAlkd25HN7rOrFleaJ1/ctaJxQZBKT5ZPt0m9STJEadao0xAH0ahmbWn
OlFuhjuefXKnEgV4We0+UXgVCwOPjdAvBbI+e0ocS3MFEvzG6uBQE3xDk3SzynTn
jh8BCNAw1FtxNrQHusEwMFxIt4I7mKZ9YIqioymCzLq9gwQbooMDQaHWBfEbwrbw
qHyGO0aoSCqI3Haadr8faqU9GY/rOPNk3sgrDQoo//fb4hVC1CLQJ13hef4Y53CI
rU7m2Ys6xt0nUW7/vGT1M0NPAgMBAAGjQjBAMA4GA1UdDwEB/wQEAwIBBjAPBgNV
HRMBAf8EBTADAQH/MB0GA1UdDgQWBBR5tFnme7bl5AFzgAiIyBpY9umbbjANBgkq
hkiG9w0BAQsFAAOCAgEAVR9YqbyyqFDQDLHYGmkgJykIrGF1XIpu+ILlaS/V9lZL
ubhzEFnTIZd+50xx+7LSYK05qAvqFyFWhfFQDlnrzuBZ6brJFe+GnY+EgPbk6ZGQ
3BebYhtF8GaV0nxvwuo77x/Py9auJ/GpsMiu/X1+mvoiBOv/2X/qkSsisRcOj/KK
NFtY2PwByVS5uCbMiogziUwthDyC3+6WVwW6LLv3xLfHTjuCvjHIInNzktHCgKQ5
ORAzI4JMPJ+GslWYHb4phowim57iaztXOoJwTdwJx4nLCgdNbOhdjsnvzqvHu7Ur
TkXWStAmzOVyyghqpZXjFaH3pO3JLF+l+/+sKAIuvtd7u+Nxe5AW0wdeRlN8NwdC
jNPElpzVmbUq4JUagEiuTDkHzsxHpFKVK7q4+63SM1N95R1NbdWhscdCb+ZAJzVc
oyi3B43njTOQ5yOf+1CceWxG1bQVs5ZufpsMljq4Ui0/1lvh+wjChP4kqKOJ2qxq
4RgqsahDYVvTH9w7jXbyLeiNdd8XM2w9U/t7y0Ff/9yi0GE44Za4rF2LN9d11TPA
mRGunUHBcnWEvgJBQl9nJEiU0Zsnvgc/ubhPgXRR4Xq37Z0j4r7g1SgEEzwxA57d
emyPxgcYxn/eR44/KJ4EBs+lVDR3veyJm+kXQ99b21/+jh5Xos1AnX5iItreGCc=
-----END CERTIFICATE-----
"""

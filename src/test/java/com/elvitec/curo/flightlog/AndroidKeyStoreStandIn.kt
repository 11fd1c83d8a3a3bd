/*
 * Registers a JCA provider under the platform key store's name, so that code asking for the
 * AndroidKeyStore key store or an AES key generator in host tests gets these in-memory classes.
 * Store and AesGenerator share the provider's storedKeys map. Generating a key saves it under the
 * alias from the KeyGenParameterSpec, and the store returns and deletes it by that alias. Keys are
 * plain SecretKeySpecs and last only as long as the JVM.
 */
package com.elvitec.curo.flightlog

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Host stand-in for the device's "AndroidKeyStore", which Robolectric lacks: it keeps the AES keys
 * the app generates in memory for the test JVM, so MasterKey and EncryptedSharedPreferences run as
 * on a device. Installed by [FreshAppProcess].
 */
object AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "host stand-in for the device key store") {
    /**
     * Shared by every Store and AesGenerator instance, since the JCA creates a new engine object
     * for each getInstance call.
     */
    private val storedKeys = ConcurrentHashMap<String, Key>()

    /**
     * The JCA reads these service-to-class-name entries and creates the engines by reflection,
     * which is why both are public nested classes with no-argument constructors.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    fun install() {
        // Adding the provider only when none with this name exists makes repeated install calls
        // harmless.
        if (Security.getProvider(name) == null) Security.addProvider(this)
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = storedKeys[alias]
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?) = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            storedKeys[alias] = key
        }
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            storedKeys.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(storedKeys.keys)
        override fun engineContainsAlias(alias: String) = storedKeys.containsKey(alias)
        override fun engineSize() = storedKeys.size
        override fun engineIsKeyEntry(alias: String) = storedKeys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        /**
         * Load and store do nothing, so KeyStore.load(null) succeeds and entries live only in
         * storedKeys.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var alias = ""
        private var bits = 256

        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) {
            bits = keysize
        }
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any other parameter spec type throws ClassCastException here.
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            // A key size of zero or less in the spec keeps the previous size, which starts at 256.
            if (spec.keySize > 0) bits = spec.keySize
        }
        /**
         * The key has bits / 8 random bytes (32 for 256 bits) and replaces any key already stored
         * under the same alias.
         */
        override fun engineGenerateKey(): SecretKey =
            SecretKeySpec(ByteArray(bits / 8).also(SecureRandom()::nextBytes), "AES").also { storedKeys[alias] = it }
    }
}

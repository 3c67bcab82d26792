/*
 * Registers a JCA provider named AndroidKeyStore whose key store and AES key generator share one
 * process-wide map of secret keys. Code that asks KeyGenerator for AES with a KeyGenParameterSpec
 * gets random 256-bit keys stored under the spec's alias. That code then reads them back through
 * KeyStore.getKey. install() puts a fresh provider and an empty map in place of whatever an
 * earlier test registered.
 */
package start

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
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * The device's "AndroidKeyStore" provider, which the JVM under Robolectric lacks: a key store of secret
 * keys that stay on the device (here in memory, for the life of the test's process) and the AES key
 * generator that puts new keys into it under the alias of their KeyGenParameterSpec.
 */
class DeviceKeyStore : Provider(NAME, 1.0, "device key store") {
    init {
        // The JCA maps engine type and algorithm to these class names and instantiates them by
        // reflection, so the nested classes need public no-argument constructors.
        put("KeyStore.$NAME", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and a missing alias yields null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * No creation time is kept, so a present entry reports the current time.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (keys.containsKey(alias)) Date() else null
        /**
         * There is nothing to load, because keys live only in the map.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            // A key that is not a SecretKey fails this cast with ClassCastException.
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = unsupported()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = unsupported()
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = unsupported()
        private fun unsupported(): Nothing = throw UnsupportedOperationException("only secret keys are kept")
    }

    class Generator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var random = SecureRandom()

        /**
         * Any spec other than KeyGenParameterSpec throws ClassCastException here.
         */
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = (params as KeyGenParameterSpec).keystoreAlias
            if (random != null) this.random = random
        }
        override fun engineInit(random: SecureRandom) = throw IllegalStateException("a KeyGenParameterSpec is needed")
        override fun engineInit(keysize: Int, random: SecureRandom) = throw IllegalStateException("a KeyGenParameterSpec is needed")
        override fun engineGenerateKey(): SecretKey {
            // 32 random bytes make a 256-bit AES key, whatever key size the spec asked for.
            val key = SecretKeySpec(ByteArray(32).also { random.nextBytes(it) }, "AES")
            // Generating before init fails with IllegalStateException, and a second key for the
            // same alias replaces the first.
            keys[checkNotNull(alias) { "not initialised" }] = key
            return key
        }
    }

    companion object {
        const val NAME = "AndroidKeyStore"
        /**
         * Shared by every Store and Generator, so a generated key is visible through any KeyStore
         * of this provider.
         */
        private val keys = HashMap<String, SecretKey>()

        /** Puts this process's provider in place of one a previous test left registered in the JVM. */
        fun install() {
            // The old provider is removed by name first, because addProvider leaves an already
            // registered provider of the same name in place.
            Security.removeProvider(NAME)
            Security.addProvider(DeviceKeyStore())
            keys.clear()
        }
    }
}

/*
 * Registers an AndroidKeyStore provider whose KeyStore keeps keys in an in-memory map and whose
 * AES KeyGenerator stores each key under the spec's alias.
 */
package stubs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stand-in for the Android keystore (the device's key store service, which Robolectric lacks):
 * an "AndroidKeyStore" provider with a KeyStore over a map and an AES KeyGenerator that stores
 * its key under the alias of the KeyGenParameterSpec. Installed anew before the app starts in
 * every run, the way the platform installs its own, so no app code names it.
 */
public final class AndroidKeyStoreProvider extends Provider {
    private static final String NAME = "AndroidKeyStore";

    private final Map<String, Key> mKeys = new HashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Android keystore stand-in");
        putService(new Service(this, "KeyStore", NAME, KeyStoreSpiImpl.class.getName(), null,
                null) {
            @Override
            public Object newInstance(Object parameter) {
                return new KeyStoreSpiImpl();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesKeyGenerator.class.getName(),
                null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new AesKeyGenerator();
            }
        });
    }

    /** Runs before each application starts. */
    public static final class Installer implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            // Providers are JVM-wide: replace the one another sandbox left.
            Security.removeProvider(NAME);
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    private final class AesKeyGenerator extends KeyGeneratorSpi {
        private String mAlias;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Not a KeyGenParameterSpec");
            }
            mAlias = ((KeyGenParameterSpec) params).getKeystoreAlias();
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new IllegalStateException("A KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                // Keys are always 256-bit JCE keys with readable bytes, unlike the Android
                // keystore, which takes the size from the KeyGenParameterSpec (128 bits by
                // default) and keeps key material from the app.
                generator.init(256);
                SecretKey key = generator.generateKey();
                synchronized (mKeys) {
                    mKeys.put(mAlias, key);
                }
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final class KeyStoreSpiImpl extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (mKeys) {
                return mKeys.get(alias);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password,
                Certificate[] chain) {
            synchronized (mKeys) {
                mKeys.put(alias, key);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (mKeys) {
                mKeys.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (mKeys) {
                return Collections.enumeration(mKeys.keySet());
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (mKeys) {
                return mKeys.containsKey(alias);
            }
        }

        @Override
        public int engineSize() {
            synchronized (mKeys) {
                return mKeys.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * Any stream is ignored here, whereas the Android keystore rejects a non-null stream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}

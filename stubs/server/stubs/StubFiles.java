// Stand-in support: finds the project's stubs/ and target/ folders and builds the TLS context of the
// https stand-ins from target/stubs.jks (made by build/aapt.sh, password changeit).
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubFiles {

    private StubFiles() {
    }

    /**
     * 工程目录: system property stubs.projectDir, else the first of user.dir and its parents that
     * holds stubs/data (surefire runs in the project dir).
     */
    public static File projectDir() {
        String dir = System.getProperty("stubs.projectDir");
        if (dir != null && dir.length() > 0) {
            return new File(dir);
        }
        File f = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File p = f; p != null; p = p.getParentFile()) {
            if (new File(p, "stubs/data").isDirectory()) {
                return p;
            }
        }
        return f;
    }

    /** A seed file in stubs/data. */
    public static File dataFile(String name) {
        return new File(projectDir(), "stubs/data/" + name);
    }

    /**
     * Keystore: property stubs.keystore, else javax.net.ssl.trustStore (the surefire argLine points
     * it at the same file), else target/stubs.jks.
     */
    public static File keystoreFile() {
        String ks = System.getProperty("stubs.keystore");
        if (ks == null || ks.length() == 0) {
            ks = System.getProperty("javax.net.ssl.trustStore");
        }
        if (ks == null || ks.length() == 0) {
            return new File(projectDir(), "target/stubs.jks");
        }
        return new File(ks);
    }

    public static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("stubs.keystorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystoreFile())) {
            keyStore.load(in, password);
        }
        // The JDK's own TLS serves the stand-ins. Under Robolectric Conscrypt is the first security
        // provider, and SunJSSE's one-time set-up of its EC groups fails on Conscrypt's parameters:
        // run that set-up (the first engine) with Conscrypt moved out of the way.
        Provider first = Security.getProviders()[0];
        boolean moved = !"SunJSSE".equals(first.getName()) && !first.getName().startsWith("SUN");
        if (moved) {
            Security.removeProvider(first.getName());
        }
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keyStore, password);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            ctx.createSSLEngine();
            return ctx;
        } finally {
            if (moved) {
                Security.insertProviderAt(first, 1);
            }
        }
    }
}

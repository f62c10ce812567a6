package stubs.acs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands for the server certificate of the loopback stand-in servers: a self-signed certificate
 * for 127.0.0.1, made at test time with the JDK's keytool (no key is shipped). Its certificate is
 * written in PEM to the file the client trusts when it allows a local certificate.
 */
public final class TestCertificate {
    private static final String PASSWORD = "standin";

    private final File mKeyStore;
    private final SSLContext mContext;

    private TestCertificate(File keyStore, SSLContext context) {
        mKeyStore = keyStore;
        mContext = context;
    }

    /** Makes a new key pair and its self-signed certificate, valid for two days. */
    public static TestCertificate create() throws IOException, GeneralSecurityException,
            InterruptedException {
        File dir = Files.createTempDirectory("standin-cert").toFile();
        File keyStore = new File(dir, "server.p12");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost",
                "-validity", "2", "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return new TestCertificate(keyStore, context);
    }

    public SSLContext getServerContext() {
        return mContext;
    }

    /** Writes the certificate (PEM) to the given file. */
    public void exportCertificate(File target) throws IOException, InterruptedException {
        keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", mKeyStore.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-file", target.getPath());
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output));
        }
    }
}

package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology;

import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Key material for the tests: JKS key stores made by the JDK's keytool, with the settings' default
 * passwords, and JSON web key set files.
 */
public final class KeyStores {

    public static final String STORE_PASSWORD = "changestorepass";
    public static final String KEY_PASSWORD = "changekeypass";

    private KeyStores() {
    }

    /**
     * An RSA key pair with a self-signed certificate that starts {@code startDays} from today and is
     * valid for {@code validityDays}.
     */
    public static File jks(Path directory, String name, int startDays, int validityDays) throws Exception {
        File file = directory.resolve(name + ".jks").toFile();
        // keytool is taken from the running JDK's java.home, so no PATH lookup is needed.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-genkeypair", "-keyalg", "RSA", "-keysize", "2048", "-alias", name, "-dname", "CN=" + name,
            "-storetype", "JKS", "-keystore", file.getPath(), "-storepass", STORE_PASSWORD, "-keypass", KEY_PASSWORD,
            "-startdate", (startDays < 0 ? "" : "+") + startDays + "d", "-validity", String.valueOf(validityDays))
            .redirectErrorStream(true).start();
        // The output is read before waiting, so a full pipe cannot block keytool. With the merged
        // error stream, keytool's errors become the exception message.
        String output = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException(output);
        }
        return file;
    }

    public static File jks(Path directory, String name) throws Exception {
        // Starts today and is valid for 30 days.
        return jks(directory, name, 0, 30);
    }

    public static File jwkSet(Path directory, String name) throws Exception {
        Path file = directory.resolve(name + ".jwks");
        // A single 2048-bit RSA key whose id is the name. toString(false) keeps the private parts,
        // which decryption needs.
        Files.writeString(file, new JWKSet(new RSAKeyGenerator(2048).keyID(name).generate()).toString(false));
        return file.toFile();
    }
}

/*
 * Checks that main refuses a license signed with a freshly made self-signed key: keytool creates
 * the key, the test signs a license with it, saves it under a temporary user.home, and expects
 * main to throw the IOException "Invalid license file" rather than open a dialog.
 */
package be.re.odf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import be.re.lic.License;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The license check at start. The tests run headless, so a dialog would end them in a
 * HeadlessException.
 */

public class LicenseCheckTest
{
  private final static char[] PASSWORD = "password".toCharArray();

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void selfSignedLicenseIsRefused() throws Exception
  {
    File keys = new File(folder.getRoot(), "keys.p12");
    // With only -storepass given for a PKCS12 store, keytool uses that password for the key too,
    // so PASSWORD opens both below.
    Process keytool =
      new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                         "-keyalg", "RSA", "-alias", "vendor", "-dname", "CN=Licenses, O=Example Vendor",
                         "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD)).
        inheritIO().start();

    // A nonzero exit means no key store was made, and the test stops here.
    assertEquals(0, keytool.waitFor());

    KeyStore store = KeyStore.getInstance(keys, PASSWORD);
    String certificates =
      Base64.getEncoder().encodeToString(CertificateFactory.getInstance("X.509").
        generateCertPath(List.of(store.getCertificate("vendor"))).getEncoded());
    Signature signature = Signature.getInstance("SHA256withRSA");
    Properties fields = new Properties();
    ByteArrayOutputStream file = new ByteArrayOutputStream();

    signature.initSign((PrivateKey)store.getKey("vendor", PASSWORD));
    // These bytes match what License.getSignedBytes builds, names sorted and signature left out,
    // so the signature itself verifies and the refusal rests on the other checks; the chain's only
    // certificate is self-signed and not among the JDK's trust anchors.
    signature.update(("certificates=" + certificates + "\nproduct=ODFToEPub 1.0\n").getBytes(StandardCharsets.UTF_8));
    fields.setProperty("product", "ODFToEPub 1.0");
    fields.setProperty("certificates", certificates);
    fields.setProperty("signature", Base64.getEncoder().encodeToString(signature.sign()));
    fields.store(file, null);

    String home = System.getProperty("user.home");

    // save writes under user.home, so pointing it at the temporary folder keeps the real home
    // untouched; finally restores it even when an assertion fails.
    System.setProperty("user.home", folder.getRoot().getPath());

    try
    {
      be.re.lic.Util.save(new License(new ByteArrayInputStream(file.toByteArray())), "ODFToEPub");
      EmbedEPubFonts.main(new String[0]);
      fail("A self-signed license is accepted.");
    }
    catch (IOException e)
    {
      assertEquals("Invalid license file", e.getMessage());
    }
    finally
    {
      System.setProperty("user.home", home);
    }
  }
}

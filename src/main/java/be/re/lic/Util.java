package be.re.lic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.JFileChooser;

/**
 * Loads, asks for, saves and validates licenses.
 */

public class Util
{
  public static License askForLicense()
  {
    JFileChooser chooser = new JFileChooser();

    chooser.setDialogTitle("License file");
    chooser.setDialogType(JFileChooser.OPEN_DIALOG);
    chooser.setMultiSelectionEnabled(false);

    // Cancelling the dialog returns null, as does a file that can't be read.
    return(chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION ? null : read(chooser.getSelectedFile()));
  }

  /**
   * The license of a product is saved in the file named after it in the folder .be.re.lic under
   * the user's home.
   */

  private static File getFile(String product)
  {
    // E.g. product "ODFToEPub" gives .be.re.lic/ODFToEPub.lic under the home folder.
    return(new File(new File(System.getProperty("user.home"), ".be.re.lic"), product + ".lic"));
  }

  /**
   * Returns the license saved for <code>product</code>, or <code>null</code> when none is saved
   * or it can't be read.
   */

  public static License load(String product)
  {
    return(read(getFile(product)));
  }

  private static License read(File file)
  {
    try (InputStream in = new FileInputStream(file))
    {
      return(new License(in));
    }
    catch (Exception e)
    {
      // Any failure, a missing file included, yields null instead of an exception.
      return(null);
    }
  }

  /**
   * Saves the license where <code>load</code> finds it. A failure is printed and otherwise
   * ignored.
   */

  public static void save(License license, String product)
  {
    File file = getFile(product);

    // On the first save the folder may not exist yet.
    file.getParentFile().mkdirs();

    try (OutputStream out = new FileOutputStream(file))
    {
      license.store(out);
    }
    catch (Exception e)
    {
      be.re.util.Util.printStackTrace(e);
    }
  }

  /**
   * A license is valid when it names <code>product</code>, carries a certificate chain that
   * validates against the JDK's trust anchors, whose first certificate has <code>vendor</code> as
   * the organisation of its subject and whose key verifies the signature of the license.
   */

  public static boolean validate(License license, String vendor, String product)
  {
    try
    {
      // A license without a product field fails here, since equals of null is false.
      if (!product.equals(license.getProduct()))
      {
        return(false);
      }

      CertPath path = license.getCertificates();
      File cacerts = new File(System.getProperty("java.home"), "lib" + File.separator + "security" + File.separator + "cacerts");
      // A null password loads cacerts without checking its integrity.
      PKIXParameters parameters = new PKIXParameters(KeyStore.getInstance(cacerts, (char[])null));

      // With revocation on, PKIX would need CRL or OCSP data and fail without it.
      parameters.setRevocationEnabled(false);
      // A chain not ending at a trust anchor, such as a self-signed certificate, throws here and
      // the catch returns false.
      CertPathValidator.getInstance("PKIX").validate(path, parameters);

      // The first certificate of the path is the one whose key must have signed the license.
      X509Certificate certificate = (X509Certificate)path.getCertificates().get(0);
      boolean vendorFound = false;

      // E.g. a subject "CN=Licenses,O=Example Vendor" gives an O value of "Example Vendor".
      for (Rdn rdn: new LdapName(certificate.getSubjectX500Principal().getName()).getRdns())
      {
        // Any O attribute counts. The type ignores case, the value doesn't.
        vendorFound |= rdn.getType().equalsIgnoreCase("O") && vendor.equals(rdn.getValue());
      }

      Signature signature = Signature.getInstance("SHA256withRSA");

      signature.initVerify(certificate.getPublicKey());
      signature.update(license.getSignedBytes());

      // Both the vendor match and the signature must hold.
      return(vendorFound && signature.verify(license.getSignature()));
    }
    catch (Exception e)
    {
      return(false);
    }
  }
}

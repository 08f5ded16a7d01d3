package be.re.lic;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Properties;
import java.util.TreeSet;

/**
 * One license, as a license file holds it: text in java.util.Properties form with the fields
 * "product", "certificates" (the vendor's X.509 certificate chain as a PkiPath) and "signature",
 * the binary ones in Base64.
 */

public class License
{
  /**
   * Properties keeps no order, so getSignedBytes sorts the names itself.
   */
  private final Properties fields = new Properties();

  /**
   * Reads a license file.
   */

  public License(InputStream in) throws IOException
  {
    fields.load(in);
  }

  public CertPath getCertificates() throws CertificateException
  {
    // A missing or malformed field makes decoding throw, not return null.
    byte[] encoded = Base64.getDecoder().decode(fields.getProperty("certificates"));

    return(CertificateFactory.getInstance("X.509").generateCertPath(new ByteArrayInputStream(encoded)));
  }

  public String getProduct()
  {
    return(fields.getProperty("product"));
  }

  public byte[] getSignature()
  {
    return(Base64.getDecoder().decode(fields.getProperty("signature")));
  }

  /**
   * Returns what the signature covers: every other field as a "name=value" line, in the order of
   * the names, in UTF-8.
   */

  public byte[] getSignedBytes()
  {
    StringBuilder result = new StringBuilder();

    // Sorting makes the bytes independent of file order, e.g. fields product and certificates give
    // "certificates=...\nproduct=...\n".
    for (String name: new TreeSet<>(fields.stringPropertyNames()))
    {
      if (!"signature".equals(name))
      {
        // Values go in as loaded, already unescaped, so a signer must build exactly these lines.
        result.append(name).append('=').append(fields.getProperty(name)).append('\n');
      }
    }

    return(result.toString().getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Writes the license file.
   */

  public void store(OutputStream out) throws IOException
  {
    fields.store(out, null);
  }
}

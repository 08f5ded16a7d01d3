package be.re.net;

import java.nio.charset.StandardCharsets;

/**
 * URI utilities.
 */

public class Util
{
  /**
   * The characters other than ASCII letters and digits that may stand in a URI path segment.
   */
  private final static String SEGMENT_CHARACTERS = "-._~!$&'()*+,;=:@";

  /**
   * Percent-encodes, as UTF-8, every character that may not stand in a URI path segment, so
   * "My Font.ttf" gives "My%20Font.ttf".
   */

  public static String escapeUriPathSegment(String segment)
  {
    byte[] bytes = segment.getBytes(StandardCharsets.UTF_8);
    StringBuilder result = new StringBuilder();

    for (int i = 0; i < bytes.length; i++)
    {
      // Masking keeps bytes 128 to 255 positive, so each byte of a multibyte character is escaped
      // alone, e.g. "é" gives "%C3%A9".
      char c = (char)(bytes[i] & 0xff);

      // The c < 128 test keeps isLetterOrDigit from accepting Latin-1 letters such as byte 0xE9.
      if (c < 128 && (Character.isLetterOrDigit(c) || SEGMENT_CHARACTERS.indexOf(c) != -1))
      {
        result.append(c);
      }
      else
      {
        result.append(String.format("%%%02X", (int)c));
      }
    }

    return(result.toString());
  }
}

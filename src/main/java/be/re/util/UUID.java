package be.re.util;

/**
 * UUID generation.
 */

public class UUID
{
  /**
   * Returns a random UUID as 8-4-4-4-12 hexadecimal digits.
   */

  public static String generateFormatted()
  {
    // A version 4 UUID in lowercase hexadecimal.
    return(java.util.UUID.randomUUID().toString());
  }
}

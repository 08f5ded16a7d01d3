package be.re.net;

/**
 * Holds a username and password pair for authentication.
 */
public interface User
{
  /**
   * Gets the password.
   */
  
  public String getPassword();
  
  
  /**
   * Gets the username.
   */
  
  public String getUsername();
  
  
  /**
   * Sets the password.
   */
  
  public void setPassword(String password);
  
  
  /**
   * Sets the username.
   */
  
  public void setUsername(String username);
}

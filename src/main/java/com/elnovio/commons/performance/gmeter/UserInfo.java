/*
 * Holds one user's group, login and name details plus a supervisor flag and a number. Values are
 * set through the full constructor and read through getters. With no setters, the no-argument
 * constructor leaves the strings null, the flag false and the number 0.
 */
package com.elnovio.commons.performance.gmeter;

public class UserInfo
{
  private String _groupName;
  private String _userName;
  private String _password;
  private String _firstName;
  private String _lastName;
  private String _nameSuffix;
  private boolean _supervisor;
  private int _userNumber;

  public UserInfo()
  {
  }

  public UserInfo( String groupName, String userName, String password, String firstName, String lastName, String nameSuffix, boolean supervisor, int userNumber )
  {
    _groupName = groupName;
    _userName = userName;
    _password = password;
    _firstName = firstName;
    _lastName = lastName;
    _nameSuffix = nameSuffix;
    _supervisor = supervisor;
    _userNumber = userNumber;
  }

  public String getGroupName()
  {
    return _groupName;
  }

  public String getUserName()
  {
    return _userName;
  }

  public String getPassword()
  {
    return _password;
  }

  public String getFirstName()
  {
    return _firstName;
  }

  public String getLastName()
  {
    return _lastName;
  }

  public String getNameSuffix()
  {
    return _nameSuffix;
  }

  public boolean isSupervisor()
  {
    return _supervisor;
  }

  public int getUserNumber()
  {
    return _userNumber;
  }

  @Override
  public String toString()
  {
    // Produces text like "Name: F L; UserName: u (Supervisor)". Password, group, suffix and number
    // are left out, and null names print as "null".
    return "Name: " + _firstName + " " + _lastName + "; UserName: " + _userName + (_supervisor ? " (Supervisor)" : "" );
  }
}

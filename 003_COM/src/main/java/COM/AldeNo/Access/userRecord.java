/*
 * Plain holder for one user's name, id, acl and password, all starting empty rather than null.
 */
package COM.AldeNo.Access;

public class userRecord
{
  public String user;
  public String id;
  public String acl;
  public char[] passwd;

  public userRecord()
  {
    this.user="";
    this.acl="";
    this.id="";
    this.passwd=new char[0];
  }
}

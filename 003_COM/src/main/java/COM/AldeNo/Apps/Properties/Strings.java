/*
 * Fixed user-facing text and key names for a property editor: menu labels, dialog titles, button
 * captions, confirmation prompts, error and status messages, and database type choices. Several
 * texts begin or end with blank lines, so they can be appended to or joined with other text, such
 * as a file name. Nothing here is computed; every member is a public static constant.
 */
package COM.AldeNo.Apps.Properties;

public class Strings
{
  public final static String  propeditor = "Property Editor";

  /**
   * Name of the version property; the notvalid message below is its matching text.
   */
  public final static String  validateprop = "ft.version";

  public final static String  propValue  = "Value:";
  public final static String  propTitle  = "Items:";

  /**
   * Menu labels, grouped by menu; the trailing dots mark entries that open a dialog.
   */
  public final static String  fileMenu  = "File";
  public final static String  openMenu  = "Open...";
  public final static String  saveMenu   = "Save";

  public final static String  editMenu   = "Edit";
  public final static String  exitMenu   = "Exit";
  
  public final static String  flushMenu  = "Flush Server";

  public final static String  searchMenu  = "Search";
  public final static String  substringMenu  = "Find by Property Name...";
  public final static String  findvalueMenu  = "Find by Value...";
  public final static String  finddescMenu  = "Find by Description...";
  public final static String  searchagainMenu  = "Find Again";

  public final static String  helpMenu   = "Help";
  public final static String  aboutMenu  = "About..";
  
  public final static String optionsMenu = "Options";

  /**
   * Label for the option that switches the database type, which pairs with dbQuestion and the type
   * names below.
   */
  public final static String  changeDatabaseMenu = "Change Database";

  public final static String  ProgramTitle  = "Oracle WebCenter Sites Properties";
  public final static String  dTitleOpen   = "Open";
  public final static String  dTitleSave   = "Save";

  /**
   * Captions for the property edit buttons; ehint describes what Accept and Reset do.
   */
  public final static String  acceptbtn  = "Accept";
  public final static String  resetbtn  = "Reset";
  public final static String  newbtn  = "New";
  public final static String  delbtn  = "Delete";
  public final static String copybtn = "Copy";
  public final static String  editbtn  = "Edit";

  /**
   * A key name rather than display text.
   */
  public final static String lastDirOpened  = "lastDirOpened";

  /**
   * Title and question shown before replacing a file that has unsaved edits; quitmsg repeats the
   * same title.
   */
  public final static String UnsavedChanges  = "Unsaved Changes!";
  public final static String LoadNewFileAnyway  = "Do you want to load a new file anyway?";

  /**
   * Despite their names, quitmsg4 and quitmsg5 ask about deleting a property, and quitmsg6 asks
   * about saving before a flush.
   */
  public final static String  quitmsg  = "Unsaved Changes!";
  public final static String  quitmsg2  = "Do you really want to quit?";
  public final static String  quitmsg3  = "Do you want to continue anyway?";
  public final static String  quitmsg4  = "Delete can not be undone!";
  public final static String  quitmsg5  = "Do you want to delete this property?";
  public final static String  quitmsg6  = "Save file before Flush?";
  public final static String  quitbtn  = " - Quit";

  public final static String  nothing  = "<no selection>";

  /**
   * File name rather than display text.
   */
  public final static String csIniFile = "aldeno.ini";
  /**
   * Prefixes that end in two line breaks, so the file name or specification follows on its own
   * paragraph.
   */
  public final static String  nofile  = "Unable to find requested file:\n\n";
  public final static String  except  = "Error saving properties to:\n\n";
  public final static String  badfile  = "Illegal file specification:\n\n";
  public final static String  nodefs  = "No class definitions defined for :\n\n";

  /**
   * Prompt for the new-property dialog, labelled by namstr and valstr.
   */
  public final static String  newprop  = "Enter the Name and Value of a New Property.";
  public final static String  namstr  = "Name:";
  public final static String  valstr  = "Value:";

  public final static String  server  = "Enter the Server to contact.";

  /**
   * makenew begins with two line breaks so it can be appended after another message.
   */
  public final static String  defsadd  = "Missing Properties Have Been Added.";
  public final static String  makenew  = "\n\nDefault Properties Loaded.";
  public final static String  notvalid  = "No valid version property found; unable to process this file.";
  
  public final static String  badServer  = "Invalid server name.";
  
  public final static String  readOnlyErr  = "The file may be read-only.";
  public final static String  accessDeniedErr  = "Access is denied";
  public final static String  copyPropertyError  = "Error copying property";
  public final static String  addPropertyError  = "Error adding property";
  /**
   * Shown when a new or copied property would reuse an existing name.
   */
  public final static String  propertyNameInUseError  = "This property name is already being used.  Please use another name.";

  /**
   * Prefixes that the failure reason follows.
   */
  public final static String errorLogin = "Login failed: ";
  public final static String errorLoginandError = "Login failed with error: ";

  /**
   * Key names rather than display text.
   */
  public final static String host = "host";
  public final static String port = "port";
  public final static String url = "url";

  /**
   * Generic failure text for a command sent to the server; Sucess is the matching completion text.
   */
  public final static String  posterr  = "An error occurred processing the command.\n\nBe sure Oracle WebCenter Sites is running; contact your System Administrator to review the error log.";
  public final static String  Sucess  = "Operation Complete.";

  /**
   * A prefix that the name of the file being backed up follows.
   */
  public final static String  bkerr  = "Error making backup copy of ";
  /**
   * Status texts for the idle and edited states.
   */
  public final static String  ready  = "Ready";
  public final static String  edited  = "Properties Edited";
  public final static String  ehint  = "Click Accept to set new value to property; Reset to restore previous value.";

  /**
   * Prompts and notices about password encryption on save; encrypt4 begins with blank lines so it
   * can follow other text.
   */
  public final static String  encrypt1  = "Passwords are not encrypted.";
  public final static String  encrypt2  = "Encrypt and save?";
  public final static String  encrypt3  = "Passwords encrypted on save.";
  public final static String  encrypt4  = "\n\nCan not edit properties!\n\nPasswords encrypted but can not be decrypted!";
  /**
   * Question asked before choosing one of the database type names that follow.
   */
  public final static String  dbQuestion  = "What type of database are you using?";

  public final static String  dbIsOracle  = "Oracle";
  public final static String  dbIsOracle9  = "Oracle9";
  public final static String  dbIsOracle10 = "Oracle10";
  public final static String oracle10Type2 = "Oracle10Type2";
  public final static String oracleType2 = "OracleType2";
  public final static String oracle9Type2 = "Oracle9Type2";
  public final static String dbIsSQL = "SQL Server";
  public final static String dbIsSybase = "Sybase";
  public final static String dbIsDB2 = "DB2";
  public final static String dbIsSqlAnywhere = "SqlAnywhere";
  public final static String dbIsHSQLDB = "HSQLDB";
  public final static String dbIsMySQL = "MySQL";
  /**
   * Captions for the closing dialog buttons.
   */
  public final static String  okButtonText = "OK";
  public final static String  exitButtonText = "Exit";
}

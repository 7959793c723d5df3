/*
 * Loads the descriptions, defaults and categories of the properties in a given properties file
 * into static tables that the find methods read. getDescriptions turns the file name into a class
 * name, tries it under several package prefixes, and falls back to an empty instance when none can
 * be loaded. It then adds entries from DescriptionList classes named in
 * propeditor-descriptions.properties, which is read as a resource or from the file's own
 * directory. Every factory clears the shared tables first, so only the most recently loaded file's
 * descriptions remain visible. Subclasses register entries through addit and setDefault from their
 * init hooks.
 */
package COM.AldeNo.Apps.Properties;

import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Descriptions
{
  /**
   * Prefixes tried in order by getDescriptions. The trailing empty entry lets the derived name
   * itself be tried as a fully qualified class name.
   */
  private static final String m_asPackage[] =
  {
      "com.ralbevex.apps.properties.",
      "com.divine.apps.properties.",
      "com.zalralix.apps.properties.",
      "COM.AldeNo.Apps.Properties.", ""
      // last must always be the empty string, used for name of class passed in
  };
  /**
   * Its keys are DescriptionList class names, and each value is the property file that class
   * describes.
   */
  private static final String PROPEDITOR_DESCRIPTIONS = "propeditor-descriptions.properties";

  /**
   * Used when no description class can be loaded; it adds no descriptions and reports a single
   * password property.
   */
  private static class Empty extends Descriptions
  {
    final static String pwords[] =
    {
      "password",
    };

    @Override
    public String[] passwords()
    {
      return pwords;
    }
  }

  /**
   * Both tables are static and shared by all instances. m_list is a TreeSet, so properties()
   * returns names in sorted order; m_map holds each name's Description.
   */
  private static Set m_list = new TreeSet();
  private final static Map m_map = new HashMap();

  public final static String user = "User Defined";

  /**
   * Hooks for subclasses to register descriptions through addit. getDescriptions calls
   * initTheVector and getDescriptionsForDB calls initDBVector; the base versions add nothing.
   */
  protected void initTheVector() {}
  public void initTheVector(String type, boolean bChanged) {}
  protected void initDBVector() {}

  public boolean EnableFlushServer () { return true;}

  public boolean m_bDBChanged = false;
  
  /**
   * Returned by the find methods for a property name that has no description.
   */
  private static final String nomsg = "No information supplied.";

  /**
   * The base class leaves defaults unchanged for every database type.
   */
  public void setOracleDefaults (boolean bWipePropsFirst) {return;}
  public void setMSSqlDefaults (boolean bWipePropsFirst) {return;}
  public void setSybaseDefaults (boolean bWipePropsFirst) {return;}
  public void setDB2Defaults (boolean bWipePropsFirst) {return;}
  public void setSqlAnywhereDefaults (boolean bWipePropsFirst) {return;}

  /**
   * returns empty descriptions object \static
   *
   * @return n/a
   */
  public final static Descriptions getEmpty()
  {
    // Clears the shared tables, so descriptions from any earlier load disappear as well.
    m_list.clear();
    m_map.clear();

    return new Empty();
  }


/**
 * returns number of properties managed by current descriptions object \static
 *
 * @return n/a
 */
public final static int getNumProps()
{
 // Counts distinct names, because addit replaces an existing entry instead of adding another.
 return m_map.size();
}


  /**
   * Used internally <pre>
   *
   * Returns the lower-cased file name of the given path.
   * If bStrip is true, the file extension is removed first.</pre> \static
   *
   * @param fname n/a
   * @param bStrip	n/a
   * @return n/a
   */
  public final static String getPropertyFile(String fname, boolean bStrip)
  {
    // Lower-casing first makes later name comparisons and class lookups independent of the case of
    // the given path.
    fname = fname.toLowerCase();
    if (bStrip)
      fname = ftUtil.nameMinusExtension(fname);
    return ftUtil.fileFromSpec(fname);
  }


  /**
   * Create a Descriptions object from file \static
   *
   * @param fname	the file name
   * @return	the descriptions for the file
   */
  public final static Descriptions getDescriptions(String fname)
  {
    Descriptions result = null;
    m_list.clear();
    m_map.clear();

    String propFileName = getPropertyFile(fname, true);
    try
    {
      Class c;
      final int length = m_asPackage.length;
      // A hyphen is not legal in a Java class name, so foo-bar becomes foo_bar. It is tried first
      // as com.ralbevex.apps.properties.foo_bar, then under the other prefixes, and finally as
      // foo_bar alone.
      String descriptionClassName = propFileName.replace( '-', '_');
      // Stops at the first class that loads and instantiates.
      for (int i = 0; i < length && result == null; ++i)
      {
        try
        {
          c = Class.forName(m_asPackage[i] + descriptionClassName);
          result = (Descriptions) c.newInstance();
        }
        catch (ClassNotFoundException e) {}
      }
    }
    catch (Exception | Error e) {}
    
    // The empty fallback skips initTheVector, while a loaded class fills the tables through it.
    if (result == null)
      result = new Empty();
    else
      result.initTheVector();

    //add more descriptions from classes listed in the new file
    //propeditor-descriptions.properties
    Properties propDescriptionLists;
    // The resource takes precedence; the file beside the given path is read only when the resource
    // cannot be found.
    if ((propDescriptionLists = ftUtil.getResourceAsProperties(PROPEDITOR_DESCRIPTIONS)) != null)
    {
      log().trace("Loading property description classes from "+PROPEDITOR_DESCRIPTIONS);
      populateDescForFile(propFileName, propDescriptionLists);
    }
    else
    {
      //look in the directory of the given file as a last ressort
      String propDescFile = ftUtil.pathFromSpec(fname)+File.separator+PROPEDITOR_DESCRIPTIONS;
      InputStream fis = null;
      try {
        fis = Files.newInputStream(nioPath.get(propDescFile));
        if( fis != null )
        {
          propDescriptionLists = new Properties();
          propDescriptionLists.load(fis);
          populateDescForFile(propFileName, propDescriptionLists);
          fis.close();
        }
      } catch (FileNotFoundException e) {
        //We can ignore this silently, expect this file to not be present most of the time
      } catch (IOException ioe) {
        log().error("Unable to find "+PROPEDITOR_DESCRIPTIONS+" file in current directory"+ioe.getMessage());
      }
    }

    return result;
  }

  /**
   * iterate over all registered description list classes and grab just those
   * needed for the current file
   */
  private static void populateDescForFile(final String propFileName, final Properties propDescriptionLists)
  {
      for (Enumeration propNames = propDescriptionLists.propertyNames(); propNames.hasMoreElements();)
      {
        String descriptionListClassName = propNames.nextElement().toString();
        String propertyFile = propDescriptionLists.getProperty(descriptionListClassName);
        log().trace("Found property description class "+descriptionListClassName+" for file "+propertyFile);
        try
        {
          // Only entries whose configured file has the same lower-cased, extension-stripped name
          // as the file being loaded are instantiated.
          if (propFileName.equalsIgnoreCase(getPropertyFile(propertyFile,true)))
          {
            DescriptionList dl = (DescriptionList) Class.forName(descriptionListClassName).newInstance();
            // A class that describes some other file is only logged; its descriptions are still
            // added below.
            if (!propFileName.equalsIgnoreCase(getPropertyFile(dl.name(),true)))
            {
              log().error("Property file configuration error: " +
                  descriptionListClassName + " does not provide descriptions for " +
                  propertyFile  + " but in fact provides descriptions for " +
                  dl.name() + ".  Check configuration.");
            }

            for (Iterator it = dl.iterator();it.hasNext();)
            {
              Description pd = (Description) it.next();
              // Added through addit, so a name that is already present keeps its single list entry
              // but takes this description.
              addit(pd.name(), pd.description(), pd.defaultValue(), pd.category());
            }
          }
        }
        catch (ClassNotFoundException cnf)
        {
          // A failure for one class is logged and the loop continues with the remaining entries.
          log().error("ClassNotFoundException registering property descriptions: " + cnf.toString()+".  Check the configuration file for an invalid class name.");
        }
        catch (InstantiationException i)
        {
          log().error("InstantiationException registering property descriptions: " + i.toString());
        }
        catch (IllegalAccessException ia)
        {
          log().error("IllegalAccessException registering property descriptions: " + ia.toString());
        }
      }
  }

  /**
   * Returns the logger for this class
   * @return Log instance for this class
   */
  private static Log log()
  {
      return LogFactory.getLog("oracle.wcsites");
  }


  /**
   * create a Descriptions object for database
   * return null if there are none.
   *
   */
  public final static Descriptions getDescriptionsForDB(String fname)
  {
    String t;
    Descriptions d;
    Class c;

    // Unlike getDescriptions, this searches only the COM.AldeNo.Apps.Properties package and
    // adds nothing from propeditor-descriptions.properties.
    t = getPropertyFile(fname, true);
    t = t.replace ('-', '_');
    m_list.clear();
    m_map.clear();

    try
    { c = Class.forName("COM.AldeNo.Apps.Properties." + t);
      d = (Descriptions) c.newInstance();
      d.initDBVector();
      return d;
    }
    catch (Exception | Error e) 
    { return null; }

  }

  public final static Iterator properties()
  {
    return m_list.iterator();
  }

  public final static String findcategory(String s)
  {
    String result = nomsg;

    Description ds;

    // The find methods share one pattern: look up the name and fall back to nomsg when it has no
    // entry.
    if ((ds = (Description) m_map.get(s)) != null)
      result = ds.category();

    return result;
  }

  public final static String finddesc(String s)
  {
    String result = nomsg;

    Description ds;

    if ((ds = (Description) m_map.get(s)) != null)
      result = ds.description();

    return result;
  }

  public final static String finddef(String s)
  {
    String result = nomsg;

    Description ds;

    if ((ds = (Description) m_map.get(s)) != null)
      result = ds.defaultValue();

    return result;
  }

  /**
   * Null here means no password properties; the empty fallback reports password instead.
   */
  public String[] passwords()
  {
    return null;
  }

  public String decrypt(String sInput)
  {
    // Both directions delegate to ftCrypto.
    return ftCrypto.decrypt(sInput);
  }

  public String encrypt(String sInput)
  {
    return ftCrypto.encrypt(sInput);
  }

  protected final static void addit(String property, String description, String value, String category)
  {
    // The name is checked before the put, so m_list gains only new names, while m_map keeps the
    // most recently added description.
    if (!m_map.containsKey(property))
      m_list.add(property);
    m_map.put(property, new Description(property, description, value,
    category));
  }

  protected final static void setDefault(String property, String value)
  {
    Description  ds;

    // Only changes an existing entry, keeping its description and category; a default for an
    // unknown name is ignored.
    if ((ds = (Description) m_map.get(property)) != null)
    { m_map.put (property, new Description (property, ds.description(), value,
      ds.category())); }
  }

}

package COM.AldeNo.Util;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.PropertyLocator;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sites.nio.nioUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

public class Utils
{
	private final PropertyLocator classPathPropertyLocator = new PropertyLocatorClasspathImpl();
	private final String CONFIG_FOLDER_NAME = "config";
	
	private static final Log LOGGER = LogFactory.getLog("oracle.wcsites.Utils");
	
	public PropertyLocator getClassPathLocator()
	{		
		return this.classPathPropertyLocator;
	}
	
	public String getConfigFolderName()
	{		
		return this.CONFIG_FOLDER_NAME;
	}
	
	private static final String[]  charsToEscape = new String[] {"'", "\"", ";", ":", "<", ">", "%", "?"};
	private static final String ESCAPED_SINGLE_QUOTE = "''";
	private static final String SINGLE_QUOTE = "'";
	
	public static String getCharsToEscape(){
		return StringUtils.join(charsToEscape, ",");
	}
	
	
	/**
	 * cleanString function cleans the unsecure String. The URL-decoded input string is checked against the 
	 * list of invalid characters. If it contains any of them then the encoded string is returned,
	 * otherwise the input is returned unchanged.
	 * 
	 * @param value input string 
	 * @return  encoded string
	*/
	public static String cleanString(final String value)
	{
		if(null == value) return value;
		
		try {
			String decodedValue = URLDecoder.decode(value, "utf-8");
			
			if (StringUtils.containsAny(decodedValue, "<>:;%?'"))
			{
				return EncodeString(value);
			}
		} catch (Exception ex) {
		}
		
		return value;
	}
	
	/**
    * EncodeString converts the dangerous chars in string to html entity
    * @param input String
    * @return String
    */
	public static String EncodeString(String input)
	{
		StringBuffer sb=new StringBuffer();
			
		if (null == input)
		{
			return input;
		}
		
		char x;
		for (int i=0; i < input.length(); i++) {
			x = input.charAt(i);
			if (
					x != '<' && 
					x != '>' && 
					x != '&' && 
					x != '"' && 
					x!='\'' &&
					x >= 0x20
				)
			{
				sb.append(x);
			}
			else
			{
				sb.append("&#");
				sb.append(Integer.toString(x));
				sb.append(";");
			}
		}
			
		return sb.toString();
	}
	
	/* EncodeString converts the dangerous chars in string to html entity
     * @param input String
     * @return String
     * 
     * This method is called with one more parameter, encodeInclusion.
	 * encodeInclusion parameter identifies the set of characters that must be encoded.
     * If character does not exist in encodeInclusion then it is not encoded.
	 * */
	public static String EncodeString(String input, String encodeInclusion)
		{
			StringBuffer sb=new StringBuffer();
			
			if (null == input)
			{
				return input;
			}
			
			char x;
				for (int i=0; i < input.length(); i++) {
				x = input.charAt(i);
				if (encodeInclusion.indexOf(x) == -1 )
				{
					sb.append(x);
				}
				else
				{
					sb.append("&#");
					sb.append(Integer.toString(x));
					sb.append(";");
				}
			}
			
			return sb.toString();
	}	
	
	/**An utility method to check if the platform is using NIO FileSystem,
	 * based on the prefix of the shared directory.
	 * 
	 * @return boolean flag to identify NIO file system.
	 */
	public static boolean isNIO() {
		List<String> nioPrefixes = null;
		nioPrefixes = nioUtil.getNIOPrefixes();
		String sharedDir=KeyValueStoreProvider.getStore().getValue("wcsites.shared").toString();
		for (String nioPrefix : nioPrefixes) {
			if (sharedDir.toLowerCase().startsWith(nioPrefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param endWithSeperator  pass 'true' to return home value ending with separator else
	 *            'false' to return only home value.
	 * @return homeDirectory
	 * 
	 *         This method fetches the home value from the classpath properties
	 */
	public String getHomeDirectory(final boolean endWithSeperator)
	{
	  String homeDir = "";
	  try
	  {
		 homeDir = getClassPathLocator().getValue("sites.home");
		 if (StringUtils.isNotBlank(homeDir))
		 {
			homeDir = ftUtil.osSafeSpec(homeDir);
		    if (endWithSeperator && (!homeDir.endsWith(File.separator)))
		    {
		      homeDir += File.separator;
		    }
		 }
	  }
	  catch (Exception e)
	  {
		LOGGER.error("Product home directory setting sites.home was not found on the classpath.", e);
	  }
	  return homeDir;
	}
	
	/**
	 * 
	 * @param endWithSeperator  pass 'true' to return config value ending with separator else
	 *            'false' to return only config value.
	 * @return configDir
	 * 
	 *         This method fetches the config value from the classpath properties
	 */
	public String getConfigDirectory(final boolean endWithSeperator)
	{
	  String configDir = "";
	  try
	  {
		 configDir = getClassPathLocator().getValue("sites.config");
		 if (StringUtils.isNotBlank(configDir))
		 {
			 configDir = ftUtil.osSafeSpec(configDir);
		    if (endWithSeperator && (!configDir.endsWith(File.separator)))
		    {
		      configDir += File.separator;
		    }
		 }
	  }   
	  catch (Exception e)
	  {
		LOGGER.error("Product config directory setting sites.config was not found on the classpath.", e);
	  }
	  return configDir;
	}
	
	/**
	 * 
	 * @param endWithSeperator  pass 'true' to return config value ending with separator else
	 *            'false' to return only config value.
	 * @return configDir
	 * 
	 *         This method fetches the config value from the classpath properties,
	 *         falling back to the config folder under the AppLogic root
	 */
	public String getConfigDirectory(final boolean endWithSeperator, ftAppLogic applogic)
	{
	  String configDir = getConfigDirectory(endWithSeperator);
	  
	  //check if not specified in the properties and calculate from AppLogic Root
	  if(StringUtils.isBlank(configDir))
	  {
		String appLogicRootDir = ftAppLogic.getRoot();
		if (StringUtils.isNotBlank(appLogicRootDir))
		{
		 if (!appLogicRootDir.endsWith(File.separator))
		 {
			 appLogicRootDir += File.separator;
		 }
		 configDir = appLogicRootDir + CONFIG_FOLDER_NAME;
		 if (endWithSeperator)
			 configDir += File.separator;
		}
	  }
	  
	  return configDir;
	}
	
	/**
     * Returns directory of given classpath file
     * 
     * @param fileName name of the file
     * @return directory of the file
     */
    public static String getDirectoryFromClasspathFile(final String fileName, final boolean endWithSeperator)
    {
      String dir = "";
      try
      {
        Resource resource = new ClassPathResource(fileName);
        dir = resource.getFile().getParentFile().getAbsolutePath();
        if (StringUtils.isNotBlank(dir))
		{
               dir = ftUtil.osSafeSpec(dir);
		    if (endWithSeperator && (!dir.endsWith(File.separator)))
		    {
		      dir += File.separator;
		    }
		}
      }
      catch (IOException e)
      {
        dir = "";
        LOGGER.error("Could not determine directory of classpath file: " + fileName, e);
      }
      return dir;
    }
    
    /**
     * Returns path of given classpath file
     * 
     * @param fileName name of the file
     * @return path of the file
     */
    public static String getPathOfFileInClasspath(final String fileName)
    {
      String file = "";
      try
      {
        Resource resource = new ClassPathResource(fileName);
        file = resource.getFile().getAbsolutePath();
      }
      catch (IOException e)
      {
        file = "";
        LOGGER.error("Could not determine path of classpath file: " + fileName, e);
      }
      return file;
    }
	
    /** Performs basic validation of a string for characters considered to be not valid for a Sites' key.
     * @return boolean identifying if the String only contains allowed characters.
     * @param key is the string that will be validated.
     */
    public static boolean isValidString(final String key){
        boolean success = true;

        if (key != null){
            try
            {
                for(String chars : charsToEscape)
                {
                    if (key.contains(chars))
                    {
                        success = false;
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                System.out.println(ex.getMessage());
                success = false;
            }
        }
        if (!success){
        	LOGGER.error("Invalid characters ("+StringUtils.join(charsToEscape, ",")+") found in : " + key);        			
        	}
        return success;
    }		
    
    /** Performs basic validation of a string for characters considered to be not valid for a Sites' key.
     * @return boolean identifying if the String only contains allowed characters.
     * @param key is the string that will be validated.
     * @param addCharacters can be null; additional characters considered not valid.
     * @param replace is a boolean indicating if addCharacters replace the default characters instead of being added to them.
     */
    public static boolean isValidString(final String key,final String[] addCharacters, final boolean replace){
        boolean success = true;

        if (key != null){
            try
            {
                List<String> inValidChars=new ArrayList<String>();
                if(!replace) inValidChars.addAll(Arrays.asList(charsToEscape));
                if(addCharacters!=null && addCharacters.length!=0) inValidChars.addAll(Arrays.asList(addCharacters));
                for(String chars : inValidChars)
                {
                    if (key.contains(chars))
                    {
                        success = false;
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                System.out.println(ex.getMessage());
                success = false;
            }
        }
        if (!success){
        	LOGGER.error("Invalid characters ("+StringUtils.join(charsToEscape, ",")+") found in : " + key);        			
        	}
        return success;
    }		
    
    /** Escapes single quotes for strings being used in sql queries.
     * @return String where single quotes are escaped.
     * @param value is the string that will be escaped.
     */
    public static String escapeSql(final String value){
    	if ((null != value)){
    		return value.replaceAll(SINGLE_QUOTE, ESCAPED_SINGLE_QUOTE);
    	}
    	return null;
    }
    
    /** Unescapes single quotes for strings being used in sql queries.
     * @return String where escaped single quotes are replaced with a single quote.
     * @param value is the string that will be unescaped.
     */
    public static String unescapeSql(final String value){
    	if ((null != value)){
    		return value.replaceAll(ESCAPED_SINGLE_QUOTE, SINGLE_QUOTE);
    	}
    	return null;
    }

    
    public static String evaluateRegex(final String inputString, final String regExKey, final int lengthLimit) throws Exception{
    	if ( inputString.length() > lengthLimit) {
			throw new Exception("Invalid input. The maximum length of " + lengthLimit +" characters was exceeded.");
		}    	
    	String regEx = KeyValueStoreProvider.getStore().getValue(regExKey).toString();
    	Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(inputString);

		if (matcher.find()) {
			return inputString;
		} else {
			throw new Exception("Invalid input. Please conform to regex " + regEx);
		}
    }

	public static String[] stripXSS(final String[] value) {
		if("true".equals(KeyValueStoreProvider.getStore().getValue("wcsites.stripXSS").toString())){
			for (int i = 0; i < value.length; i++){
				if (value[i] != null && !value[i].isEmpty() )
				{
					List<Pattern> scriptPattern = new ArrayList<Pattern>();
					scriptPattern.add(Pattern.compile("<script(.*?)>|</script>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
					scriptPattern.add(Pattern.compile("src[\r\n]*=[\r\n]*\\'(.*?)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
					scriptPattern.add(Pattern.compile("eval\\((.*?)\\)|expression\\((.*?)\\)|javascript:|vbscript:|onload(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL));
					// Remove all sections that match a pattern
					for (Pattern pattern : scriptPattern) {
						value[i] = pattern.matcher(value[i]).replaceAll("");
					}
				}
			}
		}
		return value;
	}
}

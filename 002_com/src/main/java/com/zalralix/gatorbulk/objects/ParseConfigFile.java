/*
 * Loads a key=value text file into a table once, in the constructor, and then serves every lookup
 * from that in-memory table. Each lookup method has a different strictness. lookupValue ends the
 * process on a missing or empty value, and lookupEmptyValue ends it only on a missing one.
 * lookupOptionalValue returns null instead of exiting, and lookupEncryptedValue also decrypts the
 * three password keys.
 */
package com.zalralix.gatorbulk.objects;

import COM.AldeNo.Interfaces.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.sites.nio.nioPath;

public class ParseConfigFile
{

    /**
     * Maps each property name to its value text; a key that appears again on a later line replaces
     * the earlier value.
     */
    private Hashtable configValues = new Hashtable();
    /**
     * Only these keys go through Utilities.decryptString in lookupEncryptedValue; every other key
     * is returned as stored.
     */
    private static String[] encryptedProperties = {"inputJdbcPassword",
                                                   "outputJdbcPassword",
                                                   "adminUserPassword"};

    /**
     * The ParseConfigFile constructor reads key=value properties from the
     * given config file. Lines starting with '#' are skipped.
     */
    public ParseConfigFile(String filename)
    {
        BufferedReader in = null;
        String str = null;

        try
        {
            Path inputPath = nioPath.get(filename);
            InputStream inputStream = Files.newInputStream(inputPath);
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            in = new BufferedReader(new InputStreamReader(bis));


            while ((str = in.readLine()) != null)
            {
                // Only a '#' in the very first column marks a comment; leading spaces or a later
                // '#' stay part of the data, and nothing is trimmed.
                if (str.length() > 0 && str.charAt(0) == '#') // commented out string property
                    continue; // skip
                // Every '=' is a delimiter and empty tokens are dropped, so a blank line gives
                // zero tokens and is ignored, "key=" gives one token, and "a==b" reads the same as
                // "a=b".
                StringTokenizer st = new StringTokenizer(str, "=");
                // A key with nothing after '=' (or with no '=' at all) is stored with an empty
                // string, which lookupValue rejects but lookupEmptyValue accepts.
                if (st.countTokens() == 1)
                {
                    String property = st.nextToken();
                    configValues.put(property, "");
                }
                else if (st.countTokens() > 2)
                {
                    // More than two tokens means the value itself held '=' signs, so they are
                    // rejoined: "url=a?b=c" stores "a?b=c", though a run such as "==" comes back
                    // as a single '='.
                    String property = st.nextToken();
                    String value = st.nextToken();
                    while (st.hasMoreTokens())
                    {
                        value = value + "=" + st.nextToken();
                    }
                    configValues.put(property, value);
                }
                else if (st.countTokens() == 2)
                {
                    String property = st.nextToken();
                    String value = st.nextToken();
                    configValues.put(property, value);
                }
            }
        }
        catch (FileNotFoundException fnfe)
        {
            System.out.println("File: " + filename + " not found. Exiting");
            System.exit(1);
        }
        catch (IOException ioe)
        {
            // Other read errors are only printed, and the constructor still returns, keeping
            // whatever lines were parsed before the failure.
            System.out.println("IOException error: " + ioe.getMessage());
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch(IOException ioe){}
            }
        }
    }

    /**
     * lookupValue() searches the Config properties for a particular property
     * value and returns it. The method performs a system exit if the given
     * parameter is not found or the value is the empty string.
     */
    public String lookupValue(String property)
    {
        String retval = lookupEmptyValue(property);
        // A missing key never reaches this check, because lookupEmptyValue has already exited the
        // process for it.
        if (retval.compareTo("") == 0)
        {
            System.out.println("Empty value for required configuration parameter " + property);
            System.exit(1);
        }
        return retval;
    }

    /**
     * lookupEmptyValue() searches the Config properties for a particular
     * property value and returns it. The method performs a system exit if the
     * given parameter is not found.
     */
    public String lookupEmptyValue(String property)
    {
        Object value = null;
        value = configValues.get(property);
        if (value == null)
        {
            System.out.println("Could not find value for configuration parameter " + property);
            System.exit(1);
        }
        return value.toString();
    }


    /**
     * lookupOptionalValue() searches the Config properties for a particular
     * property value and returns it. The method does not exit when parameter
     * is not found.
     */
    public String lookupOptionalValue(String property)
    {
        Object value = null;
        value = configValues.get(property);
        if (value == null)
        {
            return null;
        }
        return value.toString();
    }


    /**
     * A missing key ends the process as in lookupEmptyValue; the fixed key list is wrapped in a
     * new list on each call only to test membership.
     */
    String lookupEncryptedValue(String property)
    {
        String value = lookupEmptyValue(property);
        ArrayList encryptedPropertyList = new ArrayList(Arrays.asList(encryptedProperties));
        if (encryptedPropertyList.contains(property))
            value = Utilities.decryptString(value);
        return value;
    }

}

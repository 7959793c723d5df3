/*
 * Loads a properties file into an Apache Commons Configuration object, with a layout object
 * keeping the file's comments and order, and writes it back on save. getSecureOrNormalProperty
 * swaps the keystore placeholder for the stored password. save first moves each changed installer
 * password into the keystore and puts the placeholder in its place, so the file it writes holds
 * the placeholder, not the password.
 */
package COM.AldeNo.Properties;

import COM.AldeNo.Util.SecureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.configuration2.PropertiesConfigurationLayout;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertiesConfiguration {
    private static final Log LOGGER = LogFactory.getLog("oracle.wcsites.security.context");
    private org.apache.commons.configuration2.PropertiesConfiguration config = new org.apache.commons.configuration2.PropertiesConfiguration();
    private PropertiesConfigurationLayout layout = new PropertiesConfigurationLayout();
    /**
     * Path that save writes to; each constructor sets it to the file it loaded, so save overwrites
     * that same file.
     */
    private String propertyFile = "";

    public PropertiesConfiguration(String fileName) throws FileNotFoundException, ConfigurationException {
        this.propertyFile = fileName;
        this.layout.load(this.config, (new InputStreamReader(new FileInputStream(fileName))));
    }

    public PropertiesConfiguration(File fileName) throws FileNotFoundException, ConfigurationException {
        this.propertyFile = fileName.getAbsolutePath();
        this.layout.load(this.config, (new InputStreamReader(new FileInputStream(fileName))));
    }

    public PropertiesConfiguration(URL url) throws FileNotFoundException, ConfigurationException {
        // Only the file part of the URL is used, and it is opened as a local path.
        this.propertyFile = url.getFile().toString();
        this.layout.load(this.config, (new InputStreamReader(new FileInputStream(url.getFile()))));
    }

    public Object getSecureOrNormalProperty(final String pwdKey) {
        String userKey = SecureUtils.INSTANCE.getUserKeyOfPwdKey(pwdKey);
        if (null == userKey) {
            // Keys with no user key are returned exactly as stored, which may be null, or a List
            // when the key repeats.
            return config.getProperty(pwdKey);
        } else {
            String inMemoryPwdValue = (String) config.getProperty(pwdKey);
            LOGGER.debug("Returning inMemory password for password key: " + pwdKey);
            // Only the placeholder means the real password lives in the keystore
            if (!"<saved in keystore>".equals(inMemoryPwdValue)) {
                return inMemoryPwdValue;
            }

            LOGGER.debug("Fetching the password from KeyStore for the userKey: " + userKey);
            return String.valueOf(oracle.fatwire.security.common.SecureUtility.INSTANCE.getPasswordOfUserKey(userKey));
        }
    }

    public Object getProperty(String key) {
        return this.config.getProperty(key);
    }

    public void setProperty(String key, Object value) {
        this.config.setProperty(key, value);
    }

    public void save() throws ConfigurationException, IOException {
        String userKey = null;
        String userName = null;
        String pwd = null;
        for (final String installerPwdKey : SecureUtils.INSTANCE.getInstallerPasswordKeys()) {
            userKey = SecureUtils.INSTANCE.getUserKeyOfPwdKey(installerPwdKey);
            // Arrays.asList wraps the raw value as a single element, and join turns a missing user
            // property into an empty string, so the check below is what skips users with no name.
            userName = StringUtils.join(Arrays.asList(config.getProperty(userKey)), ",");
            pwd = (String) config.getProperty(installerPwdKey);
            if (null != userName && !"".equalsIgnoreCase(userName)) {
                // The placeholder means the password is already stored and unchanged, so it is
                // left alone; any other text counts as a new password.
                if ("<saved in keystore>".equalsIgnoreCase(pwd)) {
                    LOGGER.debug("[PC.save] Password is not modified, so not saving");
                } else {
                    LOGGER.debug("Saving Credential for user: " + userName);
                    oracle.fatwire.security.common.SecureUtility.INSTANCE.saveCredentials(userKey, userName, pwd.toCharArray());
                    this.config.setProperty(installerPwdKey, null);
                    this.config.setProperty(installerPwdKey, "<saved in keystore>");
                }
            } else {
                LOGGER.debug("[PC.save] Empty or null username.");
            }
        }
        // Runs after the loop so the file is written with placeholders in place of the passwords.
        this.layout.save(this.config, new FileWriter(propertyFile));
    }
}

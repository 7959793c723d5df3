/*
 * Converts one stored configuration string to an int or boolean, with null or blank text meaning 0
 * or false.
 */
package COM.AldeNo.Properties;

public class ProductConfigurationValue {
    private String value = null;

    public ProductConfigurationValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public int toInteger() {
        int retval = 0;
      if (org.apache.commons.lang3.StringUtils.isNotBlank(this.value)) {
        // Trimming replaces the stored text, so toString then returns it trimmed; " 42 " gives 42,
        // and non-numeric text throws NumberFormatException.
        value = value.trim();
        retval = Integer.parseInt(this.value);
      }

        return retval;
    }

    public boolean toBoolean() {
        boolean retval = false;
        if (org.apache.commons.lang3.StringUtils.isNotBlank(this.value)) {
            value = value.trim();
            // Case is ignored: "YES" gives true, while "1" gives false.
            retval = "true".equalsIgnoreCase(this.value) || "yes".equalsIgnoreCase(this.value);
        }

        return retval;
    }
}

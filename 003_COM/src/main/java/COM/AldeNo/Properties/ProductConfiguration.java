/*
 * Holds one product configuration property as a plain data bean: its current and default value,
 * the allowed values, its grouping, per-server values and flags for how it may be shown or
 * changed. Jackson uses the annotated order when writing the bean as JSON, so a new field needs a
 * place in that list if its position in the output matters. Values are kept as raw strings, and
 * getProductConfigurationValue wraps the current value so callers can read it as an int or
 * boolean.
 */
package COM.AldeNo.Properties;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Defines the attributes of Product Configuration properties.
 */
@JsonPropertyOrder({"key", "value", "valid_values", "defaultValue" , "category", "subcategory", "global",
                        "localServerValues", "hide", "readonly", "restart_required",  "deprecated", "description" })
public class ProductConfiguration {

    // Property name; no constructor or setter checks it, so it may be null.
    private String key;

    private String value;

    private String defaultValue;

    private String category;

    private String subcategory;

    private String description;

    // When true the property has one value everywhere; when false, the entries of
    // localServerValues hold per-server values, and toString prints them.
    private boolean global;

    private boolean hide;

    private boolean readonly;

    private boolean restart_required;

    private boolean deprecated;

    // Starts as an empty map so toString can call isEmpty on a bean that never had local values
    // set; each key is printed as localServer and each value as localValue.
    private Map<String, String> localServerValues = Collections.emptyMap();

    // Starts empty rather than null; the twelve-argument constructor replaces it with whatever
    // list it is given, null included.
    private List<String> valid_values = Collections.emptyList();

    /**
     * Default Constructor.
     */
    public ProductConfiguration() {
    }

    /**
     *
     * @param key String
     * @param value String
     * @param defaultValue String
     * @param category String
     * @param description String
     * @param global boolean
     */
    public ProductConfiguration(String key, String value, String defaultValue, String category,
                                String description, boolean global) {
        // Fills only six fields: subcategory stays null, every flag but global stays false, and
        // both collections keep their empty defaults.
        this.key = key;
        this.value = value;
        this.defaultValue = defaultValue;
        this.category = category;
        this.description = description;
        this.global = global;
    }

    /**
     *
     * @param key String
     * @param value String
     * @param validValues List
     * @param defaultValue String
     * @param category String
     * @param subcategory String
     * @param global boolean
     * @param hide boolean
     * @param readonly boolean
     * @param restartRequired boolean
     * @param deprecated boolean
     * @param description String
     */

    public ProductConfiguration(String key, String value, List validValues, String defaultValue, String category,
                                String subcategory, boolean global,
                                boolean hide, boolean readonly,
                                boolean restartRequired,
                                boolean deprecated, String description) {
        // Assigns every field through its setter; the raw List is accepted unchecked, so nothing
        // verifies that its elements are Strings.
        setKey(key);
        setValue(value);
        setValid_values(validValues);
        setDefaultValue(defaultValue);
        setCategory(category);
        setSubcategory(subcategory);
        setGlobal(global);
        setHide(hide);
        setReadonly(readonly);
        setRestart_required(restartRequired);
        setDeprecated(deprecated);
        setDescription(description);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    ProductConfigurationValue getProductConfigurationValue() {
        // Builds a new wrapper on each call from the value at that moment, so a later setValue
        // does not change a wrapper already returned.
        return new ProductConfigurationValue(getValue());
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public boolean isRestart_required() {
        return restart_required;
    }

    public void setRestart_required(boolean restart_required) {
        this.restart_required = restart_required;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public List<String> getValid_values() {
        return valid_values;
    }

    public void setValid_values(List<String> valid_values) {
        this.valid_values = valid_values;
    }

    public Map<String, String> getLocalServerValues() {
        return localServerValues;
    }

    public void setLocalServerValues(Map<String, String> localServerValues) {
        this.localServerValues = localServerValues;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        String toStringValue = String.format("Product Configuration --- key=%s | value=%s | default value=%s | global=%b", key, value, defaultValue, global);
        // Local values are printed only for a non-global property with at least one entry; for
        // example global=false with {s1=8080} appends " | local server values [ {localServer=s1
        // localValue=8080} ]", while global=true leaves the map out even when it has entries.
        if (!global && !localServerValues.isEmpty()) {
            toStringValue += " | local server values [ ";
            for(Map.Entry<String, String> entry : localServerValues.entrySet()) {
                toStringValue += String.format("{localServer=%s localValue=%s} ", entry.getKey(), entry.getValue());
            }
            toStringValue += "]";
        }
        return toStringValue;
    }
}

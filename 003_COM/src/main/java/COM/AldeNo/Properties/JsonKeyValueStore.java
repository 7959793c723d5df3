/*
 * Product configuration store read from the JSON file wcs_properties.json in the directory named
 * by the sites.config system property. The file holds a list of ProductConfiguration entries; the
 * store is ready once the file exists, and initialize and reload replace every entry with the
 * file's contents.
 */
package COM.AldeNo.Properties;

import COM.AldeNo.Util.SecureUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: JsonKeyValueStore.java
 * </p>
 * <p>
 * Description: StandardKeyValueStore whose configurations are loaded from the JSON file in the
 * sites configuration directory.
 * </p>
 */
public class JsonKeyValueStore extends StandardKeyValueStore {

	private final Log log = LogFactory.getLog("oracle.wcsites.jsonKeyValueStore");

	/**
	 * Store without secure utils; see {@link KeyValueStoreProvider}.
	 */
	public JsonKeyValueStore() {
		super();
	}

	/**
	 * @param secureUtils utils used to read passwords from the key store, may be null
	 */
	public JsonKeyValueStore(SecureUtils secureUtils) {
		super(secureUtils);
	}

	/**
	 * @return {@code true} once the JSON file can be read
	 */
	public boolean isReady() {
		for (Path p : jsonFilePath()) {
			if (Files.isReadable(p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Load all configurations from the JSON file.
	 */
	public void initialize() {
		load();
	}

	/**
	 * Reload all configurations from the JSON file.
	 *
	 * @return {@code true} if the file was read
	 */
	public boolean reload() {
		return load();
	}

	@Override
	public void refresh() {
		load();
	}

	/**
	 * @return the paths of the JSON configuration file, empty if sites.config is not set
	 */
	List<Path> jsonFilePath() {
		List<Path> paths = new ArrayList<Path>();
		String sitesConfig = System.getProperty("sites.config");
		if (StringUtils.isNotBlank(sitesConfig)) {
			paths.add(Paths.get(sitesConfig, KeyValueStoreProvider.JSON_FILE));
		}
		return paths;
	}

	private boolean load() {
		for (Path p : jsonFilePath()) {
			if (!Files.isReadable(p)) {
				continue;
			}
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			try (InputStream in = Files.newInputStream(p)) {
				List<ProductConfiguration> pcs = mapper.readValue(in, new TypeReference<List<ProductConfiguration>>() {
				});
				setIntoProductConfigurations(pcs, true);
				log.debug("Loaded key-value store from " + p);
				return true;
			} catch (Exception e) {
				log.error("Could not read key-value store from " + p, e);
			}
		}
		return false;
	}
}

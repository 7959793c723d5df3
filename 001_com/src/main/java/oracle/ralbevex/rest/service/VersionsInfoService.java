/*
 * HK2 contract that reports version information as untyped maps: all versions at once, one named
 * version, or the metadata catalog for one version.
 */
package oracle.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;

import java.util.Map;

import oracle.ralbevex.rest.standard.exceptions.RESTException;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface VersionsInfoService {

	RESTResponse<Map> getAllVersionsInfo(RuntimeContext rc) throws RESTException;

	RESTResponse<Map> getVersionInfo(RuntimeContext rc, String version) throws RESTException;

	RESTResponse<Map> getMetadataCatalogForVersion(RuntimeContext rc, String version) throws RESTException;
}

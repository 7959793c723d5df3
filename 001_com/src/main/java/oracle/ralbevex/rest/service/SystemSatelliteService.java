/*
 * Create, read, update and delete operations for system satellite records, each taking the
 * request's RuntimeContext and wrapping its single or collection bean in a RESTResponse.
 */
package oracle.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.SystemSatelliteBean;
import com.ralbevex.rest.beans.SystemSatellitesBean;

public interface SystemSatelliteService {
	RESTResponse<SystemSatellitesBean> getSystemSatellites(RuntimeContext rc) throws ServiceException;
	RESTResponse<SystemSatelliteBean> getSystemSatellite(RuntimeContext rc, String assetId) throws ServiceException;
	RESTResponse<SystemSatelliteBean> createSystemSatellite(RuntimeContext rc, SystemSatelliteBean systemSatellite) throws ServiceException;
	RESTResponse<SystemSatelliteBean> updateSystemSatellite(RuntimeContext rc, SystemSatelliteBean systemSatellite) throws ServiceException;
	/**
	 * Deletion is keyed by satellite id and still answers with a SystemSatelliteBean, while single
	 * lookup takes an asset id.
	 */
	RESTResponse<SystemSatelliteBean> deleteSystemSatellite(RuntimeContext rc, String satelliteId) throws ServiceException;
}

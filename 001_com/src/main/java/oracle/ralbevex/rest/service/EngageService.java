/*
 * HK2 contract that returns, for a given profile id and profile type, a REST response holding an
 * untyped list of segments.
 */
package oracle.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;

import java.util.List;

import oracle.ralbevex.rest.standard.exceptions.RESTException;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface EngageService {

    RESTResponse<List> getSegments(RuntimeContext rc, String profileId, String profileType) throws RESTException;

}

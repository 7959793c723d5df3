/*
 * The A/B tests of a site through the asset API's ABTestAssetManager: the tests shared to the site
 * with their state and dates, one test as an asset bean (converted as the developer tools'
 * export does), and stopping a test. A test that does not exist gives NotFoundException; a state
 * the manager cannot set gives BadRequestException.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.rest.BadRequestException;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ABTest;
import com.ralbevex.rest.beans.ABTestsBean;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.service.ABTestsService;
import com.ralbevex.rest.util.AssetJAXBSerializer;

public class ABTestsServiceImpl extends BaseService implements ABTestsService {

	/**
	 * Lists only tests whose Publist attribute contains sitename itself; a test without that
	 * attribute is skipped.
	 */
	@Override
	public RESTResponse<ABTestsBean> getABTests(RuntimeContext context, String sitename) throws ServiceException {
		ABTestAssetManager mgr = getManager(ABTestAssetManager.class);
		ABTestsBean bean = new ABTestsBean();
		try {
			// Every test the manager knows is read, and the site is filtered here rather than by
			// the manager.
			for (AssetData test : mgr.getAllTests()) {
				AttributeData sites = test.getAttributeData("Publist");
				if (sites == null || !sites.getDataAsList().contains(sitename)) {
					continue;
				}
				long id = test.getAssetId().getId();
				ABTest t = new ABTest();
				t.setId(String.valueOf(id));
				// The manager's state, when present, supplies name, description, state and both
				// dates; otherwise only the name attribute is copied.
				ABTestAssetManager.ABTestStateBean state = mgr.getTestState(id);
				if (state != null) {
					t.setName(state.getName());
					t.setDescription(state.getDescription());
					t.setState(state.getState());
					t.setTeststartdate(state.getStartDate());
					t.setTestenddate(state.getEndDate());
				} else {
					AttributeData name = test.getAttributeData("name");
					// A missing name attribute leaves the name null rather than the string "null".
					t.setName(name == null ? null : String.valueOf(name.getData()));
				}
				bean.getABTests().add(t);
			}
		} catch (AssetAccessException e) {
			throw new ServiceException(e);
		}
		return new GenericRESTResponse<ABTestsBean>(bean);
	}

	/**
	 * The id must parse as a long, so "abc" gives BadRequestException before the manager is asked.
	 */
	@Override
	public RESTResponse<AssetBean> getABTestAsset(RuntimeContext context, String sitename, String assetId)
			throws ServiceException {
		AssetData test;
		try {
			test = getManager(ABTestAssetManager.class).getABTest(Long.valueOf(assetId));
		} catch (NumberFormatException e) {
			throw new BadRequestException("Malformed A/B test id: " + assetId);
		} catch (AssetNotExistException e) {
			test = null;
		} catch (AssetAccessException e) {
			throw new ServiceException(e);
		}
		if (test == null) {
			throw new NotFoundException("A/B test " + assetId + " not found");
		}
		try {
			// The second toBean argument is passed as null.
			return new GenericRESTResponse<AssetBean>(new AssetJAXBSerializer().toBean(test, null));
		} catch (DataException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Sets the state, then re-reads the test through getABTestAsset, so the response shows the
	 * asset after the change.
	 */
	@Override
	public RESTResponse<AssetBean> updateABTestState(RuntimeContext context, String sitename, ABTest abTest)
			throws ServiceException {
		try {
			// Long.valueOf throws NumberFormatException, a subclass of IllegalArgumentException,
			// so a malformed id also lands in the BadRequestException branch below.
			getManager(ABTestAssetManager.class).setTestState(Long.valueOf(abTest.getId()), abTest.getState());
		} catch (IllegalArgumentException e) {
			throw new BadRequestException("Cannot set A/B test " + abTest.getId() + " to " + abTest.getState());
		} catch (AssetAccessException e) {
			throw new ServiceException(e);
		}
		return getABTestAsset(context, sitename, abTest.getId());
	}
}

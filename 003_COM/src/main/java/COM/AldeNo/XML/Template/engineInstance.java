/*
 * The search engine a search tag runs against, as SearchTag.preExecute resolved it; mB is false
 * when it could not be loaded.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Search.FTSearchEngine;

class engineInstance {
	String m_sEngine;
	FTSearchEngine m_eng;
	boolean mB = true;
}

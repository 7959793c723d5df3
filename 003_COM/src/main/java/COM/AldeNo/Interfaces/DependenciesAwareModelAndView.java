/*
 * ModelAndView that also reports its IItem dependencies and accepts view markup and a redirect
 * pagename.
 */
package COM.AldeNo.Interfaces;

import java.util.List;

public interface DependenciesAwareModelAndView extends ModelAndView {
	List<IItem> getDependencies();

	void setViewMarkup(String viewMarkup);

	public void setRedirectViewPagename(String pname);
}

/*
 * Carries a model map, a list of dependency items, view markup and a redirect page name, handing
 * each back as the stored reference. Model and dependencies are fixed once constructed, while
 * markup and redirect name can be replaced through the setters.
 */
package COM.AldeNo.Interfaces;

import java.util.List;
import java.util.Map;

public class ModelAndViewInstance implements DependenciesAwareModelAndView {

	private String view;
	private Map model;
	private List<IItem> deps;
	private String viewPagename;
	
	/**
	 * Dependencies, markup and redirect name stay null until set.
	 */
	public ModelAndViewInstance(Map model) {
		super();
		this.model = model;
	}
	
	public ModelAndViewInstance(Map model, List<IItem> deps) {
		super();
		this.model = model;
		this.deps = deps;
	}
	
	public ModelAndViewInstance(Map model, List<IItem> deps, String view) {
		super();
		this.view = view;
		this.model = model;
		this.deps = deps;
	}

	public ModelAndViewInstance(Map model, List<IItem> deps, String view, String viewPagename) {
		super();
		this.view = view;
		this.viewPagename = viewPagename;
		this.model = model;
		this.deps = deps;
	}

	@Override
	public Map getModel() {
		return model;
	}
	@Override
	public String getViewMarkup() {
		return view;
	}
	@Override
	public String getRedirectView() {
		return viewPagename;
	}
	
	@Override
	public List<IItem> getDependencies() {
		return deps;
	}

    @Override
	public void setViewMarkup(String view) {
		this.view = view;
	}
	
    @Override
	public void setRedirectViewPagename(String viewPagename) {
		this.viewPagename = viewPagename;
	}
}

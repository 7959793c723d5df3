/*
 * Template fragment that configures a render CallTemplate delegate through chained setters, each
 * returning this. It starts with pagelet style and device resolution on. Null inputs are ignored,
 * so earlier delegate values remain. Asset, template, device, site and caller template id go
 * straight onto the delegate, while argument names and name/value pairs go into inherited
 * collections. The ICS context is handed to the object from getContextDelegate rather than stored
 * here.
 */
package com.ralbevex.assetapi.fragment;

import COM.AldeNo.Interfaces.ContextProvider;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.zalralix.xcelerate.jsp.render.CallTemplate;

import java.util.Arrays;

/**
 * Delegates to the CS tag {@code CallTemplate}.
 *
 */
class TemplateFragmentImpl extends AbstractTemplateFragment<CallTemplate, TemplateFragmentImpl> implements
		TemplateFragment<TemplateFragmentImpl> {

	TemplateFragmentImpl(CallTemplate tagDelegate) {
		setDelegate(tagDelegate);
		// Defaults, which can be replaced by a later useStyle or resolveDevice call.
		useStyle(Style.PAGELET);
		resolveDevice(true);
	}

	@Override
	public TemplateFragmentImpl forAsset(String assetType, String assetId) {
		if (assetType != null) {
			getDelegate().setC(assetType);
		}
		if (assetId != null) {
			// Type and id are set independently, so a null type still lets the id be set.
			getDelegate().setCid(assetId);
		}
		return this;
	}

	@Override
	public TemplateFragmentImpl forAsset(String assetType, Long assetId) {
		// The Long is converted to decimal text, so 42L is stored as "42".
		return forAsset(assetType, String.valueOf(assetId));
	}

	@Override
	public TemplateFragmentImpl forAsset(AssetId asset) {
		// A null asset leaves the delegate unchanged. Otherwise its type and numeric id go through
		// the String overload.
		return asset == null ? this : forAsset(asset.getType(), Long.valueOf(asset.getId()));
	}

	@Override
	public TemplateFragmentImpl useTemplate(String templateName) {
		return setTemplate(templateName);
	}

	TemplateFragmentImpl setTemplate(String templateName) {
		if (templateName != null) {
			getDelegate().setTname(templateName);
		}
		return this;
	}

	@Override
	public TemplateFragmentImpl useDevice(String deviceSuffix) {
		if (deviceSuffix != null) {
			getDelegate().setD(deviceSuffix);
		}
		return this;
	}

	@Override
	public TemplateFragmentImpl resolveDevice(boolean resolve) {
		getDelegate().setResolvetemplatefordevice(String.valueOf(resolve));
		return this;
	}

	@Override
	public TemplateFragmentImpl useStyle(Style style) {
		if (style != null) {
			// The delegate receives style.style(), not the enum constant itself.
			getDelegate().setStyle(style.style());
		}
		return this;
	}

	@Override
	public TemplateFragmentImpl useArguments(String variable, String... more) {
		if (variable != null) {
			getArgs().add(variable);
		}
		// Null names are dropped. For ("x", null) only "x" is added.
		final Iterable<String> moreArgs = Iterables.filter(Arrays.asList(more), new Predicate<String>() {
			@Override
			public boolean apply(String input) {
				return input != null;
			}
		});
		if (Iterables.size(moreArgs) > 0) {
			getArgs().addAll(Lists.newArrayList(moreArgs));
		}
		return this;
	}

	@Override
	public TemplateFragmentImpl setArguments(String arguments) {
		if (arguments != null) {
			getDelegate().setPackedargs(arguments);
		}
		return this;
	}

	@Override
	public TemplateFragmentImpl inSite(String name) {
		// A null name leaves both the flag and the delegate's site unchanged.
		if (name == null) {
			return this;
		}
		// The flag is set only for a non-null name, recording that the site was chosen explicitly.
		useSpecifiedSite(true);
		return setSite(name);
	}

	TemplateFragmentImpl setSite(String siteName) {
		if (siteName != null) {
			getDelegate().setSite(siteName);
		}
		return this;
	}

	@Override
	public TemplateFragmentImpl invokeFrom(String templateId) {
		if (templateId != null) {
			getDelegate().setTid(templateId);
		}
		return this;
	}

	@Override
	public TemplateFragmentImpl addArgument(String name, String value) {
		if (name != null && value != null) {
			// Stored only when both parts are non-null. A repeated name overwrites the earlier
			// value.
			getArgumentMap().put(name, value);
		}
		return this;
	}

	@Override
	void setInContext(ContextProvider<ICS> provider) {
		getContextDelegate().setInContext(provider);
	}

}

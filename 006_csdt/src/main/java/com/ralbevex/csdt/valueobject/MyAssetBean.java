/*
 * Wraps an asset bean and finds its attributes by slash-separated name paths, descending into
 * struct-valued attributes. The get and set variants walk the path the same way. Both return the
 * live attribute object from the bean, so changes to it alter the wrapped asset. The resource
 * summary is built from the asset's "type:id" identifier and its fw_uid attribute.
 */
package com.ralbevex.csdt.valueobject;

import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.Attribute;
import com.ralbevex.rest.beans.Struct;

import java.util.List;
import java.util.function.Function;

public class MyAssetBean extends ResourceBean<AssetBean> {

    public MyAssetBean(final Object inner) {
        super(AssetBean.class, inner);
    }

    // Resolves a "/"-separated attribute path, descending into struct values (or the first struct list entry).
    public Attribute getByPath(final String path) {
        List<Attribute> temp = getInner().getAttributes();
        Attribute retval = null;

        // Names match case-insensitively and the first match wins. For "a/b", a is found in the
        // top-level list. Its struct value is taken, or else the first entry of its struct lists,
        // and b is looked up in that struct's items. The inner ++i makes that one pass consume
        // both segments.
        final String[] paths = path.split("/");
        for (int i = 0; i < paths.length; ++i) {
            final String p = paths[i];
            retval = _getAttr(p, temp);
            if (null != retval && i < paths.length - 1) {
                Struct struct = null;
                if ((struct = retval.getData().getStructValue()) == null) {
                    struct = (Struct) retval.getData().getStructLists().get(0);
                }
                retval = _getAttr(paths[++i], struct.getItems());
                temp = struct.getItems();
            }
        }

        return retval;
    }

    private Attribute _getAttr(final String path, final List<Attribute> attribs) {
        Attribute retval = null;
        for (final Attribute a : attribs) {
            if (a.getName().equalsIgnoreCase(path)) {
                retval = a;
                break;
            }
        }
        return retval;
    }

    // Resolves the attribute at the given path so the caller can modify it in place.
    public Attribute setByPath(final String path) {
        List<Attribute> temp = getInner().getAttributes();
        Attribute retval = null;

        final String[] paths = path.split("/");
        for (int i = 0; i < paths.length; ++i) {
            final String p = paths[i];
            retval = _setAttr(p, temp);
            if (null != retval && i < paths.length - 1) {
                Struct struct = null;
                if ((struct = retval.getData().getStructValue()) == null) {
                    struct = (Struct) retval.getData().getStructLists().get(0);
                }
                retval = _setAttr(paths[++i], struct.getItems());
                temp = struct.getItems();
            }
        }

        return retval;
    }

    private Attribute _setAttr(final String path, final List<Attribute> attribs) {
        Attribute retval = null;
        for (final Attribute a : attribs) {
            if (a.getName().equalsIgnoreCase(path)) {
                retval = a;
                break;
            }
        }
        return retval;
    }

    @Override
    protected Function<AssetBean, Resource> getTransformer() {
        return assetBean -> {
            // Reads the id through getInner rather than the lambda argument; both are the same
            // bean here, because the base constructor stores it before building the resource. An
            // id such as "Page:123" gives type Page and id 123, and the asset must carry an fw_uid
            // attribute.
            final String[] idFragments = getInner().getId().split(":");

            return Resource.create().setId(idFragments[1]).setType(idFragments[0])
                    .setFwuid(this.getByPath("fw_uid").getData().getStringValue());
        };
    }
}

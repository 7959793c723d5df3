/*
 * Wraps a CallElement tag for calling an element by name, collecting the scope, variable names and
 * name-value arguments before they are written to the tag.
 */
package com.ralbevex.assetapi.fragment;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.zalralix.xcelerate.jsp.render.CallElement;

import java.util.Arrays;

/**
 * Wrapper implementation of an element invocation implemented as a template
 * tag: {@link CallElement}.
 *
 */
class ElementFragmentImpl extends AbstractArgsFragment<CallElement> implements ElementFragment<ElementFragmentImpl> {

    ElementFragmentImpl(CallElement delegate) {
        setDelegate(delegate);
        // setDelegate must run first, because scopeAs writes to the delegate; every new fragment
        // starts with LOCAL scope until scopeAs is called again.
        scopeAs(Scope.LOCAL);
    }

    @Override
    public ElementFragmentImpl scopeAs(Scope scope) {
        // A null scope keeps the current scope rather than clearing it.
        if (null != scope) {
            getDelegate().setScoped(scope.scope());
        }
        return this;
    }

    @Override
    public ElementFragmentImpl useElement(String elementName) {
        if (null != elementName) {
            getDelegate().setElementname(elementName);
        }
        return this;
    }

    @Override
    public ElementFragmentImpl useArguments(String variable, String... more) {
        if (null != variable) {
            getArgs().add(variable);
        }
        // Null entries are dropped and the args set ignores repeats, so useArguments("a", null,
        // "a") records only "a".
        Iterable<String> moreArgs = Iterables.filter(Arrays.asList(more), new Predicate<String>() {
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
    public ElementFragmentImpl addArgument(String name, String value) {
        // A pair with a null name or value is ignored; a repeated name replaces its earlier value.
        if (null != name && null != value) {
            getArgumentMap().put(name, value);
        }
        return this;
    }

}

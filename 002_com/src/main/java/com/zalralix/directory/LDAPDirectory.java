/*
 * The user directory kept on an LDAP server, reached through JNDI. dir.ini gives the server
 * (jndi.baseURL, an ldap:// URL without base name; jndi.login and jndi.password when it asks for
 * them) and the schema: people sit below peopleparent with their login name in the "username"
 * attribute, groups below groupparent with object class objectclassGroup, and a group lists its
 * members' names in the "uniquemember" attribute. Each call opens its own connection.
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Every public method hands its work to with, which owns the connection. Found entries are
 * reported as full names from getNameInNamespace.
 */
public class LDAPDirectory implements IDir, IUserDir
{
    /**
     * The work done on an open context. Any NamingException it throws is turned into a
     * DirectoryException by with.
     */
    private interface Operation<T>
    {
        T run(DirContext ctx) throws NamingException;
    }

    public Attributes getAttrs(final ICS ics, final IName name, final String[] ids) throws DirectoryException
    {
        return with(ics, new Operation<Attributes>()
        {
            public Attributes run(DirContext ctx) throws NamingException
            {
                Attributes result = new Attributes(ics);
                // jndi.baseURL carries no base name, so the entry's full name is used as it
                // stands. Null ids ask the server for every attribute.
                for (NamingEnumeration<? extends javax.naming.directory.Attribute> e = ctx.getAttributes(name.toString(), ids).getAll(); e.hasMore();)
                {
                    javax.naming.directory.Attribute found = e.next();
                    Attribute attribute = new Attribute(ics, found.getID());
                    // Values are copied one by one into this package's Attribute, in the order the
                    // server returns them.
                    for (NamingEnumeration<?> values = found.getAll(); values.hasMore();)
                        attribute.add(values.next());
                    result.put(attribute);
                }
                return result;
            }
        });
    }

    public Collection andSearch(ICS ics, IName base, Attributes attrs) throws DirectoryException
    {
        return search(ics, base, attrs, "&");
    }

    public Collection orSearch(ICS ics, IName base, Attributes attrs) throws DirectoryException
    {
        return search(ics, base, attrs, "|");
    }

    /** Joins one "(id=value)" term per attribute value (or "(id=*)" for one without values) with the operator. */
    private Collection search(ICS ics, IName base, Attributes attrs, String operator) throws DirectoryException
    {
        // Values go in as numbered arguments, so JNDI escapes characters such as "*" or "(" inside
        // them. Attribute ids are written into the filter as text. For cn={x} and mail with no
        // values, "&" gives "(&(cn={0})(mail=*))" with args [x].
        StringBuilder filter = new StringBuilder("(").append(operator);
        List<Object> args = new ArrayList<Object>();
        for (Enumeration e = attrs.getAll(); e.hasMoreElements();)
        {
            Attribute attribute = (Attribute) e.nextElement();
            if (attribute.size() == 0)
                filter.append('(').append(attribute.getID()).append("=*)");
            for (int i = 0; i < attribute.size(); i++)
            {
                // The placeholder number is the argument count before the add, so numbering runs
                // on across attributes: {0}, {1}, and so on.
                filter.append('(').append(attribute.getID()).append("={").append(args.size()).append("})");
                args.add(attribute.get(i));
            }
        }
        return search(ics, base.toString(), filter.append(')').toString(), args.toArray());
    }

    private Collection search(ICS ics, final String base, final String filter, final Object[] args) throws DirectoryException
    {
        return with(ics, new Operation<Collection>()
        {
            public Collection run(DirContext ctx) throws NamingException
            {
                SearchControls controls = new SearchControls();
                // The subtree scope covers base and every level below it. The empty list of
                // returning attributes fetches names only.
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                controls.setReturningAttributes(new String[0]);
                List<String> names = new ArrayList<String>();
                for (NamingEnumeration<SearchResult> e = ctx.search(base, filter, args, controls); e.hasMore();)
                    names.add(e.next().getNameInNamespace());
                return names;
            }
        });
    }

    public Collection children(ICS ics, final IName name) throws DirectoryException
    {
        return with(ics, new Operation<Collection>()
        {
            public Collection run(DirContext ctx) throws NamingException
            {
                List<String> names = new ArrayList<String>();
                // list gives only the entries directly below the name.
                for (NamingEnumeration<NameClassPair> e = ctx.list(name.toString()); e.hasMore();)
                    names.add(e.next().getNameInNamespace());
                return names;
            }
        });
    }

    public void create(ICS ics, final IName name, final Attributes attrs) throws DirectoryException
    {
        with(ics, new Operation<Object>()
        {
            public Object run(DirContext ctx) throws NamingException
            {
                // The context returned for the new entry is closed at once, so only ctx stays open
                // until with closes it.
                ctx.createSubcontext(name.toString(), toJNDI(attrs)).close();
                return null;
            }
        });
    }

    public void delete(ICS ics, final IName name) throws DirectoryException
    {
        with(ics, new Operation<Object>()
        {
            public Object run(DirContext ctx) throws NamingException
            {
                ctx.destroySubcontext(name.toString());
                return null;
            }
        });
    }

    public void replaceAttrs(ICS ics, IName name, Attributes attrs) throws DirectoryException
    {
        // REPLACE_ATTRIBUTE sets each listed attribute to exactly the given values. One given with
        // no values is removed from the entry.
        modify(ics, name.toString(), DirContext.REPLACE_ATTRIBUTE, toJNDI(attrs));
    }

    public Collection listUsers(ICS ics) throws DirectoryException
    {
        // This matches every entry at any depth below peopleparent that holds any username value.
        return search(ics, DirProperties.getRequiredProperty(ics, "peopleparent"),
                "(" + DirProperties.getRequiredProperty(ics, "username") + "=*)", new Object[0]);
    }

    public Collection listGroups(ICS ics) throws DirectoryException
    {
        // The group object class is passed as an argument, so the filter escapes it.
        return search(ics, DirProperties.getRequiredProperty(ics, "groupparent"),
                "(" + DirProperties.getRequiredProperty(ics, "objectclass") + "={0})",
                new Object[] {DirProperties.getRequiredProperty(ics, "objectclassGroup")});
    }

    public Collection groupMemberships(ICS ics, IName member) throws DirectoryException
    {
        return memberships(ics, member.toString());
    }

    private Collection memberships(ICS ics, String member) throws DirectoryException
    {
        // This finds groups whose uniquemember holds this exact name, compared by the server's
        // matching rule for that attribute.
        return search(ics, DirProperties.getRequiredProperty(ics, "groupparent"),
                "(" + DirProperties.getRequiredProperty(ics, "uniquemember") + "={0})", new Object[] {member});
    }

    public Collection groupHierarchicalMemberships(ICS ics, IName member) throws DirectoryException
    {
        // Groups are found breadth first, and each group is searched once because only newly added
        // groups are queued, so cycles end. User in A, A in B, B in A gives: user finds A, A finds
        // B, B finds A again and it is not queued, so the result is [A, B].
        Set<String> groups = new LinkedHashSet<String>();
        LinkedList<String> pending = new LinkedList<String>();
        pending.add(member.toString());
        while (!pending.isEmpty())
        {
            for (Object group : memberships(ics, pending.removeFirst()))
            {
                if (groups.add((String) group))
                    pending.add((String) group);
            }
        }
        return groups;
    }

    public void addGroupMember(ICS ics, IName group, IName member) throws DirectoryException
    {
        modify(ics, group.toString(), DirContext.ADD_ATTRIBUTE,
                new BasicAttributes(DirProperties.getRequiredProperty(ics, "uniquemember"), member.toString(), true));
    }

    public void removeGroupMember(ICS ics, IName group, IName member) throws DirectoryException
    {
        modify(ics, group.toString(), DirContext.REMOVE_ATTRIBUTE,
                new BasicAttributes(DirProperties.getRequiredProperty(ics, "uniquemember"), member.toString(), true));
    }

    private void modify(ICS ics, final String name, final int operation, final javax.naming.directory.Attributes attrs)
            throws DirectoryException
    {
        with(ics, new Operation<Object>()
        {
            public Object run(DirContext ctx) throws NamingException
            {
                ctx.modifyAttributes(name, operation, attrs);
                return null;
            }
        });
    }

    private static javax.naming.directory.Attributes toJNDI(Attributes attrs)
    {
        // The set ignores case, so two attributes whose ids differ only in case collapse, and the
        // later one replaces the earlier.
        BasicAttributes result = new BasicAttributes(true);
        for (Enumeration e = attrs.getAll(); e.hasMoreElements();)
        {
            Attribute attribute = (Attribute) e.nextElement();
            BasicAttribute jndi = new BasicAttribute(attribute.getID());
            for (int i = 0; i < attribute.size(); i++)
                jndi.add(attribute.get(i));
            result.put(jndi);
        }
        return result;
    }

    /** Runs the operation on a new connection to the server, closing it afterwards. */
    private static <T> T with(ICS ics, Operation<T> operation) throws DirectoryException
    {
        Hashtable<String, String> env = new Hashtable<String, String>();
        // The JDK's own LDAP provider is used, and the settings are read again on each call.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, DirProperties.getRequiredProperty(ics, "jndi.baseURL"));
        String login = DirProperties.getProperty(ics, "jndi.login");
        // With no login, or an empty one, the connection is anonymous, and jndi.password is needed
        // only when a login is set.
        if (login != null && login.length() > 0)
        {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, login);
            env.put(Context.SECURITY_CREDENTIALS, DirProperties.getRequiredProperty(ics, "jndi.password"));
        }
        DirContext ctx = null;
        try
        {
            ctx = new InitialDirContext(env);
            // The result is returned after finally has closed the connection.
            return operation.run(ctx);
        }
        catch (NamingException e)
        {
            throw new DirectoryException(e.getMessage(), e);
        }
        finally
        {
            // ctx is still null when InitialDirContext itself failed, and then there is nothing to
            // close.
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                    // the operation's own result or error stands
                }
            }
        }
    }
}

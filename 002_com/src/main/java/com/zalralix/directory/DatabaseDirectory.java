/*
 * The user directory kept in the content server's own tables. People are the rows of SystemUsers,
 * named "<username>=<login name>,<peopleparent>", with the login name as the username attribute and
 * their other attributes in SystemUserAttr; the password attribute is written, encrypted as the
 * users table stores it, to the password column and never read back.
 * Groups are the ACLs of SystemACL, named "<cn>=<acl>,<groupparent>", of object class
 * objectclassGroup; a group's uniquemember values are the people whose ACL column lists it.
 * dir.ini names this class under className.IDir and className.IUserDir.
 */
package com.zalralix.directory;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Security.Context.SitesSecurity;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Each call reads or writes the tables directly, with no state kept between calls. Every write
 * goes through update, which checks the error number and then flushes the table's catalog.
 */
public class DatabaseDirectory implements IDir, IUserDir
{
    /**
     * child decides the kind of entry. A name whose parent equals the peopleparent setting is a
     * person; otherwise the name must sit below groupparent. The type of the last component is not
     * checked, so with peopleparent "ou=people" both "username=user1,ou=people" and
     * "uid=user1,ou=people" read the row of user1.
     */
    public Attributes getAttrs(ICS ics, IName name, String[] ids) throws DirectoryException
    {
        Attributes all = new Attributes(ics);
        String user = child(ics, name, "peopleparent");
        if (user != null)
        {
            all.put(DirProperties.getRequiredProperty(ics, "username"), user);
            // userID throws when no SystemUsers row has this username. query gives null when the
            // person has no attribute rows, and the loop then adds nothing.
            IList attrs = query(ics, "SystemUserAttr", "SELECT name, value FROM SystemUserAttr WHERE id=?", userID(ics, name, user));
            // IList rows are numbered from 1, and moveTo must come before each read of a column.
            for (int i = 1; attrs != null && i <= attrs.numRows(); i++)
            {
                attrs.moveTo(i);
                // Several rows with the same name become one attribute with many values.
                // Attributes.get matches the id exactly, so names that differ only in case stay
                // separate attributes.
                Attribute a = all.get(value(attrs, "name"));
                if (a != null)
                    a.add(value(attrs, "value"));
                else
                    all.put(value(attrs, "name"), value(attrs, "value"));
            }
        }
        else
        {
            String group = child(ics, name, "groupparent");
            // The query only tests that the ACL exists. A name below neither parent, or an ACL
            // missing from SystemACL, is an error.
            if (group == null || query(ics, "SystemACL", "SELECT aclname FROM SystemACL WHERE aclname=?", group) == null)
                throw new DirectoryException("No such entry " + name);
            all.put(DirProperties.getRequiredProperty(ics, "cn"), group);
            all.put(DirProperties.getRequiredProperty(ics, "objectclass"), DirProperties.getRequiredProperty(ics, "objectclassGroup"));
            Attribute members = new Attribute(ics, DirProperties.getRequiredProperty(ics, "uniquemember"));
            // Membership is not stored on the group. Every user row is scanned, and its
            // comma-separated acl column is checked for this ACL with an exact, case-sensitive
            // match.
            IList users = query(ics, "SystemUsers", "SELECT username, acl FROM SystemUsers");
            for (int i = 1; users != null && i <= users.numRows(); i++)
            {
                users.moveTo(i);
                if (acls(value(users, "acl")).contains(group))
                    members.add(entry(ics, "peopleparent", "username", value(users, "username")));
            }
            all.put(members);
        }
        // With null ids every attribute is returned.
        if (ids == null)
            return all;
        Attributes some = new Attributes(ics);
        for (String id : ids)
        {
            // find matches ids without regard to case. Ids the entry lacks are left out, not
            // reported, and the result follows the order of ids.
            Attribute a = find(ics, all, id);
            if (a != null)
                some.put(a);
        }
        return some;
    }

    public Collection andSearch(ICS ics, IName base, Attributes attrs) throws DirectoryException
    {
        return search(ics, base, attrs, true);
    }

    public Collection orSearch(ICS ics, IName base, Attributes attrs) throws DirectoryException
    {
        return search(ics, base, attrs, false);
    }

    /**
     * Only the two configured parents have children here. Any other name gives an empty list, not
     * an error. same compares parsed LDAP names, not raw text.
     */
    public Collection children(ICS ics, IName name) throws DirectoryException
    {
        List<String> result = new ArrayList<String>();
        if (same(name.toString(), DirProperties.getRequiredProperty(ics, "peopleparent")))
        {
            // Sorting by username gives a stable order, and search walks entries in this order
            // too.
            IList users = query(ics, "SystemUsers", "SELECT username FROM SystemUsers ORDER BY username");
            for (int i = 1; users != null && i <= users.numRows(); i++)
            {
                users.moveTo(i);
                result.add(entry(ics, "peopleparent", "username", value(users, "username")));
            }
        }
        else if (same(name.toString(), DirProperties.getRequiredProperty(ics, "groupparent")))
        {
            // Each ACL becomes a group name built from the cn setting, so it reads back through
            // getAttrs' group branch.
            IList acls = query(ics, "SystemACL", "SELECT aclname FROM SystemACL ORDER BY aclname");
            for (int i = 1; acls != null && i <= acls.numRows(); i++)
            {
                acls.moveTo(i);
                result.add(entry(ics, "groupparent", "cn", value(acls, "aclname")));
            }
        }
        return result;
    }

    /** Creates a person: a SystemUsers row with a new id and no ACL, its other attributes in SystemUserAttr. */
    public void create(ICS ics, IName name, Attributes attrs) throws DirectoryException
    {
        String user = child(ics, name, "peopleparent");
        if (user == null)
            throw new DirectoryException("Only people can be created in the database directory: " + name);
        // The password attribute is found without regard to case. When it is missing or its value
        // is null, the encryption of an empty string is stored.
        Attribute password = find(ics, attrs, DirProperties.getRequiredProperty(ics, "password"));
        String id = ics.genID(false);
        update(ics, "SystemUsers", "INSERT INTO SystemUsers (username, password, acl, id) VALUES (?, ?, ?, ?)",
                user, encrypt(password == null || password.get() == null ? "" : String.valueOf(password.get())), "", id);
        Attributes others = new Attributes(ics);
        for (Enumeration e = attrs.getAll(); e.hasMoreElements();)
        {
            Attribute a = (Attribute) e.nextElement();
            // The username attribute is skipped because the login name comes from the entry's
            // name, not from attrs. The password is skipped by identity, since it is the same
            // object found above.
            if (!a.getID().equalsIgnoreCase(DirProperties.getRequiredProperty(ics, "username")) && a != password)
                others.put(a);
        }
        // This must follow the insert, because replaceAttrs looks up the new row's id through
        // userID.
        replaceAttrs(ics, name, others);
    }

    public void delete(ICS ics, IName name) throws DirectoryException
    {
        String user = child(ics, name, "peopleparent");
        if (user == null)
            throw new DirectoryException("Only people can be deleted from the database directory: " + name);
        // Attribute rows go first because userID needs the SystemUsers row to find the id.
        // Deleting the user row first would make this lookup throw.
        update(ics, "SystemUserAttr", "DELETE FROM SystemUserAttr WHERE id=?", userID(ics, name, user));
        update(ics, "SystemUsers", "DELETE FROM SystemUsers WHERE username=?", user);
    }

    /** Replaces the values of a person's attributes: the password column or its SystemUserAttr rows. */
    public void replaceAttrs(ICS ics, IName name, Attributes attrs) throws DirectoryException
    {
        String user = child(ics, name, "peopleparent");
        if (user == null)
            throw new DirectoryException("Only people can be changed in the database directory: " + name);
        String id = userID(ics, name, user);
        // Only the attributes passed are touched; others keep their rows.
        for (Enumeration e = attrs.getAll(); e.hasMoreElements();)
        {
            Attribute a = (Attribute) e.nextElement();
            if (a.getID().equalsIgnoreCase(DirProperties.getRequiredProperty(ics, "password")))
            {
                // continue keeps the password out of SystemUserAttr.
                update(ics, "SystemUsers", "UPDATE SystemUsers SET password=? WHERE username=?", encrypt(String.valueOf(a.get())), user);
                continue;
            }
            // All rows of the attribute are deleted, then one row is inserted per value. An
            // attribute with no values ends with no rows, and values are stored as their
            // String.valueOf text.
            update(ics, "SystemUserAttr", "DELETE FROM SystemUserAttr WHERE id=? AND name=?", id, a.getID());
            for (int i = 0; i < a.size(); i++)
                update(ics, "SystemUserAttr", "INSERT INTO SystemUserAttr (id, name, value) VALUES (?, ?, ?)",
                        id, a.getID(), String.valueOf(a.get(i)));
        }
    }

    public Collection listUsers(ICS ics) throws DirectoryException
    {
        // The parent's name is rebuilt from the setting so that children's same check matches it.
        return children(ics, StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, "peopleparent")));
    }

    public Collection listGroups(ICS ics) throws DirectoryException
    {
        return children(ics, StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, "groupparent")));
    }

    public Collection groupMemberships(ICS ics, IName member) throws DirectoryException
    {
        List<String> result = new ArrayList<String>();
        String user = child(ics, member, "peopleparent");
        // A name that is not a person, or an unknown username, gives an empty list here.
        // memberACLs throws in the same cases.
        IList row = user == null ? null : query(ics, "SystemUsers", "SELECT acl FROM SystemUsers WHERE username=?", user);
        if (row != null)
            for (String acl : acls(value(row, "acl")))
                result.add(entry(ics, "groupparent", "cn", acl));
        return result;
    }

    /** ACLs hold no groups, so a person's memberships are all direct ones. */
    public Collection groupHierarchicalMemberships(ICS ics, IName member) throws DirectoryException
    {
        return groupMemberships(ics, member);
    }

    public void addGroupMember(ICS ics, IName group, IName member) throws DirectoryException
    {
        // This reads, changes and rewrites the whole acl column. The set keeps an ACL from being
        // listed twice and puts a new one at the end.
        Set<String> acls = memberACLs(ics, member);
        acls.add(child(ics, group, "groupparent"));
        setACLs(ics, member, acls);
    }

    public void removeGroupMember(ICS ics, IName group, IName member) throws DirectoryException
    {
        // Removing an ACL the person does not have still rewrites the column, with its content
        // unchanged.
        Set<String> acls = memberACLs(ics, member);
        acls.remove(child(ics, group, "groupparent"));
        setACLs(ics, member, acls);
    }

    private Set<String> memberACLs(ICS ics, IName member) throws DirectoryException
    {
        String user = child(ics, member, "peopleparent");
        IList row = user == null ? null : query(ics, "SystemUsers", "SELECT acl FROM SystemUsers WHERE username=?", user);
        if (row == null)
            throw new DirectoryException("No such person " + member);
        return acls(value(row, "acl"));
    }

    private void setACLs(ICS ics, IName member, Set<String> acls) throws DirectoryException
    {
        StringBuilder list = new StringBuilder();
        // The ACLs are joined with bare commas, so {"Browser","Editor"} becomes "Browser,Editor".
        // An empty set gives "", the same value create writes.
        for (String acl : acls)
            list.append(list.length() == 0 ? "" : ",").append(acl);
        update(ics, "SystemUsers", "UPDATE SystemUsers SET acl=? WHERE username=?", list.toString(), child(ics, member, "peopleparent"));
    }

    /** The names below base whose attributes hold all (and) or any (not and) of the values. */
    private Collection search(ICS ics, IName base, Attributes attrs, boolean and) throws DirectoryException
    {
        List<String> result = new ArrayList<String>();
        // Only the direct children of base are searched, and each child costs its own getAttrs
        // queries.
        for (Object name : children(ics, base))
        {
            Attributes held = getAttrs(ics, StaticFactory.newName(ics, (String) name), null);
            // The start value is the identity of the operator. With "and", an empty attrs matches
            // every child; with "or", it matches none. An attribute given with no values adds no
            // test.
            boolean match = and;
            for (Enumeration e = attrs.getAll(); e.hasMoreElements();)
            {
                Attribute wanted = (Attribute) e.nextElement();
                Attribute a = find(ics, held, wanted.getID());
                for (int i = 0; i < wanted.size(); i++)
                {
                    boolean has = false;
                    for (int j = 0; a != null && j < a.size() && !has; j++)
                        has = equal(ics, String.valueOf(a.get(j)), String.valueOf(wanted.get(i)));
                    // Each wanted value counts separately. With wanted mail={a,b} and held
                    // mail={a}, "and" goes true&&true then true&&false and ends false, while "or"
                    // goes false||true and ends true.
                    match = and ? match && has : match || has;
                }
            }
            if (match)
                result.add((String) name);
        }
        return result;
    }

    /** The value of the name's last component when its parent is the entry named by the setting, else null. */
    private static String child(ICS ics, IName name, String parentProperty) throws DirectoryException
    {
        try
        {
            LdapName n = new LdapName(name.toString());
            // LdapName counts components from the right. For "username=user1,ou=people" the size
            // is 2, getPrefix(1) is "ou=people" and getRdn(1) gives "user1". An empty name has no
            // parent and yields null.
            if (n.size() == 0 || !same(n.getPrefix(n.size() - 1).toString(), DirProperties.getRequiredProperty(ics, parentProperty)))
                return null;
            return String.valueOf(n.getRdn(n.size() - 1).getValue());
        }
        catch (InvalidNameException e)
        {
            throw new DirectoryException("Invalid directory name " + name, e);
        }
    }

    private static String entry(ICS ics, String parentProperty, String attrProperty, String value) throws DirectoryException
    {
        // Rdn.escapeValue escapes the value, so a login name "a,b" becomes "a\,b" and the built
        // name still parses as one component under the parent.
        return StaticFactory.newName(ics, DirProperties.getRequiredProperty(ics, parentProperty))
                .add(ics, DirProperties.getRequiredProperty(ics, attrProperty)
                        + DirProperties.getRequiredProperty(ics, "syntax.separatortypeval") + Rdn.escapeValue(value))
                .toString();
    }

    private static boolean same(String a, String b) throws DirectoryException
    {
        try
        {
            // A setting or name that does not parse raises a DirectoryException instead of
            // counting as different.
            return new LdapName(a).equals(new LdapName(b));
        }
        catch (InvalidNameException e)
        {
            throw new DirectoryException("Invalid directory name " + a + " or " + b, e);
        }
    }

    private static boolean equal(ICS ics, String a, String b)
    {
        // Only values follow ldap.caseAware; attribute ids are always matched without regard to
        // case in find.
        return DirProperties.isIgnoreCaseInLDAP(ics) ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    private static Attribute find(ICS ics, Attributes attrs, String id)
    {
        for (Enumeration e = attrs.getAll(); e.hasMoreElements();)
        {
            Attribute a = (Attribute) e.nextElement();
            // When ids differ only in case, the first attribute in put order wins.
            if (a.getID().equalsIgnoreCase(id))
                return a;
        }
        return null;
    }

    private static Set<String> acls(String list)
    {
        Set<String> result = new LinkedHashSet<String>();
        // null reads as no ACLs. Blank items are dropped, items are trimmed, and repeats collapse
        // while order is kept, so " Editor,,Browser,Editor" gives [Editor, Browser].
        for (String acl : Arrays.asList((list == null ? "" : list).split(",")))
            if (acl.trim().length() > 0)
                result.add(acl.trim());
        return result;
    }

    /** The password as the users table keeps it, encrypted by the security context. */
    private static String encrypt(String password)
    {
        return String.valueOf(SitesSecurity.Context().encryptPassword(password.toCharArray()));
    }

    private static String userID(ICS ics, IName name, String user) throws DirectoryException
    {
        // The id links a SystemUsers row to its SystemUserAttr rows.
        IList row = query(ics, "SystemUsers", "SELECT id FROM SystemUsers WHERE username=?", user);
        if (row == null)
            throw new DirectoryException("No such entry " + name);
        return value(row, "id");
    }

    private static String value(IList list, String column) throws DirectoryException
    {
        try
        {
            // getValue reads the IList's current row, so callers move to a row first when they
            // loop.
            return list.getValue(column);
        }
        catch (NoSuchFieldException e)
        {
            throw new DirectoryException("No column " + column + " in " + list.getName(), e);
        }
    }

    /** Runs the query with the values as parameters; null when it finds no rows. */
    private static IList query(ICS ics, String table, String sql, String... values)
    {
        // The statement is built for each call, naming the table it uses. Parameters are set by
        // position from 0, in the order of the question marks.
        PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(table));
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.length; i++)
            param.setString(i, values[i]);
        return ics.SQL(stmt, param, false);
    }

    private static void update(ICS ics, String table, String sql, String... values) throws DirectoryException
    {
        // The result of a write is ignored. Failure is seen only through the error number, and the
        // catalog is flushed only after a write that succeeded.
        query(ics, table, sql, values);
        if (ics.GetErrno() != 0)
            throw new DirectoryException("Failed to update " + table + " (" + ics.GetErrno() + ")");
        ics.FlushCatalog(table);
    }
}

/*
 * Holds a commerce user's identity, challenge pairs, errors, parameters and legal parameter
 * values. It converts them to and from two forms: a versioned binary stream and a string built
 * with StringStream. Both writers and both readers visit the fields in one fixed order:
 * identifier, access name, challenges, errors, parameters, legal values. A change on one side must
 * be matched on the other. duplicate gives a copy whose parts are duplicated rather than shared.
 */
package com.zalralix.catalog.cart;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.ICommerceUser;
import com.zalralix.gator.interfaces.RepresentationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CommerceUser implements ICommerceUser {
	
    protected String userIdentifier   = null;

    protected String userAccessName   = null;

    protected Challenges challenges   = new Challenges();

    protected Errors errors           = new Errors();

    protected Parameters parameters   = new Parameters();

    protected LegalValues legalValues = new LegalValues();

    /**
     * A binary stream starting with any other value is rejected by the stream constructor.
     */
    protected static final int VERSION = 1;
    
    public CommerceUser() {
    }

    /**
     * Rebuilds a user from the layout writeObject produces. A version other than VERSION throws
     * IOException before any field is read.
     */
    public CommerceUser(ObjectInputStream is) throws IOException, ClassNotFoundException {
        int version = is.readInt();
        if (version != VERSION)
            throw new IOException("Bad version "+this.getClass().getName());
        userIdentifier = (String)is.readObject();
        userAccessName = (String)is.readObject();
        challenges     = new Challenges(is);
        errors         = new Errors(is);
        parameters     = new Parameters(is);
        legalValues    = new LegalValues(is);
    }
    
    public void writeObject(ObjectOutputStream os) throws IOException {
        os.writeInt(VERSION);
        os.writeObject(userIdentifier);
        os.writeObject(userAccessName);
        challenges.writeObject(os);
        errors.writeObject(os);
        parameters.writeObject(os);
        legalValues.writeObject(os);
    }
    
    /**
     * Produces the string form that fromString reads back. Unlike the binary form, it carries no
     * version number.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        StringStream.writeString(sb,userIdentifier);
        StringStream.writeString(sb,userAccessName);
        challenges.writeString(sb);
        errors.writeString(sb);
        parameters.writeString(sb);
        legalValues.writeString(sb);
        return sb.toString();
    }

    /**
     * Overwrites this user's fields from a string made by toString, reading in the same order. The
     * nested parts are refilled through their own readString rather than replaced.
     */
    public void fromString(String cartString) throws RepresentationException {
        StringStream x = new StringStream(cartString);
        userIdentifier = x.readString();
        userAccessName = x.readString();
        challenges.readString(x);
        errors.readString(x);
        parameters.readString(x);
        legalValues.readString(x);
    }
    
    public ICommerceUser duplicate() {
    	
        // The strings are shared because they are immutable, while each part is copied through its
        // own duplicate.
        CommerceUser rval = new CommerceUser();
        rval.userIdentifier = userIdentifier;
        rval.userAccessName = userAccessName;
        rval.challenges     = challenges.duplicate();
        rval.errors         = errors.duplicate();
        rval.parameters     = parameters.duplicate();
        rval.legalValues    = legalValues.duplicate();
        return rval;
    }

    public String getUserID() {
        return userIdentifier;
    }

    public void setUserID(String userID) {
        userIdentifier = userID;
    }

    public String getAccessName() {
        return userAccessName;
    }

    public void setAccessName(String name) {
        userAccessName = name;
    }

    /**
     * Replaces all challenges: the table is emptied before the map's entries are added.
     */
    public void setChallenges(java.util.Map parameters) {
        challenges.clear();
        challenges.setMap(parameters);
    }

    /**
     * Returns a copy, so changes to the returned map do not affect this user.
     */
    public java.util.Map getChallenges() {
        return challenges.getMap();
    }

    public IList getErrors() {
        return errors.getErrors();
    }

    public void clearErrors() {
        errors.clearErrors();
    }

    public void addErrors(IList errors) throws NoSuchFieldException {
        this.errors.addErrors(errors);
    }

    public java.util.Map getParameters() {
        return parameters.getMap();
    }

    public void setParameters(java.util.Map list) {
        parameters.setMap(list);
    }

    public String getParameterValue(String parameterName) {
        return parameters.get(parameterName);
    }

    public void setParameterValue(String parameterName, String value) {
        parameters.set(parameterName, value);
    }

    public void setLegalParameterValues(String parameterName, IList legalValues) throws NoSuchFieldException {
        this.legalValues.setList(parameterName, legalValues);
    }

    public IList getLegalParameterValues(String parameterName) {
        return legalValues.getList(parameterName);
    }
    
    /**
     * Resets to the state of a new user by emptying each part rather than replacing it.
     */
    public void clear() {
        userIdentifier = null;
        userAccessName = null;
        challenges.clear();
        errors.clearErrors();
        parameters.clear();
        legalValues.clear();
    }


    /**
     * Challenge type to value pairs kept in a Hashtable. Hashtable rejects null keys and values,
     * so putting a null entry throws NullPointerException.
     */
    public class Challenges {
        protected Hashtable hashTable = new Hashtable();
        
        protected static final int VERSION = 1;

        public Challenges() {
        }

        /**
         * Layout: version, entry count, then type and value for each entry.
         */
        public Challenges(ObjectInputStream is) throws IOException, ClassNotFoundException {
            int version = is.readInt();
            if (version != VERSION)
                throw new IOException("Bad version "+this.getClass().getName());
            int size = is.readInt();
            hashTable.clear();
            for (int i=0;i<size;i++) {
                String challengeType  = (String)is.readObject();
                String challengeValue = (String)is.readObject();
                hashTable.put(challengeType,challengeValue);
            }
        }
        
        /**
         * Entries are written in the table's enumeration order, which is not fixed. Readers put
         * them back into a table, so the order does not matter.
         */
        public void writeObject(ObjectOutputStream os) throws IOException {
            os.writeInt(VERSION);
            os.writeInt(hashTable.size());
            Enumeration keys = hashTable.keys();
            while (keys.hasMoreElements()) {
                String challengeType = (String)keys.nextElement();
                os.writeObject(challengeType);
                os.writeObject(hashTable.get(challengeType));
            }
        }
        
        /**
         * The string form has no version, only the count followed by each key and value.
         */
        public void writeString(StringBuffer sb) {
            StringStream.writeInt(sb,hashTable.size());
            Enumeration keys = hashTable.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                StringStream.writeString(sb,key);
                StringStream.writeString(sb,(String)hashTable.get(key));
            }
        }
        
        public void readString(StringStream stream) throws RepresentationException {
            int size = stream.readInt();
            hashTable.clear();
            for (int i=0;i<size;i++) {
                String challengeType  = stream.readString();
                String challengeValue = stream.readString();
                hashTable.put(challengeType,challengeValue);
            }
        }
        public Challenges duplicate() {
            Challenges rval = new Challenges();
            Enumeration keys = hashTable.keys();
            while (keys.hasMoreElements()) {
                String challengeType = (String)keys.nextElement();
                String value = (String)hashTable.get(challengeType);
                rval.hashTable.put(challengeType,value);
            }
            return rval;
        }
        
        /**
         * Rows are filled from index 0, one per entry, with columns name and value.
         */
        public IList getList() {
            DoubleStringList dsl = new DoubleStringList(hashTable.size(),"name","value");
            int i=0;
            Enumeration keys = hashTable.keys();
            while (keys.hasMoreElements()) {
                String challengeType = (String)keys.nextElement();
                String value = (String)hashTable.get(challengeType);
                dsl.setRow(i++, challengeType, value);
            }
            return dsl;
        }
        
        /**
         * Hashtable.clone makes a shallow copy, so the caller gets its own table sharing the same
         * strings.
         */
        public Map getMap() {
            return (Map) this.hashTable.clone();
        }
        
        /**
         * Reads rows 1, 2 and so on until moveToRow fails, adding each name and value. Existing
         * entries stay unless a row uses the same name.
         */
        public void setList(IList list) throws NoSuchFieldException {
            String name;
            String value;
            int sz = 0;
            while (list.moveToRow(3,sz+1)) {
                name = list.getValue("name");
                value = list.getValue("value");
                hashTable.put(name,value);
                sz++;
            }
        }
        
        /**
         * Adds entries on top of the current ones; setChallenges clears the table first.
         */
        public void setMap(Map map) {
            Iterator keys = map.keySet().iterator();
            while (keys.hasNext()) {
                String name  = (String) keys.next();
                String value = (String) map.get(name);
                this.hashTable.put(name,value);
            }
        }
        
        public void clear() {
            hashTable.clear();
        }
    }
}

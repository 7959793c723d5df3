/*
 * Keeps an ordered list of field errors, each holding a field, a description and an error code.
 * The list converts to and from a versioned binary stream and a StringStream string, in step with
 * the other parts of CommerceUser. getErrors exposes the list as a three-column IList, and
 * addErrors appends rows from such a list, so the two round-trip.
 */
package com.zalralix.catalog.cart;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.TripleStringList;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.RepresentationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;


public class Errors {
    
    protected Vector errorValues       = new Vector();
    
    protected static final int VERSION = 1;
    
    public Errors() {
    }
    
    /**
     * Layout: version, entry count, then each ErrorValue with its own version. A version mismatch
     * at either level throws IOException.
     */
    public Errors(ObjectInputStream is) throws IOException, ClassNotFoundException {
    	
        int version = is.readInt();
        
        if (version != VERSION)
            throw new IOException("Bad version "+this.getClass().getName());
        
        int size = is.readInt();
        errorValues.setSize(0);
        for (int i=0;i<size;i++) {
            ErrorValue v = new ErrorValue(is);
            errorValues.addElement(v);
        }
    }
    
    public void writeObject(ObjectOutputStream os) throws IOException {
        os.writeInt(VERSION);
        os.writeInt(errorValues.size());
        int i = 0;
        while (i<errorValues.size()) {
            ((ErrorValue)errorValues.elementAt(i++)).writeObject(os);
        }
    }
    
    /**
     * The string form has no version numbers, only the count followed by the three strings of each
     * entry.
     */
    public void writeString(StringBuffer sb) {
        StringStream.writeInt(sb,errorValues.size());
        int i = 0;
        while (i<errorValues.size()) {
            ErrorValue ev = (ErrorValue)errorValues.elementAt(i++);
            ev.writeString(sb);
        }
    }
    
    /**
     * Replaces the current list: the vector is emptied, then each entry is created with null
     * fields and filled from the stream.
     */
    public void readString(StringStream stream) throws RepresentationException {
        errorValues.setSize(0);
        int size = stream.readInt();
        for (int i=0;i<size;i++) {
            ErrorValue ev = new ErrorValue(null,null,null);
            ev.readString(stream);
            errorValues.addElement(ev);
        }
    }
    
    public void addError(String field, String description, String errorcode) {
        errorValues.addElement(new ErrorValue(field,description,errorcode));
    }
    
    /**
     * Empties the list; CommerceUser.clear relies on this.
     */
    public void clearErrors() {
        errorValues.clear();
    }
    
    /**
     * Rows are set from index 0, in list order, with columns field, description and errorcode.
     */
    public IList getErrors() {
        TripleStringList tsl = new TripleStringList(errorValues.size(), "field", "description", "errorcode");
        int i = 0;
        while (i<errorValues.size()) {
            ErrorValue v = (ErrorValue)errorValues.elementAt(i);
            tsl.setRow(i++, v.getField(), v.getDescription(), v.getErrorCode());
        }
        return tsl;
    }
    
    /**
     * Appends rather than replaces. Rows 1, 2 and so on are read until moveToRow fails, so an
     * empty list adds nothing.
     */
    public void addErrors(IList list) throws NoSuchFieldException {
        int i = 0;
        while (list.moveToRow(3,i+1)) {
            String field       = list.getValue("field");
            String description = list.getValue("description");
            String errorcode   = list.getValue("errorcode");
            addError(field,description,errorcode);
            i++;
        }
    }

    /**
     * Copies each entry into a new ErrorValue, so the copy shares only the immutable strings.
     */
    public Errors duplicate() {
        Errors rval = new Errors();
        int i = 0;
        while (i<errorValues.size()) {
            ErrorValue ev = ((ErrorValue)errorValues.elementAt(i++));
            rval.addError(ev.getField(),ev.getDescription(),ev.getErrorCode());
        }
        return rval;
    }

    /**
     * One error entry; after construction its fields change only through readString.
     */
    public class ErrorValue
    {
        protected String field;
        protected String description;
        protected String errorCode;
        
        protected static final int VERSION = 1;
        
        public ErrorValue(String field, String description, String errorCode) {
            this.field = field;
            this.description = description;
            this.errorCode = errorCode;
        }

        /**
         * Reads field, description and error code in the order writeObject writes them.
         */
        public ErrorValue(ObjectInputStream is) throws IOException, ClassNotFoundException {
            int version = is.readInt();
            if (version != VERSION)
                throw new IOException("Bad version "+this.getClass().getName());
            field       = (String)is.readObject();
            description = (String)is.readObject();
            errorCode   = (String)is.readObject();
        }
        
        public void writeObject(ObjectOutputStream os) throws IOException {
            os.writeInt(VERSION);
            os.writeObject(field);
            os.writeObject(description);
            os.writeObject(errorCode);
        }
        
        public void writeString(StringBuffer sb) {
            StringStream.writeString(sb,field);
            StringStream.writeString(sb,description);
            StringStream.writeString(sb,errorCode);
        }
        
        /**
         * Must read the three strings in the same order writeString writes them.
         */
        public void readString(StringStream stream) throws RepresentationException {
            field       = stream.readString();
            description = stream.readString();
            errorCode   = stream.readString();
        }
        
        public String getField() {
            return field;
        }
        
        public String getDescription() {
            return description;
        }
        
        public String getErrorCode() {
            return errorCode;
        }
    }
}

/*
 * Holds FTVAL values under String keys in a HashMap, where get and put return the FTVAL itself,
 * unlike FTValList. newInstance turns an FTValMap, an FTValList or any other Map into a fresh
 * FTValMap, and toFTValList and toStringMap convert back out. unmodifiableMap gives a copy whose
 * clear, put, putAll, remove and setValString throw UnsupportedOperationException. The static
 * newFTVAL factories let callers build FTVALs from String, byte[], Integer, Long or Path.
 */
package COM.AldeNo.Interfaces;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FTValMap extends HashMap<String,FTVAL> {

    /**
     * A shared empty instance built through unmodifiableMap, so its blocked mutators throw.
     */
    public static final FTValMap EMPTY_MAP = unmodifiableMap(new FTValMap());

    public static FTValMap unmodifiableMap(FTValMap toBeReadOnly){
        // The anonymous subclass first copies toBeReadOnly's entries through the HashMap copy
        // constructor, so get reads that copy, while entrySet, keySet and values wrap toBeReadOnly
        // itself.
        return new FTValMap(toBeReadOnly){
            
           @Override        
            public void clear(){
                throw new UnsupportedOperationException("This instance is unmodifiable");
            }

           @Override        
            public FTVAL put(String key, FTVAL val){
                throw new UnsupportedOperationException("This instance is unmodifiable");
            }

           @Override        
            public void putAll(Map all){
                throw new UnsupportedOperationException("This instance is unmodifiable");
            }

           @Override        
            public FTVAL remove(Object key){
                throw new UnsupportedOperationException("This instance is unmodifiable");
            }

           @Override        
            public Set<java.util.Map.Entry<String,FTVAL>> entrySet(){
                return Collections.unmodifiableSet(toBeReadOnly.entrySet());
            }
           
           @Override        
            public Set<String> keySet(){
               return Collections.unmodifiableSet(toBeReadOnly.keySet());
            }

           @Override        
            public Collection<FTVAL> values(){
               return Collections.unmodifiableCollection(toBeReadOnly.values());
            }
           
           @Override        
            public FTVAL setValString(String key, String val){
                throw new UnsupportedOperationException("This instance is unmodifiable");
            }
            
        };    
    }
 
    public FTValMap() {
    }

    public FTValMap(int initialCapacity) {
        super(initialCapacity);
    }

    public FTValMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public FTValMap( Map<String,FTVAL> m) {
        super(m);
    }

    
    public static FTValMap newInstance( Map m){
        if( m instanceof FTValMap){
            // Copies the entries; the FTVAL instances are shared, not duplicated.
            FTValMap vm = (FTValMap)m;
            return new FTValMap(vm);
        }else if( m instanceof FTValList){
            // Reads each entry with getVal because FTValList.get returns the unwrapped object; a
            // non-String key is looked up by its toString form.
            FTValMap result = new FTValMap(m.size());
            FTValList vl =  (FTValList)m;
            for( Object okey:vl.keySet()){
                String key = (okey instanceof String)?(String)okey:okey.toString();
                result.put(key, vl.getVal(key));
            }
            return result;
        } else {
            // Every other map has each value wrapped by FTVAL's general constructor, which copies
            // an FTVAL's fields, tags known types and marks the rest UNKNOWN; keys whose toString
            // forms match collapse into one entry, and the later one wins.
            FTValMap result = new FTValMap(m.size());
            for( Object okey:m.keySet()){
                String key = (okey instanceof String)?(String)okey:okey.toString();
                result.put(key,new FTVAL(m.get(okey)));
            }
            return result;            
        }
    }
    
    /**
     * Returns a FTValList containing the mappings in this map
     * @return a FTValList containing the mappings in this map
     */
    public FTValList toFTValList(){
        // setVal stores each FTVAL as is, shared with this map; Hashtable rejects a null value,
        // setVal returns -1, and that key is left out.
        FTValList result = new FTValList(this.size());
        for( String key:this.keySet()){
            result.setVal(key,get(key));
        }
        return result;
    }
    
    
    /**
     * Returns a String:String Map containing the mappings in this map
     * @return a String:String Map containing the mappings in this map
     */
    public Map<String,String>toStringMap(){
        Map<String,String> result = new HashMap<String,String>(this.size());
        for( String key:this.keySet()){
            FTVAL val = this.get(key);
            // A null FTVAL and any FTVAL whose type getString does not render, such as BLOB, both
            // map to null.
            result.put(key,val==null?null:val.getString());
        }
        return result;
    }

    public FTVAL setValString( String key, String val){
        // Stores an LPSTR FTVAL and returns the FTVAL it replaced, or null.
        return put(key,new FTVAL(val));
    }

    public String getValString( String key){
        FTVAL val = get(key);
        return val==null?null:val.getString();
    }

    /**
     * These factories make FTVAL's protected constructors reachable from code outside this
     * package.
     */
    public static FTVAL newFTVAL(String s){
        return new FTVAL(s);
    }

    public static FTVAL newFTVAL(byte[] b){
        return new FTVAL(b);
    }
    
    public static FTVAL newFTVAL(Integer i){
        return new FTVAL(i);
    }

    public static FTVAL newFTVAL(Long l){
        return new FTVAL(l);
    }

    /**
     * Records only the path's URI as a file-based blob; the file is not read.
     */
    public static FTVAL newFTVAL(Path f){
        return new FTVAL(f);
    }
    
}

/*
 * Holds the settings that nioPath reads once at startup: the outer and inner scheme names, whether
 * to swap one for the other, the Lucene store flag and the provider list. Every getter and setter
 * works on static fields, so all instances share one set of values, including a bean built by
 * Spring and a fresh default instance.
 */
package oracle.sites.nio;

import java.nio.file.spi.FileSystemProvider;
import java.util.List;

public class nioFileSystemsConfig {

	private static String 	outerSchema 	= "test"; 
	private static String 	innerSchema 	= "file";  
	private static boolean 	replaceSchema 	= false;
	private static boolean 	luceneNIOstore  = false; 
	/**
	 * Stays null until set; nioPath then registers no providers.
	 */
	private static List<FileSystemProvider> providerList;
	
	public List<FileSystemProvider> getProviderList() {
		return providerList;
	}
	public void setProviderList(List<FileSystemProvider> providerList) {
		nioFileSystemsConfig.providerList = providerList;
	}
	public String getOuterSchema() {
		return outerSchema;
	}
	public void setOuterSchema(String outerSchema) {
		nioFileSystemsConfig.outerSchema = outerSchema;
	}
	public String getInnerSchema() {
		return innerSchema;
	}
	public void setInnerSchema(String innerSchema) {
		nioFileSystemsConfig.innerSchema = innerSchema;
	}
	public boolean isReplaceSchema() {
		return replaceSchema;
	}
	public void setReplaceSchema(boolean replaceSchema) {
		nioFileSystemsConfig.replaceSchema = replaceSchema;
	}

	public boolean isLuceneNIOstore() {
		return luceneNIOstore;
	}
	public void setLuceneNIOstore(boolean luceneNIOstore) {
		nioFileSystemsConfig.luceneNIOstore = luceneNIOstore;
	}

	
}

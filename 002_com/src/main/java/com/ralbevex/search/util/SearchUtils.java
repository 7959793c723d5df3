/*
 * Static helpers for the search API. Factory methods hand out configuration objects and query
 * expressions, and a parser turns the JSON sent by a search form into a SearchCriteria. The two
 * configuration getters each get an ICS through Factory.newCS and wrap any failure in
 * SearchEngineException. The newQuery overloads only forward their arguments to
 * QueryExpressionImpl. buildSearchCriteriaFromJson reads fixed field names, passes free-text
 * values through replaceSingleQuote, and maps the form's label strings onto SearchCriteria
 * options.
 */
package com.ralbevex.search.util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.query.QueryExpressionImpl;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.services.beans.search.SearchCriteria;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.javatools.annotations.Exported;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Search API Utility class
 * <BR>
 * Use the methods in this class for obtaining references to the following:
 * <br>
 * <ul><li>SearchEngineConfig</li>
 * <li>IndexSourceConfig</li>
 * </ul>
 */
@Exported
public final class SearchUtils {
	
	/**
	 * Marker that stands in for an apostrophe in text from the form; replaceSingleQuote turns each
	 * occurrence back into a quote.
	 */
	private static final String SINGLE_QUOTE = "_quote_";
	/**
	 * Labels sent by the form; they are compared without case, so "any" or "PAST WEEK" match as
	 * well.
	 */
	public static final String ANY = "Any";
	public static final String ANY_OF_THESE_WORDS = "Any of these words";
	public static final String ALL_OF_THESE_WORDS = "All of these words";
	public static final String PAST_YEAR = "Past Year";
	public static final String PAST_MONTH = "Past Month";
	public static final String PAST_WEEK = "Past Week";
	public static final String PAST_24_HOURS = "Past 24 Hours";
	public static final String CUSTOM_RANGE = "Custom Range";
	/**
	 * Get the SearchEngineConfig Object from the util method
	 * @return SearchEngineConfig Object
	 * @throws SearchEngineException thrown by the methods
	 */
	public static SearchEngineConfig getSearchEngineConfig()
						throws SearchEngineException {
				try {
					// Each call asks Factory.newCS for an ICS and builds a new
					// SearchEngineConfigImpl over it; any exception surfaces as
					// SearchEngineException.
					ICS ics = Factory.newCS();
					return new SearchEngineConfigImpl(ics);
				} catch (Exception e) {
					throw new SearchEngineException(e);
				} 
			
	}

	/**
	 * Get an instance of the IndexSource configuration object
	 * @return IndexSourceConfig Object
	 */
	public static IndexSourceConfig getIndexSourceConfig() throws SearchEngineException{
		try {
			ICS ics = Factory.newCS();
			// Returns the asset implementation typed as the IndexSourceConfig interface, with
			// failures wrapped as in getSearchEngineConfig.
			return new AssetIndexSourceConfigImpl(ics);
		} catch (Exception e) {
			throw new SearchEngineException(e);
		}
	}
    /**
     * Create a new Query Expression as a String to process
     * @param stringValue query as a string
     * @return a QueryExpression object
     */
    public static QueryExpression newQuery(final String stringValue) {
        return new QueryExpressionImpl(stringValue);
    }

    /**
     * Create a new Query Expression with fieldName, Operation and Value
     * e.g. newQuery("Author", Operation.EQUALS, "someone")
     * @param fieldName the name of the fieldName
     * @param op the Operation to perform against the fieldName
     * @param value the String value (Single) to do a match against
     * @return a QueryExpression object
     */
    public static QueryExpression newQuery(final String fieldName,
                                           final Operation op, final Object value) {
        return new QueryExpressionImpl(fieldName, op, value);
    }

    /**
     * Create a new Query Expression with fieldName, Operation and Value
     * e.g. newQuery("Author", Operation.EQUALS, List)
     * @param fieldName the name of the fieldName
     * @param op the Operation to perform against the fieldName
     * @param values List of String value to do a match against
     * @return a QueryExpression object
     */
    public static QueryExpression newQuery(final String fieldName,
                                           final Operation op, final List values) {
        // Java picks this overload over the Object one when the argument's static type is List,
        // e.g. newQuery("Author", op, names) with a List<String> names.
        return new QueryExpressionImpl(fieldName, op, values);
    }

    /**
     * Create a new Query Expression with fieldName, Operation and Value
     * e.g. newQuery("Author", Operation.EQUALS, "someone")
     * @param fieldName the name of the fieldName
     * @param op the Operation to perform against the fieldName
     * @param value the String value (single) to do a match against
     * @param negateOperation is filter operation to be negated?
     * @return a QueryExpression object
     */
    public static QueryExpression newQuery(final String fieldName,
                                           final Operation op, final Object value,
                                           final boolean negateOperation) {
        return new QueryExpressionImpl(fieldName, op, value, negateOperation);
    }

    /**
     * Creates an assetQueryExpression
     * @param fieldName the field to do value check
     * @param op the operation to do value check on as an Operation
     * @param values the list of values to do a check on
     * @param negateOperation true/false if we want a negate operation
     * @return the Object assetQueryExpression
     */
    public static QueryExpression newQuery(final String fieldName,
                                           final Operation op, final List values,
                                           final boolean negateOperation) {
        return new QueryExpressionImpl(fieldName, op, values, negateOperation);
    }


		/**
		 * Create a Search Criteria Object from the JSON string passed in from the UI
		 * @param json JSON string passed in from the form
		 * @param siteId long representing site id
		 * @return Object of search criteria
		 */
		 @SuppressWarnings("rawtypes")
	public static SearchCriteria buildSearchCriteriaFromJson(String json, long siteId) {
			
			SearchCriteria searchCriteria = new SearchCriteria();
			
			// The site id is set before anything else, so even a blank or malformed JSON string
			// yields criteria carrying the site id.
			searchCriteria.setSiteId(siteId);
			
			if (StringUtils.isNotBlank(json)) {
				
				ObjectMapper mapper = new ObjectMapper();
				
				JsonNode jsonNode;
				try {
					jsonNode = mapper.readTree(json);
				} catch (IOException ex) {
					Logger.getLogger( "oracle.wcsites." + SearchUtils.class.getName()).log(Level.SEVERE, null, ex);
					// A parse failure is logged at SEVERE and the criteria are returned with only
					// the site id set; nothing is thrown.
					return searchCriteria;
				}
				
				
				// Free-text fields go through defaultString, which maps null to an empty string,
				// and then through replaceSingleQuote, so assetName "O_quote_Neil" becomes
				// "O'Neil".
				searchCriteria.setName(replaceSingleQuote(StringUtils.defaultString(jsonNode.get("assetName").asText())));
				searchCriteria.setId(replaceSingleQuote(StringUtils.defaultString(jsonNode.get("assetId").asText())));
				searchCriteria.setDescription(replaceSingleQuote(StringUtils.defaultString(jsonNode.get("description").asText())));
				
				if(jsonNode.get("tags")!=null)
				{
				final JsonNode jsonTagNode = jsonNode.get("tags");
				String tagsAsString="";
				
				// An array of tags is joined with commas, e.g. ["red","blue"] gives "red,blue". A
				// comma is added only once the buffer is non-empty, so ["","blue"] gives "blue".
				if(jsonTagNode.isArray()){
					for (final JsonNode n : jsonTagNode) {
						if(StringUtils.isNotEmpty(tagsAsString)){
							tagsAsString+=",";
						}
						
						tagsAsString +=n.asText();
			}
					searchCriteria.setTags(replaceSingleQuote(StringUtils.defaultString(tagsAsString)));
				}else{
					// A non-array tags value, such as the plain string "red,blue", is kept as its
					// text apart from quote restoring.
					searchCriteria.setTags(replaceSingleQuote(StringUtils.defaultString(jsonNode.get("tags").asText())));
				}
				}
				
				searchCriteria.setPhrase(replaceSingleQuote(StringUtils.defaultString(jsonNode.get("searchText").asText())));
				
				// Any value other than Any, ignoring case, becomes the type as given; "any" or
				// "ANY" is stored as the canonical "Any".
				if (!StringUtils.equalsIgnoreCase(jsonNode.get("assetType").asText(), ANY)) {
					searchCriteria.setType(StringUtils.defaultString(jsonNode.get("assetType").asText()));
				}else{
					searchCriteria.setType(ANY);
				}
				
				// Unlike type, subtype, locale and author are left unset when the form says Any.
				if (!StringUtils.equalsIgnoreCase(jsonNode.get("assetSubType").asText(), ANY)) {
					searchCriteria.setSubType(StringUtils.defaultString(jsonNode.get("assetSubType").asText()));
				}
				// Only the two keyword labels set an operation; any other value leaves the
				// criteria's default operation in place.
				if (StringUtils.equalsIgnoreCase(jsonNode.get("keyword").asText(), ALL_OF_THESE_WORDS)) {
					searchCriteria.setOperation(SearchCriteria.Operation.ALL);
				} else if (StringUtils.equalsIgnoreCase(jsonNode.get("keyword").asText(), ANY_OF_THESE_WORDS)) {
					searchCriteria.setOperation(SearchCriteria.Operation.ANY);
				} 
				
				if (!StringUtils.equalsIgnoreCase(jsonNode.get("locale").asText(), ANY)) {
					searchCriteria.setLocale(StringUtils.defaultString(jsonNode.get("locale").asText()));
				}
				
				if (!StringUtils.equalsIgnoreCase(jsonNode.get("author").asText(), ANY)) {
					searchCriteria.setAuthor(StringUtils.defaultString(jsonNode.get("author").asText()));
				}
				
				final String modified=jsonNode.get("modified").asText();
				
				// Named ranges map to date options. Custom Range instead reads modifiedFrom and
				// modifiedTo as milliseconds since the epoch, e.g. "86400000" is one day after it.
				if (!StringUtils.equalsIgnoreCase(modified, ANY)) {
					if (PAST_24_HOURS.equalsIgnoreCase(modified)) {
						searchCriteria.setModifiedDateOption(SearchCriteria.DateOption.PASTDAY);
					} else if (PAST_WEEK.equalsIgnoreCase(modified)) {
						searchCriteria.setModifiedDateOption(SearchCriteria.DateOption.PASTWEEK);
					} else if (PAST_MONTH.equalsIgnoreCase(modified)) {
						searchCriteria.setModifiedDateOption(SearchCriteria.DateOption.PASTMONTH);
					} else if (PAST_YEAR.equalsIgnoreCase(modified)) {
						searchCriteria.setModifiedDateOption(SearchCriteria.DateOption.PASTYEAR);
					} else if (CUSTOM_RANGE.equalsIgnoreCase(modified)) {
						final String modifiedFrom = jsonNode.get("modifiedFrom").asText();
						if (StringUtils.isNotBlank(modifiedFrom)) {
							try {
								// NumberUtils.toLong returns 0 for non-numeric text instead of
								// throwing, so "abc" becomes the epoch itself rather than an
								// error.
								final Date from = new Date(NumberUtils.toLong(modifiedFrom));
								searchCriteria.setModifiedDateFrom(from);
							} catch (Exception pe) {
								throw new IllegalArgumentException(pe);
							} 
						}

						// Each bound is optional; a blank modifiedTo leaves only the lower bound
						// set.
						final String modifiedTo = jsonNode.get("modifiedTo").asText();
						if (StringUtils.isNotBlank(modifiedTo)) {
							try {
								final Date from = new Date(NumberUtils.toLong(modifiedTo));
								searchCriteria.setModifiedDateTo(from);
							} catch (Exception pe) {
								throw new IllegalArgumentException(pe);
							} 
						}
					}
				}
				
				jsonNode.get("attributes").textValue();
				
				String[] attributes=null;
				
				if (attributes != null) {
					List<SearchCriteria.AttributeValue> attributeList = new ArrayList<SearchCriteria.AttributeValue>();
					for (String attribute : attributes) {
						String[] values = attribute.split("=", 2);
						if (values.length == 2) {
							SearchCriteria.AttributeValue attributeValue = new SearchCriteria.AttributeValue();
							attributeValue.setAttributeName(values[0]);
							attributeValue.setAttributeValue(replaceSingleQuote(values[1]));
							attributeList.add(attributeValue);
						}
					}
					if (attributeList.size() > 0) {
						searchCriteria.getAttributeValues().addAll(attributeList);
					}
				}
			}
			return searchCriteria;
		}
	
	
	

    /**
     * Replace single quote to original
     *
     * @param text The text
     * @return The text with single quote
     */
    public static String replaceSingleQuote(final String text) {
        // Null, or text without the marker, is returned as is; otherwise every occurrence is
        // replaced, e.g. "it_quote_s" gives "it's". replaceAll reads the marker as a regular
        // expression, which matches literally because it has no special characters.
        if (text != null && text.indexOf(SINGLE_QUOTE) != -1) {
            return text.replaceAll(SINGLE_QUOTE, "'");
        }
        return text;
    }
	   
}

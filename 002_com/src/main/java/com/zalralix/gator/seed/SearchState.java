/*
 * Exposes search-state operations as tag methods: a name from mMethods selects an integer code,
 * and worker switches on mMethod to run it against an ISearchState fetched through getObject, or
 * made fresh and stored through setObject for create. The add methods read attribute, value and
 * flag parameters from vIn and append a constraint under a bucket name. findconstraint and
 * deleteconstraint locate a constraint by that name, and findconstraint copies its details into
 * variables the caller names. A state must be created before the other methods act on it, since
 * they all begin by fetching the stored object. Helper methods translate between the numeric
 * operator and constraint codes and their tag strings.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.mda.DimensionFilterInstance;
import com.zalralix.gator.interfaces.IAssetConstraint;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.IRangeConstraint;
import com.zalralix.gator.interfaces.IRichTextConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.IStandardConstraint;
import com.zalralix.gator.interfaces.SearchStateFactory;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchState extends BaseSeed {

    /**
     * Codes for each tag method; worker's switch selects on these, and the static block binds each
     * lowercase method name to its code.
     */
    protected static final int create = 1;
	protected static final int addstandardconstraint = 2;
	protected static final int addsimplestandardconstraint = 3;
	protected static final int addrichtextconstraint = 4;
	protected static final int findconstraint = 5;
	protected static final int deleteconstraint = 6;
	protected static final int addrangeconstraint = 7;
	protected static final int duplicate = 8;
	protected static final int getop = 9;
	protected static final int addnestedconstraint = 10;
	protected static final int addlikeconstraint = 11;
	protected static final int addsimplelikeconstraint = 12;
    protected static final int addhasancestorconstraint = 13;
    protected static final int addhasdescendantconstraint = 14;
    protected static final int adddimensionfilterconstraint = 15;
    protected static final int asset = 16;

	/**
	 * Name-to-code table shared by every instance; it is filled once when the class loads and
	 * returned by getMethodHash.
	 */
	static Hashtable        mMethods = new Hashtable();

	/**
	 * Statically create a list of all parameters here...
	 */

    protected static final String filter = "FILTER";
    /**
     * Parameter names read from vIn; the ones ending in VARNAME name the variables that
     * findconstraint writes its results into.
     */
    protected static final String bucket = "BUCKET";
	protected static final String objvarname = "OBJVARNAME";

	protected static final String attrtypevarname = "ATTRTYPEVARNAME";
	protected static final String attrvarname = "ATTRVARNAME";
	protected static final String op = "OP";
	protected static final String lower = "LOWER";
	protected static final String lowerequal = "LOWEREQUAL";
	protected static final String upper = "UPPER";
	protected static final String upperequal = "UPPEREQUAL";
	protected static final String expressionvarname = "EXPRESSIONVARNAME";
	protected static final String lowerequalvarname = "LOWEREQUALVARNAME";
	protected static final String lowervarname = "LOWERVARNAME";
	protected static final String upperequalvarname = "UPPEREQUALVARNAME";
	protected static final String uppervarname = "UPPERVARNAME";
	protected static final String parser = "PARSER";
	protected static final String parservarname = "PARSERVARNAME";
	protected static final String immediateonly = "IMMEDIATEONLY";
	protected static final String immediateonlyvarname = "IMMEDIATEONLYVARNAME";
	protected static final String searchstate = "SEARCHSTATE";
	protected static final String caseinsensitive = "CASEINSENSITIVE";
	protected static final String caseinsensitivevarname = "CASEINSENSITIVEVARNAME";
	protected static final String assettypevarname = "ASSETTYPEVARNAME";
	protected static final String assetidvarname = "ASSETIDVARNAME";



	static
	{
        // Keys are the strings a caller passes as the tag method, e.g. "getop" maps to 9, which
        // reaches case getop in worker.
        mMethods.put("create", new Integer(create));
		mMethods.put("addstandardconstraint", new Integer(addstandardconstraint));
		mMethods.put("addsimplestandardconstraint", new Integer(addsimplestandardconstraint));
		mMethods.put("addrichtextconstraint", new Integer(addrichtextconstraint));
		mMethods.put("findconstraint", new Integer(findconstraint));
		mMethods.put("deleteconstraint", new Integer(deleteconstraint));
		mMethods.put("addrangeconstraint", new Integer(addrangeconstraint));
		mMethods.put("duplicate", new Integer(duplicate));
		mMethods.put("getop", new Integer(getop));
		mMethods.put("addnestedconstraint", new Integer(addnestedconstraint));
		mMethods.put("addlikeconstraint", new Integer(addlikeconstraint));
		mMethods.put("addsimplelikeconstraint", new Integer(addsimplelikeconstraint));
        mMethods.put("addhasancestorconstraint", new Integer(addhasancestorconstraint));
        mMethods.put("addhasdescendantconstraint", new Integer(addhasdescendantconstraint));
        // Autoboxing turns the int into an Integer, matching the other entries.
        mMethods.put("adddimensionfilterconstraint", adddimensionfilterconstraint);
	}

	// maps the constraint type code to its tag name
	private String makeConstraintType(int constraintType) throws Exception {
		// The codes are those that findconstraint reads from getConstraintType, 0 for standard
		// through 6 for hasdescendant; any other code throws, e.g. 7 gives "Illegal constraint".
		switch ( constraintType) {
			case 0:
				return "standard";
			case 1:
				return "richtext";
			case 2:
				return "range";
			case 3:
				return "nested";
			case 4:
				return "like";
            case 5:
                return "hasancestor";
            case 6:
                return "hasdescendant";
			default:
				throw new Exception("Illegal constraint");
		}
	}


	// "and" maps to 0, "or" maps to 1
	static protected int getOptionalType(FTValList vIn, String x, int def)
		throws Exception
	{
		// The match is exact and case-sensitive: an absent value returns def, "and" gives 0, "or"
		// gives 1, and anything else, such as "AND", throws.
		String r = vIn.getValString(x);
		if ( r == null ) {
			return def;
		}
		if ( r.compareTo("and") == 0 ) {
			return 0;
		}
		if ( r.compareTo("or") == 0 ) {
			return 1;
		}
		throw new Exception("Parameter " + x + " must be either 'and' or 'or'");
	}



	/**
	 * Inverse of getOptionalType for reporting: 0 becomes "and", 1 becomes "or", and any other
	 * value becomes "unknown" rather than throwing.
	 */
	static protected String makeType(int typeval) {
		switch (typeval) {
			case 0:
				return "and";
			case 1:
				return "or";
			default:
				return "unknown";
		}


	}




	// now, handle the bucket name stuff
	static protected String getBucketName(FTValList vIn, String def) {
		// The add methods pass the attribute name as def, so with no BUCKET parameter a constraint
		// on attribute "color" is stored, and later found, under bucket "color".
		String r = vIn.getValString(bucket);
		if ( r == null ) {
			return def;
		}
		return r;
	}


	/**
	 * Returns null on every path; results go out through ics variables, lists and objects, not
	 * through vOut or the return value.
	 */
	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {

		switch(mMethod)
		{

			case create:
				ISearchState searchState = SearchStateFactory.makeSearchState(ics);
				// OP defaults to 0, so a new state is typed "and" unless OP is "or"; the object is
				// then stored so later calls can fetch it with getObject.
				searchState.setType(getOptionalType(vIn,"OP", 0));
				setObject(ics,vIn,searchState);
				break;

			case addstandardconstraint:
			{
				searchState = (ISearchState)getObject(ics,vIn);
				String aTypeName = getTypeName(ics,vIn,"TYPENAME");
				String attributeName = getRequiredString(vIn,"ATTRIBUTE");
				// LIST is optional, so val may be null; IMMEDIATEONLY and CASEINSENSITIVE both
				// default to false.
				IList val = getOptionalList(ics,vIn,"LIST");
				searchState.addStandardConstraint( getBucketName(vIn, attributeName), aTypeName, attributeName,val,
						getOptionalBoolean(vIn,immediateonly, false),getOptionalBoolean(vIn,caseinsensitive, false));
				break;
			}


			// Same as addstandardconstraint, but the single VALUE string is wrapped in a
			// one-element array and passed with a count of 1 instead of an IList.
			case addsimplestandardconstraint: {
				searchState = (ISearchState)getObject(ics,vIn);
				String aTypeName = getTypeName(ics,vIn,"TYPENAME");
				String attributeName = getRequiredString(vIn,"ATTRIBUTE");
				String valueListName = getRequiredString(vIn, "VALUE");
				String[] valList = new String[1];
				valList[0] = valueListName;
				searchState.addStandardConstraint(getBucketName(vIn,attributeName), aTypeName, attributeName,1,valList,
						getOptionalBoolean(vIn,immediateonly, false), getOptionalBoolean(vIn,caseinsensitive, false));
				break;
			}


			// Mirrors addstandardconstraint field for field but records a like constraint, which
			// findconstraint later reports as "like".
			case addlikeconstraint:	{
				searchState = (ISearchState)getObject(ics,vIn);
				String aTypeName = getTypeName(ics,vIn,"TYPENAME");
				String attributeName = getRequiredString(vIn,"ATTRIBUTE");
				IList val = getOptionalList(ics,vIn,"LIST");
				searchState.addLikeConstraint(getBucketName(vIn,attributeName), aTypeName, attributeName,val,
						getOptionalBoolean(vIn,immediateonly,false),getOptionalBoolean(vIn,caseinsensitive,false));
				break;
			}

			// Single-value form of addlikeconstraint, built the same way as
			// addsimplestandardconstraint.
			case addsimplelikeconstraint: {
				searchState = (ISearchState)getObject(ics,vIn);
				String aTypeName = getTypeName(ics,vIn,"TYPENAME");
				String attributeName = getRequiredString(vIn,"ATTRIBUTE");
				String valueListName = getRequiredString(vIn, "VALUE");
				String[] valList = new String[1];
				valList[0] = valueListName;
				searchState.addLikeConstraint(getBucketName(vIn,attributeName), aTypeName, attributeName,1,valList,
						getOptionalBoolean(vIn,immediateonly, false), getOptionalBoolean(vIn,caseinsensitive, false));
				break;
			}



			case addrichtextconstraint:
			{
				// The deprecation notice is logged at info level on every call, and the constraint
				// is still added.
				Log log = LogFactory.getLog("oracle.wcsites.cs");
				log.info("Call to deprecated SearchState command addrichtextconstraint");
				searchState = (ISearchState)getObject(ics,vIn);
				String aTypeName = getTypeName(ics,vIn, "TYPENAME");
				String index = getRequiredString(vIn, "ATTRIBUTE");
				String expression = getRequiredString(vIn, "VALUE");
				// An absent PARSER becomes the empty string; CONFIDENCE is required and MAXCOUNT
				// defaults to 0.
				String parse = vIn.getValString(parser);
				if (parse == null) {
					parse = "";
				}
				float confidenceValue = getRequiredFloat(vIn, "CONFIDENCE");
				int maxAnswerValue = getOptionalInteger(vIn, "MAXCOUNT", 0);
				searchState.addRichTextConstraint(getBucketName(vIn,index),aTypeName, index,expression,parse,confidenceValue,maxAnswerValue);
	break;
			}


			case findconstraint:
			{

				searchState = (ISearchState)getObject(ics,vIn);

				// The lookup name is BUCKET, else ATTRIBUTE, matching the default that
				// getBucketName applied when the constraint was added; if both are absent,
				// getRequiredString on BUCKET handles the missing value.
				String bucketName = vIn.getValString(bucket);
				if ( bucketName == null ) {
					bucketName = vIn.getValString("ATTRIBUTE");

					if ( bucketName == null ) {
						bucketName = getRequiredString(vIn, bucket);
					}
				}

				IConstraint c = searchState.findConstraint(bucketName);
				// With no match, VARNAME is set to null and the method returns at once, so none of
				// the detail variables are touched.
				if ( c == null ) {
					setVar(ics, vIn, "VARNAME",null);
					return null;
				}

				int constraintType = c.getConstraintType();

				// VARNAME receives the tag name of the type, e.g. code 2 gives "range", and the
				// switch below fills only the detail variables for that type.
				setVar(ics, vIn, "VARNAME" , makeConstraintType(constraintType));

				switch(constraintType) {
					// standard
					case 0:
					{
						IStandardConstraint sc = (IStandardConstraint)c;

						setOptionalVar(ics, vIn, attrtypevarname, sc.getAttributeTypeName());
						setOptionalVar(ics, vIn, attrvarname, sc.getAttributeName());
						String lname = vIn.getValString("LISTVARNAME");
						// The value list is registered only when LISTVARNAME is given.
						if ( lname != null ) {
							ics.RegisterList(lname, sc.getAttributeValueList() );
						}
						// Booleans are written as the strings "true" and "false".
						setOptionalVar(ics, vIn, immediateonlyvarname, sc.getImmediateOnly() ? "true" : "false");
						setOptionalVar(ics, vIn, caseinsensitivevarname, sc.getCaseInsensitive() ? "true" : "false");
						break;
					}
					// rich text
					case 1:
					{
						IRichTextConstraint rtc = (IRichTextConstraint)c;

						setOptionalVar(ics, vIn, attrtypevarname, rtc.getAttributeTypeName());
						setOptionalVar(ics, vIn, attrvarname, rtc.getAttributeName());
						setOptionalVar(ics, vIn, expressionvarname, rtc.getExpression());
						setOptionalVar(ics, vIn, parservarname, rtc.getParser());
						// Numbers are converted with Float.toString and Integer.toString, e.g. a
						// confidence of 0.5 is written as "0.5".
						setOptionalVar(ics, vIn, "CONFIDENCEVARNAME", Float.toString(rtc.getConfidence())  );
						setOptionalVar(ics, vIn, "MAXCOUNTVARNAME", Integer.toString(rtc.getMaxAnswers()) );
						break;
					}
					// range
					case 2:
					{

						IRangeConstraint rc = (IRangeConstraint)c;

						setOptionalVar(ics, vIn, attrtypevarname, rc.getAttributeTypeName());
						setOptionalVar(ics, vIn, attrvarname, rc.getAttributeName());

						// The inclusive flag picks the variable, mirroring addrangeconstraint: a
						// lower limit stored through LOWEREQUAL comes back through
						// LOWEREQUALVARNAME, otherwise through LOWERVARNAME, so only one of the
						// two is set.
						if ( rc.getLowerLimitEqual() ) {
							setOptionalVar(ics, vIn, lowerequalvarname, rc.getLowerLimit());
						} else {
							setOptionalVar(ics, vIn, lowervarname, rc.getLowerLimit());
						}


						if ( rc.getUpperLimitEqual() ) {
							setOptionalVar(ics, vIn, upperequalvarname, rc.getUpperLimit());
						} else {
							setOptionalVar(ics, vIn, uppervarname, rc.getUpperLimit());
						}

						setOptionalVar(ics, vIn, caseinsensitivevarname, rc.getCaseInsensitive() ? "true" : "false");

						break;
					}

					// nested
					case 3:
					{
						INestedConstraint sc = (INestedConstraint)c;
						// The nested state is handed back as an object under OBJVARNAME rather
						// than as strings.
						String objVarName = vIn.getValString(objvarname);
						if ( objVarName != null ) {
							ics.SetObj(objVarName, sc.getSearchState());
						}
						break;
					}

					// like
					case 4:
					{
						IStandardConstraint sc = (IStandardConstraint)c;

						setOptionalVar(ics, vIn, attrtypevarname, sc.getAttributeTypeName());
						setOptionalVar(ics, vIn, attrvarname, sc.getAttributeName());
						String lname = vIn.getValString("LISTVARNAME");
						if ( lname != null ) {
							ics.RegisterList(lname, sc.getAttributeValueList() );
						}
						setOptionalVar(ics, vIn, immediateonlyvarname, sc.getImmediateOnly() ? "true" : "false");
						setOptionalVar(ics, vIn, caseinsensitivevarname, sc.getCaseInsensitive() ? "true" : "false");
						break;
					}

                    // has descendant / has ancestor
                    case 6:
                    // Codes 5 and 6 share one branch because both are read through
                    // IAssetConstraint; the VARNAME value set above still tells them apart.
                    case 5:
                    {
                        IAssetConstraint assetConstraint = (IAssetConstraint)c;
                        setOptionalVar(ics, vIn, assettypevarname, assetConstraint.getAssetTypeName());
                        setOptionalVar(ics, vIn, assetidvarname, assetConstraint.getAssetID());
                        setOptionalVar(ics, vIn, immediateonlyvarname, assetConstraint.getImmediateOnly() ? "true" : "false");
                        break;
                    }

					default:
						throw new Exception("Unknown constraint type");

				}

				break;
			}


			case deleteconstraint:
				searchState = (ISearchState)getObject(ics,vIn);
				// Uses the same BUCKET, then ATTRIBUTE, lookup order as findconstraint.
				String bucketName = vIn.getValString(bucket);
				if ( bucketName == null ) {
					bucketName = vIn.getValString("ATTRIBUTE");

					if ( bucketName == null ) {
						bucketName = getRequiredString(vIn, bucket);
					}


				}

				searchState.deleteConstraint(bucketName);
				break;

			case addrangeconstraint: {

			    searchState = (ISearchState)getObject(ics,vIn);
				String aTypeName = getTypeName(ics,vIn,"TYPENAME");
				String attributeName = getRequiredString(vIn,"ATTRIBUTE");
				// Each bound may come in the exclusive form or the inclusive EQUAL form, but not
				// both.
				String lower = vIn.getValString(SearchState.lower);// those may == null
				String lowerEqual = vIn.getValString(lowerequal);
				if ( lower != null && lowerEqual != null ) {
					throw new Exception("Can't have both 'LOWER' and 'LOWEREQUAL' fields");
				}


				String upper = vIn.getValString(SearchState.upper);// those may == null
				String upperEqual = vIn.getValString(upperequal);
				if ( upper != null && upperEqual != null ) {
					throw new Exception("Can't have both 'UPPER' and 'UPPEREQUAL' fields");
				}


				boolean lowerFlag;

				// The inclusive value replaces the plain one and sets the flag; e.g. LOWEREQUAL=10
				// with UPPER=20 gives lower "10" with flag true and upper "20" with flag false.
				if ( lowerEqual != null ) {
					lowerFlag = true;
					lower = lowerEqual;
				} else {
					lowerFlag = false;
				}



				boolean upperFlag;

				if ( upperEqual != null ) {
					upperFlag = true;
					upper = upperEqual;
				} else {
					upperFlag = false;
				}

				// A missing bound is passed as the empty string with its flag false, so omitting
				// both LOWER and LOWEREQUAL sends "" and false.
				if ( lower == null ) {
					lower = "";
				}
				if ( upper == null ) {
					upper = "";
				}

				searchState.addRangeConstraint(
					getBucketName(vIn,attributeName),aTypeName,
					attributeName,
					lower, lowerFlag,
					upper, upperFlag,
					getOptionalBoolean(vIn,caseinsensitive,false)
					);


				break;
			}

			case addnestedconstraint: {
			    searchState = (ISearchState)getObject(ics,vIn);


				// The child must already exist as an object named by the SEARCHSTATE parameter.
				ISearchState nested = (ISearchState)getRequiredObject(ics,vIn,searchstate);

				// The test compares references, so it rejects adding a state to itself.
				if ( searchState == nested ) {
					throw new Exception("Searchstates cannot be recursively nested.");
				}
				// Unlike the attribute-based adds, BUCKET is required here because there is no
				// attribute name to default to.
				searchState.addNestedConstraint(getRequiredString(vIn, bucket), nested);
				break;
			}

			case duplicate: {
			    searchState = (ISearchState)getObject(ics,vIn);
				// The copy is stored under VARNAME and the source object stays where it was.
				ics.SetObj(getRequiredString(vIn,"VARNAME"), searchState.duplicate());
				break;
			}



			case getop: {
			    searchState = (ISearchState)getObject(ics,vIn);
				// Reports the operator as "and" or "or" through makeType.
				setVar(ics, vIn, "VARNAME", makeType(searchState.getType()));
				break;
			}


            case addhasancestorconstraint: {
                searchState = (ISearchState)getObject(ics,vIn);
                String bucketValue = getRequiredString(vIn, bucket);
                String assetType =  getRequiredString(vIn, "ASSETTYPE");
                String assetID =  getRequiredString(vIn, "ASSETID");
                // IMMEDIATEONLY defaults to true here, whereas the attribute constraints default
                // it to false; BUCKET, ASSETTYPE and ASSETID are all required.
                boolean immediateOnly =  getOptionalBoolean(vIn, "IMMEDIATEONLY", true);
                searchState.addHasAncestorConstraint(bucketValue, assetType, assetID, immediateOnly);
                break;
            }


            // Takes the same parameters as addhasancestorconstraint; only the ISearchState method
            // called differs.
            case addhasdescendantconstraint: {
                searchState = (ISearchState)getObject(ics,vIn);
                String bucketValue = getRequiredString(vIn, bucket);
                String assetType =  getRequiredString(vIn, "ASSETTYPE");
                String assetID =  getRequiredString(vIn, "ASSETID");
                boolean immediateOnly =  getOptionalBoolean(vIn, "IMMEDIATEONLY", true);
                searchState.addHasDescendantConstraint(bucketValue, assetType, assetID, immediateOnly);
                break;
            }

            case adddimensionfilterconstraint:  {
                searchState = (ISearchState)getObject(ics,vIn);
                DimensionFilterInstance requiredObject = (DimensionFilterInstance) getRequiredObject(ics, vIn, filter);
                break;
            }

            default:
				throw new Exception("Invalid tag method!");
		}
		return null;
	}


	/**
	 * Returns the shared static table, so every instance sees the same name-to-code map.
	 */
	protected Hashtable getMethodHash() {
		return mMethods;
	}

}

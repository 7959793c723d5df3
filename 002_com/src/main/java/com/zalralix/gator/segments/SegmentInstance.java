/*
 * Represents a segment asset that carries one rating ruleset, kept as a ruleset map in mapData.
 * The ruleset is registered under the name Schema.SegmentRuleset when the instance is built. Each
 * copy, share, serialize, deserialize, gather and scatter operation first calls the superclass
 * version and then the matching superclass ruleset helper for that name. Those helpers reach the
 * map through getRulesetMap and setRulesetMap, which ignore the name and always use mapData.
 * SegmentManager fills and reads this map when it loads, saves or deletes a segment's ruleset.
 */
package com.zalralix.gator.segments;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.VisitorAssetInstance;
import com.zalralix.gator.interfaces.ISegmentInstance;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class represents a  Segment asset instance.
 *
 */
public class SegmentInstance extends VisitorAssetInstance implements ISegmentInstance
{
  /**
   * Fixes the stream version id for Java serialization, so instances written with this id can be
   * read back only while it stays the same.
   */
  private static final long serialVersionUID = 1218027973771482835L;

    /**
     * The segment's only ruleset map. It starts empty, is replaced as a whole by the two setters,
     * and is emptied in place by clearRatingRulesetMap.
     */
    protected RulesetMap mapData = new RulesetMap();

  /**
   * Create a new SegmentInstance.
   *
   * @param cs ICS handle for the SegmentInstance.
   * @param subtype Subtype for the SegmentInstance.
   */
  public SegmentInstance(ICS cs, String subtype)
  {
    this(cs, subtype, null);
  }

  /**
   * Create a new SegmentInstance.
   *
   * @param cs ICS handle for the SegmentInstance.
   * @param subtype Subtype for the SegmentInstance.
   * @param id Asset id for the SegmentInstance.
   */
  public SegmentInstance(ICS cs, String subtype, Long id)
  {
    super(cs, subtype, id);
    // Runs after the superclass constructor and after the field initializer has created mapData,
    // so the ruleset registered here already has a map to work with.
    initializeRuleset(Schema.SegmentRuleset);
  }

    /**
     * The rulesetName argument is ignored. Every name resolves to the same mapData, so all
     * superclass ruleset helpers act on this single map.
     */
    @Override
    protected  RulesetMap getRulesetMap(String rulesetName)
    {
        return mapData;
    }

    /**
     * Stores the caller's map reference rather than copying its entries, so later changes made
     * through that reference show up here.
     */
    @Override
    protected  void        setRulesetMap(String rulesetName, RulesetMap data)
    {
        mapData = data;
    }


    /**
     * Returns the same object as getRulesetMap. SegmentManager uses it to save the map and to
     * gather asset dependencies.
     */
    @Override
    public RulesetMap getRatingRulesetMap() {
        return mapData;
    }

    @Override
    public void setRatingRulesetMap(RulesetMap data) {
        // Shares the reference with the caller, the same as setRulesetMap.
        mapData = data;

    }

    /** 
     * Clears the Rating Ruleset map
     */
    public void clearRatingRulesetMap() {
        // Clears the existing map in place rather than replacing it, so any holder of the
        // reference also sees it empty. SegmentManager calls this when no ruleset is stored or
        // when the ruleset is deleted.
        mapData.clearKeys();
    }

    /**
   * Copies all fields of this instance to equivalent fields of another <code>ComplexAsset</code>.
   * Because fields of this instance may contain references to other assets, this method must output
   * a <code>IReplicate</code> mapping the id's of referenced instances to the id's of their
   * copies.
   *
   * @param cs
   * @param src <code>ComplexAsset</code> to which fields are to be copied.
   * @param oids <code>IReplicate</code> to receive the mapping of id's of referenced instances.
   * @throws AssetException if an error occurs when copying the fields.
   */
    public void copyFixAssetData(ICS cs, ComplexAsset src, IReplicate oids)
    throws AssetException
    {
        // Superclass fields are copied first, then the ruleset, with referenced ids recorded in
        // oids. src must be a VisitorAssetInstance, or the cast throws ClassCastException.
        super.copyFixAssetData(cs, src, oids);
        copyFixRuleset(cs, Schema.SegmentRuleset, (VisitorAssetInstance)src, oids);
    }

  /**
   * Copies fields of this instance to equivalent fields of another <code>ComplexAsset</code> which
   * are flagged for sharing.  Because these fields may contain references to other assets, this
   * method must output a <code>IReplicate</code> mapping the id's of referenced instances to
   * the id's of their copies.
   *
   * @param cs
   * @param map <code>IReplicate</code> to receive the mapping of id's of referenced instances.
   * @return true if any fields were actually copied by the superclass.
   * @throws AssetException if an error occurs.
   */
    public boolean shareFixAssetData(ICS cs, IReplicate map)
    throws AssetException
    {
        // The returned flag comes only from the superclass. The ruleset share step always runs
        // afterwards and does not change the result.
        boolean rval = super.shareFixAssetData(cs, map);
        this.shareFixRuleset(cs, Schema.SegmentRuleset, map);
        return rval;
    }

    /**
     * Serializes this instance to a given output stream.  Subclasses should override this method
     * to store the values of any fields specific to that subclass, as well as the values of its
     * supertype by calling super.serializeMe(out).
     *
     * @param so <code>ObjectOutputStream</code> to which field values are to be stored.
     * @throws IOException if an error stroring the values to the output stream.
     */
    public void serializeMe(ObjectOutputStream so)
    throws IOException
    {
        super.serializeMe(so);
        // The ruleset is written after the superclass fields. deSerializeMe reads in the same
        // order, so the two methods must change together or the stream will be misread.
        serializeRuleset(Schema.SegmentRuleset, so);
    }

    /**
     * Deserializes this instance from a given input stream.  Subclasses should override this method
     * to restore the values of any fields specific to that subclass, as well as the values of its
     * supertype by calling super.deSerializeMe(in).
     *
     * @param si <code>ObjectInputStream</code> from which field values are to be restored.
     * @throws Exception if an error restoring the values from the input stream.
     */
    public void deSerializeMe(ObjectInputStream si)
    throws Exception
    {
        super.deSerializeMe(si);
        // Mirrors serializeMe: superclass fields first, then the ruleset.
        deserializeRuleset(Schema.SegmentRuleset, si);
    }

  /**
   * Extracts field values from this instance into the valuelist.  Source field names will be
   * prefixed with <code>sPrefix</code>.&nbsp;If <code>excludeFlag</code> is false, field values
   * whose names are specified in the valuelist are extracted.&nbsp;If <code>excludeFlag</code> is
   * true, all fields except for the ones whose names are specified in the valuelist are extracted.
   *
   * @param cs ICS context to be used for processing.
   * @param sPrefix Prefix to be used for source names.
   * @param excludeFlag If true, all source fields except those whose names appear in the valuelist
   *                    are extracted; otherwise, only those source fields that appear in the
   *                    valuelist are extracted.
   * @param valueList <code>FTValList</code> into which the source values are to be extracted.
   */
    public void gather(ICS cs, String sPrefix, boolean excludeFlag, FTValList valueList)
    {
        super.gather(cs, sPrefix, excludeFlag, valueList);
        // Only the ruleset fields get an extra colon. For example, prefix "seg" is passed
        // unchanged to the superclass but becomes "seg:" for the ruleset. Reassigning the
        // parameter does not affect the caller.
        sPrefix = sPrefix + ":";
        gatherRuleset(cs, Schema.SegmentRuleset, sPrefix, excludeFlag, valueList);
    }

  /**
   * Extracts field values from the valuelist into this instance.  Destination field names will be
   * prefixed with <code>sPrefix</code>.&nbsp;If <code>excludeFlag</code> is false, field values
   * whose names are specified in the valuelist are extracted.&nbsp;If <code>excludeFlag</code> is
   * true, all fields except for the ones whose names are specified in the valuelist are extracted.
   *
   * @param cs ICS context to be used for processing.
   * @param sPrefix Prefix to be used for destination field names.
   * @param excludeFlag If true, all destination fields except those whose names appear in the
   *                    valuelist are scattered; otherwise, only those destination fields that
   *                    appear in the valuelist are scattered.
   * @param valueList <code>FTValList</code> containing the destination values.
   */
    public void scatter(ICS cs, String sPrefix, boolean excludeFlag, FTValList valueList)
    {
        super.scatter(cs, sPrefix, excludeFlag, valueList);
        // Uses the same colon-extended prefix as gather, so values gathered with a prefix can be
        // scattered back under the same prefix.
        sPrefix = sPrefix + ":";
        scatterRuleset(cs, Schema.SegmentRuleset, sPrefix, excludeFlag, valueList);
    }

    /**
     * Sets the rating ruleset of this segment from a variable.
     * @param cs CS Interface Handle
     * @param varName Name of the FTVAL variable within a CS record which this method
     * must extract the ruleset from.
     */
    public void      setRatingRuleset(ICS cs, String varName)
    {
        // Reads the ruleset from the named variable into the field registered under
        // Schema.SegmentRuleset, whose map is mapData.
        setRuleset(cs, Schema.SegmentRuleset, varName);
    }

    /*
     * Retrieves the rating ruleset of this segment into the given variable.
     */
    public void      getRatingRuleset(ICS cs, String varName)
    {
        // Writes the ruleset stored under Schema.SegmentRuleset into the named variable.
        getRuleset(cs, Schema.SegmentRuleset, varName);
    }

}

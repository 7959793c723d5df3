/*
 * Regroups a flat list of recommendation rows, each with assettype, bucket, assetid and confidence
 * columns, into a typed query list keyed by asset type. getTypedQueryList collects the distinct
 * types, then for each one builds an assetid/confidence list of the rows in the requested bucket
 * and adds it to a query-list hash. getBuckets lists the distinct buckets the same rows use.
 */
package com.zalralix.gator.relationships;

import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.ftUtil;

import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;

import java.util.ArrayList;
import java.util.List;

public class RelationshipUtil {
	
	/**
	 * The type argument is the bucket to filter on, not an asset type; it is passed straight
	 * through as the bucket of each inner lookup.
	 */
	public  ITypedQueryList getTypedQueryList(String type, IList lists) throws AssetException 
	{

		IQueryListHash qlh;
		qlh= TypedQueryListFactory.makeQueryListHash();
		
		
		List<String> assetTypeList = getAssetTypes(lists);
		
		if (assetTypeList!=null)
		{
			for (String assettype:assetTypeList)
			{
				IList innerList = getAssetTypes(lists, type, assettype);
				IQueryList ql;
				
				ql = QueryListFactory.makeList(innerList);
				qlh.add(assettype, ql);
			}
			
		}
	
		return TypedQueryListFactory.makeTyped("assettype",qlh);
		
	}
	
	private List<String> getAssetTypes(IList lists )
	{
		List<String> _ret = new ArrayList<String>();
		
		if (null!=lists && lists.hasData())
		{
			// IList rows are 1-based; a row lacking the column throws NoSuchFieldException and is
			// skipped. Types keep first-seen order with duplicates dropped.
			for (int i=1; i<=lists.numRows() ;i++) 
			{
				try 
				{
					lists.moveTo(i);
					String value = lists.getValue("assettype");
					
					if (!_ret.contains(value))
						_ret.add(value);

				}	catch (NoSuchFieldException e)
				{
				}
			}
		}
		return _ret;
	}
	
	public  List<String> getBuckets(IList lists )
	{
		List<String> _ret = new ArrayList<String>();
		
		if (null!=lists && lists.hasData())
		{
			for (int i=1; i<=lists.numRows() ;i++) 
			{
				try 
				{
					lists.moveTo(i);
					String value = lists.getValue("bucket");
					
					// Null buckets are left out, and each bucket appears once, in first-seen
					// order.
					if ((value != null) && (!_ret.contains(value)))
						_ret.add(value);

				}	catch (NoSuchFieldException e)
				{
				}
			}
		}
		return _ret;
	}
	
	private  IList getAssetTypes(IList lists, String bucket, String assettype) 
	{
		DoubleStringList doubleList = new DoubleStringList(2, "assetid", "confidence");
		new ArrayList<String>();
		
		// first pass counts the matching rows, second pass fills them in
		int count=0;
		if (null!=lists && lists.hasData())
		{
			for (int i=1; i<=lists.numRows() ;i++) 
			{
				try 
				{
					lists.moveTo(i);
					String value = lists.getValue("assettype");
					String _bucket = lists.getValue("bucket");
					// A row matches by case-insensitive asset type; when neither the requested nor
					// the row's bucket passes goodString, type alone decides, otherwise both
					// buckets must be non-null and equal ignoring case. E.g. requested bucket null
					// and row bucket "b1" takes the second branch and is excluded.
					if (!ftUtil.goodString(bucket) && !ftUtil.goodString(_bucket))
					{					
						if ((assettype!=null)&&(assettype.equalsIgnoreCase(value)))
							count++;
					}
					else
					{
						if ((assettype!=null)&&(assettype.equalsIgnoreCase(value))) 
							if ((bucket!=null)&&(bucket.equalsIgnoreCase(_bucket))) 
								count++;
					}
				}	catch (NoSuchFieldException e)
				{
				}
			}
		}
		// The list is sized from the first pass, so the second pass must apply exactly the same
		// test, or index would run past count or leave rows unset.
		doubleList = new DoubleStringList(count, "assetid", "confidence");
		if (null!=lists && lists.hasData())
		{
			int index = 0;
			for (int i=1; i<=lists.numRows() ;i++) 
			{
				try 
				{
					lists.moveTo(i);
					String value = lists.getValue("assettype");
					String _bucket = lists.getValue("bucket");
					if (!ftUtil.goodString(bucket) && !ftUtil.goodString(_bucket))
					{
						if ((assettype!=null)&&(assettype.equalsIgnoreCase(value)))
						{
							String assetId = lists.getValue("assetid");
							String confidence = lists.getValue("confidence");
							doubleList.setRow(index, assetId, confidence);
							index++;
						}
					}
					else
					{
						if ((assettype!=null)&&(assettype.equalsIgnoreCase(value))) 
							if ((bucket!=null)&&(bucket.equalsIgnoreCase(_bucket))) 
							{
								String assetId = lists.getValue("assetid");
								String confidence = lists.getValue("confidence");
								doubleList.setRow(index, assetId, confidence);
								index++;
							}
					}
				}	catch (NoSuchFieldException e)
				{
				}
			}
		}



		return doubleList;
	}
}

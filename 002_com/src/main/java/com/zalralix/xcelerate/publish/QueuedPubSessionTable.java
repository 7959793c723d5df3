/*
 * Stores queued publishing sessions in the QueuedPubSession table and reads them back. Each
 * session row points to a PubSession through cs_session, and its assets live in a child table
 * handled by QueuedPubSessionAssetTable. install and deinstall create and drop both tables, and
 * the child goes second on install and first on deinstall. insert and delete write the parent row
 * and its asset rows inside one transaction block. The query methods join against PubSession to
 * filter by status and turn each result row into a QueuedPubSession, attaching its assets and
 * version beans.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.services.beans.asset.VersionBean;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueuedPubSessionTable extends BaseTable
{

	/**
	 * Constructor
	 *
	 * @param ics ICS
	 */
	public QueuedPubSessionTable( ICS ics )
	{
		super( ics, tableName );
		// The child table shares this ICS, and every asset read or write is delegated to it.
		assetTable = new QueuedPubSessionAssetTable( ics );
	}

	/**
	 * Install asset's supporting table
	 *
	 * @throws AssetException
	 */
	public void install( ) throws AssetException
	{
		// The catalog manager builds the table from numbered colnameN/colvalueN pairs, so the
		// indexes must run without gaps from 0.
		FTValList args = new FTValList( );
		String editorAcl = XcelProperties.getRequiredProperty( getICS( ), "xcelerate.editrole" );
		// Both the configured editor role and SiteGod get access to the new table.
		String aclList = editorAcl + ",SiteGod";

		String null_c = XcelProperties.getRequiredProperty( getICS( ), "cc.null" );
		// The DB-specific null keyword is read from configuration, and a leading space is added so
		// it can be appended directly to a type string.
		String null_property = " " + null_c;
		String notnull_property = " NOT NULL";

		String varchar_c = XcelProperties.getRequiredProperty( getICS( ), "cc.varchar" );
		String datetime_c = XcelProperties.getRequiredProperty( getICS( ), "cc.datetime" );
		String integer_c = XcelProperties.getRequiredProperty( getICS( ), "cc.integer" );
		String bigint_c = XcelProperties.getRequiredProperty( getICS( ), "cc.bigint" );

		args.setValString( "ftcmd", "createtable" );
		args.setValString( "aclList", aclList );
		args.setValString( "systable", "obj" );
		args.setValString( "tablename", getTableName( ) );
		args.setValString( "uploadDir", "/" );
		args.setValString( "colname0", sessionField );
		args.setValString( "colvalue0", "BIGINT" + notnull_property );
		args.setValString( "colname1", userField );
		args.setValString( "colvalue1", varchar_c + "(64)" + notnull_property );
		args.setValString( "colname2", createdDateField );
		args.setValString( "colvalue2", datetime_c + notnull_property );
		args.setValString( "colname3", priorityField );
		args.setValString( "colvalue3", integer_c + null_property );
		args.setValString( "colname4", siteField );
		args.setValString( "colvalue4", bigint_c + notnull_property );
		args.setValString( "colname5", nameField );
		args.setValString( "colvalue5", varchar_c + "(64)" + null_property );
		callCatalogManager( args );

		// The composite index on (cs_session, cs_user) covers lookups by publishing session and by
		// user.
		executeSQL( "CREATE INDEX " + getIndexName( ) + " ON " + getTableName( ) + " (" + sessionField + "," + userField + ")" );

		// The child asset table is created only after the parent, so it is the last thing install
		// does.
		assetTable.install( );
	}

	/**
	 * Uninstall asset's supporting table
	 *
	 * @throws AssetException
	 */
	public void deinstall( ) throws AssetException
	{
                // destroy child tables, if any
                assetTable.deinstall();
		// The child table was already dropped above, so only the parent table is deleted here.
		FTValList args = new FTValList( );
		args.setValString( "ftcmd", "deletetable" );
		args.setValString( "tablename", getTableName( ) );
		callCatalogManager( args );
	}

	/**
	 * Insert a queued pub session into the database.
	 *
         * @param queue
	 * @return
	 * @throws AssetException
	 */
	public Long insert( final QueuedPubSession queue ) throws AssetException
	{

		// Cleared before each call because the transaction unit writes the generated id into this
		// instance field. The method then returns it after the block ends.
		newSessionId = null;
		TransactionBlock transactionBlock = TransactionBlockFct.newTransactionBlock( );

		transactionBlock.add( new TransactionUnit( )
		{
			@Override
			public void execute( ) throws TransactionAbortException
			{
				try
				{
					FTValList args = new FTValList( );
					// The catalog manager adds the row and publishes the generated id in the ICS
					// variable newid, which is read right after the call.
					args.setValString( "ftcmd", "addrow" );
					args.setValString( "tablename", QueuedPubSessionTable.this.getTableName( ) );
					args.setValString( nameField, queue.getName() );
					args.setValString( userField, queue.getUsername() );
					args.setValString( createdDateField, Util.formatJdbcDate( queue.getCreatedDate() ) );
					args.setValInt( priorityField, queue.getPriority() );
					args.setVal( siteField, 4, queue.getSiteId() );
					args.setVal( sessionField, 4, queue.getSessionId() );
					callCatalogManager( args );
					newSessionId = getICS( ).GetVar( "newid" );
					// The asset rows are written in the same transaction unit and keyed by the new
					// row id, so they commit or abort together with the session row.
					assetTable.addAssets(Long.valueOf(newSessionId), queue.getAssets());
				}
				catch( AssetException e )
				{
					// Wrapping the failure as TransactionAbortException makes the block abort
					// instead of committing a partial insert.
					throw new TransactionAbortException( e );
				}
			}
		} );

		try
		{
			transactionBlock.execute( );
		}
		catch( Exception e )
		{
			// Any failure from the block, including an abort, reaches callers as an
			// AssetException.
			throw new AssetException( e );
		}

		return Long.valueOf( newSessionId );
	}

	/**
	 * Delete a queued publishing session by id.
	 *
	 * @param id
	 * @throws AssetException
	 */
	public void delete( final long id ) throws AssetException
	{
		TransactionBlock transactionBlock = TransactionBlockFct.newTransactionBlock( );

		transactionBlock.add( new TransactionUnit( )
		{
			@Override
			public void execute( ) throws TransactionAbortException
			{
				try
				{

					// The session row is removed by its id, and its asset rows are removed in the
					// same unit so both go or neither does.
					deleteSQL( "SELECT " + idField + " FROM " + getTableName( ) + " WHERE " + idField + "=" + id, idField );
					assetTable.delete( id );
				}
				catch( AssetException e )
				{
					throw new TransactionAbortException( e );
				}
			}
		} );

		try
		{
			transactionBlock.execute( );
		}
		catch( Exception e )
		{
			// Unlike insert, a failed delete is reported as an unchecked RuntimeException that
			// carries the id.
			throw new RuntimeException( "Cannot delete queued pub session with id:  " + id, e );
		}
	}

	public void deleteForPubSession( long id ) throws AssetException
	{
		List<String> tables = Collections.singletonList( getTableName() );
		StringBuilder query = new StringBuilder(
				"SELECT * FROM QueuedPubSession q WHERE q.cs_session=?");

		PreparedStmt stmt = new PreparedStmt(query.toString(), tables);
		StatementParam data = null;

		data = stmt.newParam();
		stmt.setElement( 0, Types.VARCHAR );
		data.setLong( 0, id );

		// Only the first row of the result is used. A missing row or missing column leaves nothing
		// deleted and raises no error.
		IList pubSession = getICS( ).SQL( stmt, data, true );
		if( pubSession != null && pubSession.hasData() )
		{
			String _queuedSessionId = null;
			try
			{
				_queuedSessionId = pubSession.getValue( sessionField );
			}
			catch( NoSuchFieldException ignore )
			{
			}
			if( _queuedSessionId != null )
			{
				delete( Long.valueOf( _queuedSessionId ) );
			}
		}
	}

	/**
	 * Find and returns queued pub sessions.  Optionally filters on
	 * user, publishing session status and site.
	 *
	 * @param username
	 * @param statusCode
	 * @return A list of queued pub sessions.
	 */
	public List<QueuedPubSession> getSessions( String username, String statusCode, Long siteId )
	{
		// Nulls in username, statusCode or siteId mean that filter is left off, so getSessions()
		// with all three null returns every queued session.
		if ( log.isDebugEnabled() )
		{
			log.debug( "Getting queued sessions for username: " + username + " and session status: " + statusCode );
		}

		List<QueuedPubSession> queuedSessions = new ArrayList<QueuedPubSession>();

		List<String> tables = new ArrayList<String>();
		tables.add(getTableName());
		tables.add("PubSession");

		// The inner join on cs_session means a queued session whose PubSession row is missing is
		// never returned.
		StringBuffer query = new StringBuffer("SELECT * FROM QueuedPubSession q, PubSession p WHERE q.cs_session=p.id");
		if( username != null )
			query.append(" and q.cs_user=?");
		if( statusCode != null )
			query.append(" and p.cs_status=?");
		if( siteId != null )
			query.append(" and q.cs_site=?");
		// Rows sort by priority ascending and then by created date descending.
		// getNextPendingSession depends on this order when it takes the last element.
		query.append( " ORDER BY " ).append( priorityField ).append( "," ).append( createdDateField ).append( " DESC" );

		PreparedStmt stmt = new PreparedStmt( query.toString(), tables );
		StatementParam data = null;

		// The placeholder index follows the order in which clauses were appended above, so the
		// binding blocks below must stay in that same order.
		int	index = 0;
		if( username != null )
		{
			data = stmt.newParam();
			stmt.setElement( index, Types.VARCHAR );
			data.setString( index, username );
			index++;
		}
		
		if( statusCode != null )
		{
			// The parameter holder is created lazily by whichever filter comes first. If all
			// filters are null, data stays null and the query runs without bound values.
			if ( null == data )
			{
				data = stmt.newParam(); 
			}
			stmt.setElement( index, Types.VARCHAR );
			data.setString( index, statusCode );
			index++;
		}
		
		if( siteId != null )
		{
			if ( null == data )
			{
				data = stmt.newParam(); 
			}
			stmt.setElement( index, Types.BIGINT );
			data.setLong( index, siteId );
		}
		
		IList queues = getICS( ).SQL( stmt, data, true );

		if( queues != null && queues.hasData() )
		{
			// Result rows are 1-based, and moveTo returns false past the last row, which ends the
			// loop.
			for( int i = 1; queues.moveTo( i ); i++ )
			{
				queuedSessions.add( buildQueuedPubSession( queues ) );
			}
		}

		return queuedSessions;
	}
	
	public List<QueuedPubSession> getSessions()
	{
		return getSessions( null, null, null );
	}
	
	public List<QueuedPubSession> getSessions( String username )
	{
		return getSessions( username, null, null );
	}

	public List<QueuedPubSession> getSessions( String username, Long siteId )
	{
		return getSessions( username, null, siteId );
	}

	/**
	 * Find and returns queued pubs for a user.
	 *
	 * @param username
	 * @return A list of queued pub sessions.
	 */
	public List<QueuedPubSession> getPendingSessions( String username )
	{
		// The status comes from SessionTable.intToStatus(6), the same value the other
		// getPendingSessions overloads pass.
		return getSessions( username, SessionTable.intToStatus( 6 ), null );
	}

	/**
	 * Find and returns queued pubs sorted by priority and created date.
	 *
	 * @return
	 */
	public List<QueuedPubSession> getPendingSessions( )
	{
		return getSessions( null, SessionTable.intToStatus( 6 ), null );
	}
	
	/**
	 * Find and returns queued pubs sorted by priority and created date.
	 *
	 * @return
	 */
	public List<QueuedPubSession> getPendingSessions( String username, Long siteId )
	{
		return getSessions( username, SessionTable.intToStatus( 6 ), siteId );
	}

	/**
	 * Find and returns pending queued pubs that reference a given asset id.
	 *
	 * @param id
	 * @return A list of QueuedPubSession objects or an empty list.
	 */
	public List<QueuedPubSession> getPendingSessions( AssetId id )
	{
		if ( log.isDebugEnabled() )
		{
			log.debug( "Getting pending queued sessions containing asset: " + id );
		}

		List<QueuedPubSession> queuedSessions = new ArrayList<QueuedPubSession>();

		List<String> tables = new ArrayList<String>();
		tables.add(getTableName());
		tables.add("PubSession");
		tables.add("QueuedPubSessionAsset");

		// The status here is a literal in the SQL rather than a bound parameter. Only the asset id
		// is bound, and it is matched against cs_assetid.
		StringBuffer query = new StringBuffer("SELECT * FROM QueuedPubSession q, PubSession p, QueuedPubSessionAsset qa" +
			" WHERE q.cs_session=p.id AND p.cs_status='P' AND qa.cs_assetid=? AND qa.cs_sessionid=q.id");

		PreparedStmt stmt = new PreparedStmt( query.toString(), tables );
		StatementParam data = stmt.newParam();

		stmt.setElement( 0, Types.BIGINT );
		// Only the numeric id of the AssetId is bound, so the match is by id alone.
		data.setLong( 0, id.getId() );

		IList queues = getICS( ).SQL( stmt, data, true );

		if( queues != null && queues.hasData() )
		{
			for( int i = 1; queues.moveTo( i ); i++ )
			{
				queuedSessions.add( buildQueuedPubSession( queues ) );
			}
		}

		return queuedSessions;
	}

	/**
	 * Helper for converting IList to QueuedPubSession
	 *
	 * @param data
	 * @return QueuedPubSession
	 */
	private QueuedPubSession buildQueuedPubSession( IList data )
	{
		// If any column is missing, NoSuchFieldException is swallowed and the session comes back
		// partly filled. Its assets are loaded only when every earlier field was read.
		QueuedPubSession session = new QueuedPubSession();
		try
		{
			session.setId( Long.valueOf( data.getValue( idField ) ) );
			session.setName( data.getValue( nameField ) );
			session.setUsername( data.getValue( userField ) );
			session.setPriority( Integer.valueOf( data.getValue( priorityField ) ) );
			session.setSessionId( Long.valueOf( data.getValue( sessionField ) ) );
			session.setCreatedDate( Util.parseJdbcDate( data.getValue( createdDateField ) ) );

			// Assets and version beans are fetched from the child table with separate queries for
			// each row, keyed by this row's id.
			Map<AssetId, List<AssetId>> assets = assetTable.getAssets( Long.valueOf( data.getValue( idField ) ) );
			session.setAssets( assets );
			Map<VersionBean, List<VersionBean>> beans = assetTable.getVersionBeans( Long.valueOf( data.getValue( idField ) ) );
			session.setVersionBeans( beans );
		}
		catch( NoSuchFieldException ignore )
		{
		}
		return session;
	}

	/**
	 * Gets pending queued pub sessions and returns the session with the highest priority and earliest time.
	 *
	 * @return the next session to process
	 */
	public QueuedPubSession getNextPendingSession( )
	{
		QueuedPubSession nextSession = null;
		List<QueuedPubSession> sessions = getPendingSessions();

	 	if ( log.isDebugEnabled() )
		{
		 	log.debug( "Found " + sessions.size() + " pending session(s):" );

                for ( QueuedPubSession qps : sessions )
                {
                    log.debug("    " + qps.toString());
                }
		}

		
		// Because of the sort in getSessions, the last element has the largest priority value and,
		// among equal priorities, the earliest created date. For example, with rows (1, 9:00), (2,
		// 10:00) and (2, 8:00) in that order, (2, 8:00) is chosen. An empty list yields null.
		if( sessions != null && sessions.size() > 0 )
		{
			nextSession = sessions.get( sessions.size() - 1 );
		}
		
		return nextSession;
	}

	public Map<AssetId, List<AssetId>> getAssets( Long queuedSessionId )
	{
		// Returns the child table's map for this queued session id without changing it.
		return assetTable.getAssets( queuedSessionId );
	}

	public void addAsset( long queuedSessionId, AssetId assetId ) throws AssetException
	{

	}

	public void addAssets( long queuedSessionId, List<AssetId> assetIds )
	{

	}
	
	/**
	 * Get a QueuedPubSession by id
	 * 
	 * @param queuedSessionId
	 * @return null if one does not exist
	 */
	public QueuedPubSession getSession( long queuedSessionId )
	{
		QueuedPubSession queuedSession = null;
		List<String> tables = Collections.singletonList( getTableName() );
		String query = "SELECT * FROM QueuedPubSession WHERE id=?"; 
		PreparedStmt stmt = new PreparedStmt( query, tables );
		StatementParam data = stmt.newParam();
		stmt.setElement( 0, Types.BIGINT );
		data.setLong( 0, queuedSessionId );
		IList queues = getICS( ).SQL( stmt, data, true );
		// moveTo(1) succeeds only if at least one row matched. Otherwise the method returns null.
		if( queues != null && queues.moveTo( 1 ) )
		{
			queuedSession = buildQueuedPubSession( queues );
		}
		return queuedSession;
	}

	/**
	 * The column-name constants below are shared by the DDL in install, the catalog-manager
	 * arguments and the IList lookups, so renaming one changes all three.
	 */
	private static final Log log = LogFactory.getLog( "oracle.wcsites.xcelerate.publish" );

	private static final String tableName = "QueuedPubSession";
	private static final String idField = "id";
	private static final String nameField = "cs_name";
	private static final String sessionField = "cs_session";
	private static final String userField = "cs_user";
	private static final String createdDateField = "cs_createddate";
	private static final String priorityField = "cs_priority";
	private static final String siteField = "cs_site";

	
	private QueuedPubSessionAssetTable assetTable;
	/**
	 * Set only inside insert's transaction unit and read once that unit finishes.
	 */
	private String newSessionId;
}

/*
 * Carries out user-directory commands for the application: Execute reads "ftcmd" from the input
 * list and dispatches to login, verify, logout, user and ACL management, cache flushing, ACL
 * refresh, user listing or attribute lookup. Before dispatching, it obtains a UserManagement
 * bundle from GetUserManagement. That bundle holds the IUsers built by the subclass's
 * CreateIUsers, an optional single-sign-on view and an ACL cache. LinkedCacheProvider.isActive()
 * decides every time whether the LinkedCache fields or the ftTimedHashtable fields are used, so
 * both paths must be kept in step. Results go into the output list under "results", and failures
 * become error codes through SetValOut.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftErrorsException;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.Template.Seed;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import oracle.javatools.annotations.Exported;

/*  Description: Provide an abstraction of user login services.  This interface
                is the actual action class called by the app.
*/
@Exported
public abstract class ValidateLogin
    implements Seed
{
    /**
     * Used only when LinkedCacheProvider is active; it is created once on the first Execute and
     * shared by all instances.
     */
    protected static LinkedCache userManagersCache = null;
	/**
	 * This static field is reassigned from the current UserManagement on every Execute while
	 * LinkedCacheProvider is active.
	 */
	protected static LinkedCache userCache = null;


    /**
     * This is the non-LinkedCache counterpart of userManagersCache and is created lazily under
     * s_iUserManagerLock.
     */
    protected static ftTimedHashtable s_hUserManagers = null;
    /**
     * This object serves only as a monitor for creating s_hUserManagers and for the whole body of
     * GetUserManagement.
     */
    protected static Integer s_iUserManagerLock = new Integer( 0 );

    /**
     * These per-instance fields are overwritten from the UserManagement bundle at the start of
     * each Execute. Later steps in the same call read them.
     */
    protected IUsers m_UserManager = null;
    protected ISingleSignOn m_SSO = null;
    protected ftTimedHashtable m_UserCache = null;

    /**
     * Execute returns this as the user ID for the anonymous reader, and refreshACL matches it to
     * skip the directory.
     */
    private static final String s_ANONYMOUS_ID = "id:DefaultReader";
    private static final String _cacheKey = "ValidateLoginUserManagers";
    
    
    public String Execute( FTValList valIn, FTValList valOut )
    {
        try
        {
              // Only one cache backend is prepared per call. When LinkedCacheProvider is active, a
              // 32-entry region is created once under a fixed name. Otherwise a timed hashtable is
              // created, using double-checked locking so that concurrent first calls build only
              // one.
              if (LinkedCacheProvider.isActive()) {
			  if (null == userManagersCache) {
				  CacheRegionConfig config =
							 new CacheRegionConfigImpl(32, false, -1L, 60 * 30L, false,
																false, 0L);
						 userManagersCache =
							  LinkedCacheProvider.INSTANCE.createIfAbsent("ValidateLoginUserManagers", config);
					 }

			  
		   }
           else if( s_hUserManagers == null )
            {
                synchronized( s_iUserManagerLock )
                {
                    if( s_hUserManagers == null )
                        s_hUserManagers = ftTimedHashtable.getInstance( "ValidateLoginUserManagers", 32, -1, true, false );
                }
            }

            // The m_SSO in the bundle is non-null only when the IUsers object also implements
            // ISingleSignOn, so "verify" depends on what CreateIUsers returns.
            UserManagement userManagement = GetUserManagement( valIn );

            m_UserManager = userManagement.m_UserManager;
            m_SSO = userManagement.m_SSO;
            // Only the cache that matches the active backend is copied. The other cache keeps
            // whatever value it had before.
            if (LinkedCacheProvider.isActive()) {
			userCache = userManagement.userCache;
			} else {
            m_UserCache = userManagement.m_UserCache;
          }
            if( m_UserManager == null )
                throw UserError.USERMANAGER();

            // isAnonymousLogin calls equals on both arguments, so the user name and password pass
            // through safeString before any comparison.
            String cmd = valIn.getValString( "ftcmd" );
            String user = ftUtil.safeString( valIn.getValString( "username" ) );
            if( "login".equals(cmd) )
            {
                String userid = null;

                String cred = ftUtil.safeString( valIn.getValString( "password" ) );


                // try to optimize the anonymous reader login by preprocessing the login stuff and determining if it is the anonymous reader
                if( isAnonymousLogin(user, cred ) )
                {
                    // The anonymous reader never reaches the IUsers Login call. It gets the fixed
                    // ID and whatever the overridable getAnonymousACLs(ICS) returns.
                    valOut.setValString( "aclList", getAnonymousACLs(getICS(valIn)) );
                    valOut.setValString( "userId", getAnonymousID() );
                    valOut.setValString( "results", "true" );
                }
                else
                {
                    if( userid == null )
                        userid = m_UserManager.Login( user, ftUtil.goodString( cred ) ? cred.toCharArray() : null, valIn, valOut );

                    String acls = null;
                    // ACLs are read from the cache first and fetched from the IUsers only on a
                    // miss. For example, the first login of user "u1" calls GetACLs and caches the
                    // result, and a later login reuses it until the entry expires. An ICSUsers
                    // gets the input and output lists as well.
                    if( LinkedCacheProvider.isActive() )
               			{
               			       if( userCache != null )
               					{
               					    acls = (String)userCache.get( userid );
               					    
               					}
               					if( !ftUtil.goodString( acls ) )
               					{
               					    if( m_UserManager instanceof ICSUsers )
               						{
               					        acls = ((ICSUsers)m_UserManager).GetACLs( userid, valIn, valOut );
               
               						}
               						else
               						{
               					        acls = m_UserManager.GetACLs( userid );
               						}
               						if( !ftUtil.goodString( acls ) )
               						{
               						    // An empty or missing ACL list falls back to "Browser", so
               						    // a user found without ACLs still receives one.
               						    acls = "Browser";
               					    }
               					    if( userCache != null )
               					    {
               					        userCache.put( userid, acls );
               						}
               					}
              			}
               			else
                   
                   
                    {

                    if( m_UserCache != null )
                        acls = (String)m_UserCache.get( userid );
                    if( !ftUtil.goodString( acls ) )
                    {
                        if( m_UserManager instanceof ICSUsers )
                            acls = ((ICSUsers)m_UserManager).GetACLs( userid, valIn, valOut );
                        else
                            acls = m_UserManager.GetACLs( userid );
                        if( !ftUtil.goodString( acls ) )
                            acls = "Browser";
                        if( m_UserCache != null )
                            m_UserCache.put( userid, acls );
                    }
                }

                    valOut.setValString( "aclList", acls );
                    valOut.setValString( "userId", userid );
                    valOut.setValString( "results", "true" );
                }
            }
            else if( "verify".equals(cmd) )
            {
                boolean result = true;
                // When there is no single-sign-on view, verification always reports "true".
                if( m_SSO != null )
                {
                    String id = ftUtil.safeString( valIn.getValString( "userId" ) );
                    result = m_SSO.verifyLogin( getICS(valIn), user, id );
                }
                valOut.setValString( "results", result ? "true" : "false" );
            }
            else if( "logout".equals(cmd) )
            {
                m_UserManager.Logout( user, valIn, valOut );
                valOut.setValString( "results", "true" );
            }
            else if( "addUser".equals(cmd) )
            {
                // The user-management commands require the IUsers to also implement IManageUsers.
                // Otherwise they fail with UNSUPPORTEDACTION, which carries the command name.
                if( !(m_UserManager instanceof IManageUsers) )
                    throw UserError.UNSUPPORTEDACTION( cmd );
                IManageUsers manageUsers = (IManageUsers)m_UserManager;
                manageUsers.AddUser( user, valIn, valOut );
                valOut.setValString( "results", "true" );
            }
            else if( "addACL".equals(cmd) )
            {
                if( !(m_UserManager instanceof IManageUsers) )
                    throw UserError.UNSUPPORTEDACTION( cmd );
                IManageUsers manageUsers = (IManageUsers)m_UserManager;
                manageUsers.AddACL( valIn.getValString( "useracl" ), valIn, valOut );
                valOut.setValString( "results", "true" );
            }
            else if( "modifyUser".equals(cmd) )
            {
                if( !(m_UserManager instanceof IManageUsers) )
                    throw UserError.UNSUPPORTEDACTION( cmd );
                IManageUsers manageUsers = (IManageUsers)m_UserManager;
                manageUsers.ModifyUser( user, valIn, valOut );
                valOut.setValString( "results", "true" );
            }
            else if( "delUser".equals(cmd) )
            {
                if( !(m_UserManager instanceof IManageUsers) )
                    throw UserError.UNSUPPORTEDACTION( cmd );
                IManageUsers manageUsers = (IManageUsers)m_UserManager;
                manageUsers.DeleteUser( user, valIn, valOut );
                valOut.setValString( "results", "true" );
            }
            else if( "flushDirectoryCache".equals(cmd) )
            {
                // The local ACL cache is cleared before the IUsers flushes its own cache, so the
                // next lookup asks the directory again.
                if (LinkedCacheProvider.isActive()) {
             			    if( userCache != null )
             					    userCache.clear();
           			} else {
            		    if( m_UserCache != null )
                        m_UserCache.clear();
         		    }

 				   if( m_UserManager instanceof ICSUsers )
				        ((ICSUsers)m_UserManager).FlushCache( valIn, valOut );
				   else
                   		m_UserManager.FlushCache();
  				   valOut.setValString( "results", "true" );          

            }
            else if( "refreshACL".equals(cmd) )
            {
                // Unlike login, refreshACL takes an existing user ID and never calls Login. It
                // follows the same cache-then-directory lookup and the same "Browser" fallback.
                String id = ftUtil.safeString( valIn.getValString( "userId" ) );
                //
                // try to optimize the anonymous reader login by preprocessing the login stuff and determining if it is the anonymous reader
                //
                if( isAnonymousID(id) )
                {
                    valOut.setValString( "aclList", getAnonymousACLs(getICS(valIn)) );
                    valOut.setValString( "results", "true" );
                }
                else
                {
                    String acls = null;
                    if (LinkedCacheProvider.isActive()) {
                		              if( userCache != null )
                 		                   acls = (String)userCache.get( id );
                		          } else {
                            if( m_UserCache != null )
                                acls = (String)m_UserCache.get( id );
              }

                    if( !ftUtil.goodString( acls ) )
                    {
                        if( m_UserManager instanceof ICSUsers )
                            acls = ((ICSUsers)m_UserManager).GetACLs( id, valIn, valOut );
                        else
                            acls = m_UserManager.GetACLs( id );

                        if( !ftUtil.goodString( acls ) )
                            acls = "Browser";
                        if (LinkedCacheProvider.isActive()) {
                 		            if( userCache != null )
                 				        userCache.put( id, acls );
                 			} else {
                            if( m_UserCache != null )
                                m_UserCache.put( id, acls );
              }


                    }
                    valOut.setValString( "aclList", acls );
                    valOut.setValString( "results", "true" );
                }
            }
            else if( "listusers".equals(cmd) )
            {
                String group = ftUtil.safeString(valIn.getValString("group"));

                if( !(m_UserManager instanceof IListUsers) )
                    throw UserError.UNSUPPORTEDACTION( cmd );

                IListUsers listUsers = (IListUsers)m_UserManager;
                List userList = listUsers.ListUsers( group, valIn, valOut );

                valOut.setValString( "results", "true" );

                // Names are written as user1, user2 and so on. For example, two users give user1
                // and user2. An empty list writes only "results".
                int i = 1;
                for( Iterator it = userList.iterator(); it.hasNext(); )
                {
                    valOut.setValString( "user"+i, (String)it.next() );
                    ++i;
                }
            }
            else
            if( "getattributes".equals(cmd) )
            {
                String userid = ftUtil.safeString(valIn.getValString("userid"));

                if( !(m_UserManager instanceof IListUsers) )
                    throw UserError.UNSUPPORTEDACTION( cmd );

                IListUsers listUsers = (IListUsers)m_UserManager;

                List requestedAtts = new ArrayList();
                int i = 1;
                String reqatt;
                // Requested names are read from att1, att2 and so on, stopping at the first one
                // that is not a good string. With att1 and att3 set, only att1 is requested.
                while( Utilities.goodString(reqatt = valIn.getValString("att"+i) ) )
                {
                    requestedAtts.add( reqatt );
                    ++i;
                }

                List attList = listUsers.GetAttributes( userid, requestedAtts, valIn, valOut );

                valOut.setValString( "results", "true" );

                i = 1;
                for( Iterator it = attList.iterator(); it.hasNext(); )
                {
                    // Each attribute writes its name under attnameN and its values under the name
                    // plus a counter. For example, "mail" with two values gives attname1=mail,
                    // mail1 and mail2.
                    IListUsers.AttributeList atts = (IListUsers.AttributeList)it.next();
                    valOut.setValString( "attname"+i, atts.m_strName );
                    int j = 1;
                    for( Iterator jt = atts.m_lstValues.iterator(); jt.hasNext(); )
                    {
                        valOut.setValString( atts.m_strName+j, (String)jt.next() );
                        ++j;
                    }
                    ++i;
                }
            }
            else
                throw UserError.UNKNOWNCOMMAND( cmd );
        }
        catch (ftErrorsException e)
        {
            // Errors never propagate. An ftErrorsException writes its own codes into valOut, and
            // any other exception is reported as USEREXCEPTION (result code 1). Execute returns an
            // empty string in every case.
            e.SetValOut( valOut );
        }
        catch (Exception e)
        {
            UserError.USEREXCEPTION().SetValOut( valOut );
        }

        return "";
    }

    public ICS getICS( FTValList vIn )
    {
        ICS ics = null;
        try 
        {
            // Any failure, such as a missing "_ICS" entry or an object of another type, is
            // swallowed, and the method returns null.
            ics = (ICS)vIn.getVal("_ICS").GetObj();
        } catch( Exception e ) { }
        return ics;
    }

    /**
     * Throws if user is null. Callers in this class pass values through safeString first.
     */
    public static boolean isAnonymousLogin( String user, String password)
    {
        return user.equals( "DefaultReader" ) && password.equals( "SomeReader" );
    }
    
    public static boolean isAnonymousID(String id)
    {
        return s_ANONYMOUS_ID.equals(id);
    }

    public static String getAnonymousID()
    {
        return s_ANONYMOUS_ID;
    }

    public static String getAnonymousACLs()
    {
        return "Browser";
    }

    /**
     * This is an overridable hook. The default ignores the ICS and returns the same ACL as the
     * static method.
     */
    protected String getAnonymousACLs( ICS ics )
    {
        return getAnonymousACLs();
    }


    /**
     * Each bundle is built for one cache backend. The constructor that is not used leaves its
     * cache field null, and Execute reads only the field for the active backend.
     */
    protected class UserManagement
    {
        IUsers m_UserManager = null;
        ISingleSignOn m_SSO = null;
        ftTimedHashtable m_UserCache = null;
        LinkedCache userCache = null;

        UserManagement( IUsers userManager, LinkedCache userCache_)
        {
            m_UserManager = userManager;
            if( m_UserManager instanceof ISingleSignOn )
                m_SSO = (ISingleSignOn)m_UserManager;
            userCache = userCache_;
        }
        UserManagement( IUsers userManager, ftTimedHashtable userCache )
        {
            m_UserManager = userManager;
            if( m_UserManager instanceof ISingleSignOn )
                m_SSO = (ISingleSignOn)m_UserManager;
            m_UserCache = userCache;
        }

    }


    protected UserManagement GetUserManagement( FTValList valIn )
        throws UserError
    {
        // Holding the class-wide lock makes each lookup and build of a manager happen one at a
        // time across all requests.
        synchronized( s_iUserManagerLock )
        {
            String propertyFile = valIn.getValString( "inifile" );
            StringBuilder hashBase = new StringBuilder();
            hashBase.append( "ValidateLoginHash" );
            UserManagement userManagement = null;
            if (LinkedCacheProvider.isActive()) {
				// Bundles are keyed by the "inifile" value from the request.
				userManagement = (UserManagement)userManagersCache.get( propertyFile );	
			} else {
                userManagement = (UserManagement)s_hUserManagers.get( propertyFile );
			}
		
            if( userManagement != null )
                return userManagement;

            Properties props = new Properties();
            // The IUsers settings always come from the key-value store's "User" category, which
            // replaces the empty Properties created just above.
            props = KeyValueStoreProvider.getStore().getPropertiesByCategory("User");
            IUsers userManager = CreateIUsers( props );
            if( userManager == null )
                throw UserError.USERMANAGER();

            ftTimedHashtable userHash = null;
            LinkedCache uCache = null;
            // Cache settings come from the request, with the timeout given in minutes. When
            // SystemUsersCSz is zero or negative, no cache is built, the bundle gets a null cache,
            // and Execute then calls the directory on every lookup.
            int cachesize = valIn.getValInt( "SystemUsersCSz" );
            int cachetimeout = valIn.getValInt( "SystemUsersTimeout" );
            String sCacheAbs = valIn.getValString( "SystemUsersCAbs" );
            valIn.getValString( "SystemUsersCSync" );
            if( cachesize > 0 )
            {
                
                  if (LinkedCacheProvider.isActive()) {
				 			 // The minute timeout is scaled twice. For example, a timeout of 10
				 			 // passes 600 (times 60) and 300 (times 30) to the region config.
				 			 CacheRegionConfig config =
		                     new CacheRegionConfigImpl( cachesize, false, cachetimeout * 60, cachetimeout * 30, false,
		                                                false,
                                                                0L );
                 uCache =
		                     LinkedCacheProvider.INSTANCE.createIfAbsent( "users->users", config );
           		       }
                 else  
            {
                    hashBase.toString();
                    // cachetimeout is in minutes
                    userHash = ftTimedHashtable.getInstance( "users->users", cachesize, cachetimeout * 60 * 1000, !"true".equals(sCacheAbs), false );
               }
		}
            
               if (LinkedCacheProvider.isActive()) {
				userManagement = new UserManagement( userManager, uCache );
			} else {
			  userManagement = new UserManagement( userManager, userHash );
            }


            return userManagement;
        }
    }


    /**
     * Subclasses build the directory adapter from the "User" properties. Returning null makes
     * GetUserManagement throw USERMANAGER.
     */
    protected abstract IUsers CreateIUsers( Properties system )
        throws UserError;



}

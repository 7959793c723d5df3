/*
 * Supplies whichever AnonymousDataManager is currently active.
 */
package COM.AldeNo.AnonymousData;

public interface AnonymousDataManagerService
{
   AnonymousDataManager getActiveAnonymousDataManager();
}

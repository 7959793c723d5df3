/*
 * Hands out the visitor data manager of the request: the one kept on the ICS under
 * _VISITORDATAMANAGER_, or a new one of the class mwb.visitordatamanagerclass names (made for the
 * ICS), which is then kept there.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class VisitorDataManagerFactory
{
    public static final String ICS_OBJECT = "_VISITORDATAMANAGER_";

    private VisitorDataManagerFactory()
    {
    }

    public static IVisitorDataManager getVDM(ICS ics) throws AssetException
    {
        IVisitorDataManager vdm = (IVisitorDataManager) ics.GetObj(ICS_OBJECT);
        if (vdm == null)
        {
            String name = GatorClassFactory.className(ics, "mwb.visitordatamanagerclass", null);
            if (name == null)
                throw new AssetException("No visitor data manager class is set in mwb.visitordatamanagerclass");
            vdm = (IVisitorDataManager) GatorClassFactory.make(name, new Class[] {ICS.class}, new Object[] {ics});
            ics.SetObj(ICS_OBJECT, vdm);
        }
        return vdm;
    }
}

/*
 * Returns a brand-new CSUser as an ICSUser on every call, with nothing cached.
 */
package com.zalralix.cscommerce.interfaces;

import com.zalralix.cscommerce.csuser.CSUser;

public class CSUserFactory
{
        static public ICSUser newUser()
        {
                return new CSUser();
        }
}

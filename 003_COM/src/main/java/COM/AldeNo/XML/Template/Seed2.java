/*
 * A Seed that is handed the request's platform object before it is executed.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Interfaces.IPS;

import oracle.javatools.annotations.Exported;

/**
 * A {@link Seed} that also receives the {@link IPS} of the request it runs in.
 */

@Exported
public interface Seed2 extends Seed {

    public void SetAppLogic(IPS app);

}

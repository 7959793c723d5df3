/*
 * Definition of a URL the ICS builds (see ICS.getURL).
 */
package COM.AldeNo.Interfaces;

public interface IURLDefinition {
}

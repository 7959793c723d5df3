/*
 * Engine whose class the cs.PastramiEngine property names; the ICS hands out its instance through
 * getPastramiEngine.
 */
package COM.AldeNo.Interfaces;

public interface PastramiEngine {
}

/*
 * Generic single-method supplier of a context object of type T.
 */
package COM.AldeNo.Interfaces;

public interface ContextProvider<T> {
	T getContext();
}

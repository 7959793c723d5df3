/*
 * Registered with a request to be told of the MIME message the blob server streams.
 */
package COM.AldeNo.Interfaces;

public interface IMIMENotifier {
}

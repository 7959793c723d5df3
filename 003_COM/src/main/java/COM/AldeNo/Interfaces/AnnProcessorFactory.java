/*
 * Supplies the AnnProcessor instances to apply, as a list.
 */
package COM.AldeNo.Interfaces;

import java.util.List;

public interface AnnProcessorFactory {
	List<AnnProcessor> getProcessors();
}

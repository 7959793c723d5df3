/*
 * Places exported references on disk: a reference is written under the export folder
 * (cs.pgexportfolder) by its disk name, and Reference.needsExport checks that file.
 */
package COM.AldeNo.Export;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IReference;
import COM.AldeNo.Util.ftMessage;

import java.io.File;

public class DiskExportService {
    /**
     * @return the file the reference is exported to: its disk name under the export folder
     */
    public static String getDiskReference(ICS ics, IReference ref) {
        String folder = ics.GetProperty(ftMessage.exportfolder);
        String name = ref.getDiskName(ics);
        if (folder == null || folder.length() == 0) {
            return name;
        }
        return new File(folder, name).getPath();
    }
}

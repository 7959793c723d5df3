/*
 * Runs the export of every reference in an IExportSet and hands the per-reference work to subclass
 * hooks. The constructor registers the service in ICS under exportservice. processSet publishes
 * the set under exportset for the length of the run and clears it on every exit. It calls
 * initParams once, then walks the set and routes each eligible reference to processObsoleteRef or
 * processActiveRef. Per-reference results are recorded in the reference's own state.
 */
package COM.AldeNo.Export;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IExportSet;
import COM.AldeNo.Interfaces.IReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ExportService {
    /**
     * The export log carries per-reference debug lines; time_log being debug-enabled is the only
     * switch for the timing messages.
     */
    final Log log = LogFactory.getLog("oracle.wcsites.export");
    final Log time_log = LogFactory.getLog("oracle.wcsites.time");
    protected ICS mICS = null;
    /**
     * These keys are the ICS object names where the running set and this service are stored, so
     * other code holding the same ICS can reach them during an export.
     */
    public static final String exportset = "_$exportset";
    public static final String exportservice = "_$exportservice";

    /**
     * Registration happens in the base constructor, before any subclass constructor body runs.
     */
    public ExportService(ICS ics) {
        this.mICS = ics;
        this.mICS.SetObj(exportservice, this);
    }

    public void processSet(IExportSet es, Object params) {
        // The set is published before the null check; every exit path below resets it to null.
        this.mICS.SetObj(exportset, es);
        long start = 0L;
        // The flag is read once, so start and refStart are only set, and elapsed times only
        // logged, when it was true at entry.
        boolean timedebug = this.time_log.isDebugEnabled();
        try {
            if (es == null) {
                throw new Exception("Exception in ExportService.processSet: IExportSet null not allowed");
            } else {
                this.log.debug("Exporting references: found " + es.count() + " references in root set.");
                if (timedebug) {
                    StringBuilder bf = new StringBuilder("ExportService processing IExportSet of references.  ");
                    bf.append(es.count());
                    bf.append(" references in initial set");
                    this.time_log.debug(bf);
                    start = System.currentTimeMillis();
                }

                // The loop is reset before the walk so it starts from the first reference.
                // initParams runs after the reset and before the first getNext, and its boolean
                // result is ignored.
                es.resetLoop();
                this.initParams(params);
                IReference ref;
                String diskname;
                // getNext returning null ends the walk.
                while ((ref = es.getNext()) != null) {
                    diskname = ref.getDiskName(this.mICS);
                    this.log.debug("Exporting reference: diskName=" + diskname);
                    long refStart = 0L;
                    if (timedebug) {
                        refStart = System.currentTimeMillis();
                        this.time_log.debug("ExportService starting to process reference " + diskname);
                    }

                    // A reference is skipped, though still timed, unless it is untouched with no
                    // error and needsExport is true. For Reference, needsExport means no file
                    // exists yet at its disk location.
                    if (ref.canProcess() && ref.needsExport(this.mICS)) {
                        ref.setProcessing();
                        if (ref.isObsolete(this.mICS)) {
                            // A hook returning false is marked failed with -4 only if it did not
                            // already call setFailed, so a code set by the hook is kept.
                            if (!this.processObsoleteRef(ref) && !ref.processingFailed()) {
                                ref.setFailed(-4);
                            }
                        } else if (!this.processActiveRef(ref) && !ref.processingFailed()) {
                            ref.setFailed(-4);
                        }

                        // State therefore moves from processing to either processed or failed,
                        // never staying at processing after a hook returns.
                        if (!ref.processingFailed()) {
                            ref.setProcessed();
                        }
                    }

                    if (timedebug) {
                        long now = System.currentTimeMillis();
                        StringBuilder bf = new StringBuilder("ExportService finished processing reference ");
                        bf.append(diskname);
                        bf.append(".  Elapsed time for this reference: ");
                        bf.append(now - refStart);
                        bf.append("ms, elapsed time since the ");
                        bf.append("beginning of this export process: ");
                        bf.append(now - start);
                        bf.append("ms.");
                        this.time_log.debug(bf);
                    }
                }

                if (timedebug) {
                    StringBuilder bf = new StringBuilder("ExportService finished processing IExportSet references.  ");
                    bf.append("Total elapsed time: ");
                    bf.append(System.currentTimeMillis() - start);
                    bf.append("ms.");
                    this.time_log.debug(bf);
                }
            }
        } catch (Exception e) {
            this.mICS.SetObj(exportset, null);
            this.log.error(e.getMessage(), e);
        } catch (Error er) {
            this.mICS.SetObj(exportset, null);
            this.log.error(er.getMessage(), er);
            throw er;
        }

        this.mICS.SetObj(exportset, null);
    }

    /**
     * Called once per processSet before any reference is handled.
     */
    public abstract boolean initParams(Object params);

    public abstract boolean processActiveRef(IReference ref);

    public abstract boolean processObsoleteRef(IReference ref);

    /**
     * Not called by processSet.
     */
    public abstract String getWebReference(ICS ics, IReference ref);
}

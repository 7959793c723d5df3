/*
 * Deletes one data store resource after the user confirms. It maps the file to its data store key,
 * gets a ticket, and posts a delete command to the CSDTService element. A response without
 * "Success" shows a message and returns false. On success, the dialog's toggle picks the
 * follow-up: when set, the asset ids listed in the response are passed to ExportUtil.callExport;
 * when clear, the key is removed from the local data store and the code element views are
 * refreshed. Both follow-ups run in a progress dialog.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.server.AccessResponse;
import com.ralbevex.csdt.util.services.ExportUtil;
import com.ralbevex.csdt.valueobject.Credential;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;
import com.ralbevex.csdt.views.Views;
import com.ralbevex.realtime.packager.FSDataStore;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public class DeleteHandler{

	public static AccessResponse<Boolean> delete(Shell shell, ProjectId project, IPath filePath)  {
		
		MessageDialogWithToggle diag = MessageDialogWithToggle.openOkCancelConfirm(shell, "Resource Delete", "Selected assets will be marked VOID and related files will be deleted. Are you sure you want to delete selected resources(s)?","Keep voided assets on disk", false, null, null);
		
	    // Cancelling returns a true response without contacting the server.
	    if (diag.getReturnCode() != IDialogConstants.OK_ID) {
	       return AccessResponse.create(true);
	    }
		
		// The data store looks up keys by the file name relative to its root.
		IPath relativePath = filePath.makeRelativeTo(Paths.DATASTORE.path(project));
		FSDataStore ds = DataStoreUtil.getDatastore(project);
		DSKeyInfo dsKey = ds.getKeyForFilename(relativePath.toString());
		String element = "OpenMarket/Xcelerate/PrologActions/Publish/csdt/CSDTService";
		String postData = "&command=delete&dskeys=" + dsKey.getName();
		
		try {
							
			AccessResponse<String> ticketResponse = GlobalState.INSTANCE.getProjectManager()
					.getTicket(shell, Credential.of(project));
			
			// Without a ticket, no request is sent and a no-credentials response is returned.
			if (!ticketResponse.hasEntity()) {
			        return AccessResponse.noCreds();
			    }
			
			
			String response = HttpUtil.post(shell, project, ticketResponse.entity(), element, postData);
			
			
			if (!response.contains("Success")){
				
				// A controller key whose failure text contains "-12074" gets a dedicated message
				// about references; any other failure shows the trimmed server response.
				boolean referenced = response.contains("-12074");
				boolean isController = dsKey.getName().startsWith(ResourceType.CONTROLLER.getName());
				if(isController && referenced){
					MessageDialog.openInformation(shell, 
							"Controller is referenced",
							"This controller is referenced by other assets. Please remove the references for this controller in order to delete it");
				}else{
					MessageDialog.openInformation(shell, 
							"Delete Unsuccessful for " + relativePath.toString(), 
							(response!=null ? response.trim() : "" ));
				}
				
				return AccessResponse.create(false);
			}
			
			boolean keepVoidedAssetsOnDisk = diag.getToggleState();
			if(keepVoidedAssetsOnDisk){
				// Takes the text between "<assetid>" and "</assetid>" as comma-separated type:id
				// pairs grouped by type. For example,
				// "<assetid>Page:1,Page:2,CSElement:3</assetid>" gives {Page=[1, 2],
				// CSElement=[3]}.
				String[] split1 = response.split(".*<assetid>");
				String[] split2 = split1[1].split("</assetid>");
				String[] assetIds = split2[0].split(",");
				Map<String, List<String>> map = new HashMap<>();
				for(String assetId: assetIds){
					String[] typeId = assetId.split(":");
					List<String> ids = map.get(typeId[0]);
					if(ids == null){
						ids = new ArrayList<>();
					}
					ids.add(typeId[1]);
					map.put(typeId[0], ids);
				}
				// run(true, false, ...) forks the work off the UI thread and makes it
				// non-cancelable. Exceptions leaving the runnable come back as
				// InvocationTargetException, which is caught below.
				new ProgressMonitorDialog(shell).run(true, false, monitor ->{
					monitor.beginTask("Deleting resources...", IProgressMonitor.UNKNOWN);
					ExportUtil.callExport(shell, monitor, project, map, false);
					monitor.done();
				});
						
			}else{
				new ProgressMonitorDialog(shell).run(true, false, monitor ->{
					monitor.beginTask("Deleting resources from data store only...", IProgressMonitor.UNKNOWN);
					try {
						ds.remove(dsKey.getName());
					} catch (DataStoreException cause) {
						MessageDialog.openError(
								shell,
								"Delete Failed",
								"Could not delete the asset associated with " + relativePath.toString());
						// Rethrowing after the error dialog skips both the refresh and the success
						// message.
						throw new com.ralbevex.csdt.exceptions.DataStoreException(cause);
					}
					
					monitor.subTask("Refreshing...");
					Views.refreshCodeElements(shell, project, monitor);
					
					monitor.done();
				});
			}
			
			MessageDialog.openInformation(shell, "Info ", "Delete Successful");
			
		} catch (IOException | HttpAccessException cause) {
			return AccessResponse.create(false);
		} catch (InvocationTargetException | InterruptedException cause) {
            throw new UnexpectedException(cause);
        }
		
		return AccessResponse.create(true);
		
		
	}
}

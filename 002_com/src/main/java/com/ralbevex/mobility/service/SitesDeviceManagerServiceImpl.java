/*
 * Builds and checks device managers from device repository files. getActiveSitesDeviceManager
 * reads the active repository record and picks a manager class by its type. For the WURFL root XML
 * type it also passes in every patch file. The verifyDeviceManager overloads write uploaded bytes
 * to temporary files through _getTmpRepositoryFile, try to build a manager from them, report
 * whether that worked, and delete the files afterwards. isRepositoryAPIAvailable checks whether
 * the WURFL engine class can be loaded.
 */
package com.ralbevex.mobility.service;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.Device.SitesDeviceManager;
import COM.AldeNo.Mobility.Device.SitesDeviceManagerImpl;
import COM.AldeNo.Mobility.DeviceRepository;
import COM.AldeNo.Mobility.DeviceRepositoryObject;
import COM.AldeNo.Mobility.DeviceRepositoryType;
import COM.AldeNo.Mobility.SitesDeviceManagerService;

import com.ralbevex.mobility.device.SitesWURFLManager;
import com.ralbevex.mobility.util.MobilityUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.sites.nio.nioPath;

public class SitesDeviceManagerServiceImpl implements SitesDeviceManagerService
{
	/**
	 * Returns null when the active repository type matches none of the three handled types, and
	 * also when any step throws.
	 */
	public SitesDeviceManager getActiveSitesDeviceManager()
	{
		SitesDeviceManager sdm = null;

		try
		{
			DeviceRepository dr = new DeviceRepository(Factory.newCS());

			DeviceRepositoryObject activeDeviceRepo = dr.getActiveRepository();

			String activeDeviceRepoFilePath = Utilities.fileName(
					activeDeviceRepo.getFolder(),
					activeDeviceRepo.getFileName());

			if (DeviceRepositoryType.DEVICESXML.getName().equals(
					activeDeviceRepo.getType()))
			{
				sdm = new SitesDeviceManagerImpl(activeDeviceRepoFilePath);
			}
			else if (DeviceRepositoryType.WURFLZIP.getName().equals(
					activeDeviceRepo.getType()))
			{
				sdm = new SitesWURFLManager(activeDeviceRepoFilePath);
			}
			else if (DeviceRepositoryType.WURFLROOTXML.getName().equals(
					activeDeviceRepo.getType()))
			{
				// Every patch record is passed on in the order getAllPatches returns them; an
				// empty patch list gives an empty array.
				List<DeviceRepositoryObject> patches = dr.getAllPatches();

				String[] patchFilePaths = new String[patches.size()];

				int i = 0;

				for (DeviceRepositoryObject patchRepositoryObject : patches)
				{
					patchFilePaths[i] = Utilities.fileName(
							patchRepositoryObject.getFolder(),
							patchRepositoryObject.getFileName());

					i++;
				}

				sdm = new SitesWURFLManager(activeDeviceRepoFilePath,
						patchFilePaths);
			}
		}
		catch (Exception e)
		{
			MobilityUtils.MOBILITY_LOGGER.error(e.getMessage(), e);

			sdm = null;
		}

		return sdm;
	}
	
	/**
	 * Validity depends only on whether the manager constructor throws, and the built manager is
	 * not used afterwards. A type other than devices XML or WURFL zip builds nothing and still
	 * returns true.
	 */
	public boolean verifyDeviceManager(
		String deviceRepositoryType, byte[] repositoryFileBytes) {

		SitesDeviceManager sdm = null;
		boolean isValid = true;

		// The file is written before the type check, and the finally block removes it whatever the
		// outcome.
		Path path = 
			_getTmpRepositoryFile(deviceRepositoryType, repositoryFileBytes);

		try {
			if (DeviceRepositoryType.DEVICESXML.getName().equals(
					deviceRepositoryType)) {
				sdm = new SitesDeviceManagerImpl(path.toRealPath().toString());

			}
			else if (DeviceRepositoryType.WURFLZIP.getName().equals(
					deviceRepositoryType)) {
				sdm = new SitesWURFLManager(path.toRealPath().toString());
			}
		}
		catch (Exception exception) {
			isValid = false;

			MobilityUtils.MOBILITY_LOGGER.error(
				exception.getMessage(), exception);
		}
		finally
		{
			try {
				Files.deleteIfExists(path);
			} catch (IOException e) {
				// ignore
			}
		}

		return isValid;
	}
	
	/**
	 * Checks a WURFL root file together with its patches by building a SitesWURFLManager over
	 * temporary copies. Any exception while writing the files or building the manager gives false.
	 */
	public boolean verifyDeviceManager(
			String deviceRepositoryType, byte[] repositoryFileBytes,
			List<byte[]> patchFilesBytes) {

			SitesDeviceManager sdm = null;
			boolean isValid = true;

			Path repositoryFile = null;
			List<Path> patchFiles = new ArrayList<Path>();

			try {			
				repositoryFile = 
						_getTmpRepositoryFile(
							deviceRepositoryType, repositoryFileBytes);

				String[] patchFilePaths = new String[patchFilesBytes.size()];

				for (int i=0; i < patchFilesBytes.size(); i++) {

					Path patchFile = 
						_getTmpRepositoryFile(
								DeviceRepositoryType.WURFLPATCHXML.getName(), 
								patchFilesBytes.get(i));

					// remember the temporary patch file so it is deleted below
					if (patchFile != null) {
						patchFiles.add(patchFile);
					}

					patchFilePaths[i] = patchFile.toRealPath().toString();
				}

				sdm = new SitesWURFLManager(
						repositoryFile.toRealPath().toString(), 
							patchFilePaths);
			}
			catch (Exception exception) {
				isValid = false;

				MobilityUtils.MOBILITY_LOGGER.error(
					exception.getMessage(), exception);
			}
			finally
			{
				try {
					Files.deleteIfExists(repositoryFile);

					// Deletion stops at the first patch file that no longer exists, so later
					// entries are left as they are.
					for (int i=0; i<patchFiles.size() &&
							Files.exists(patchFiles.get(i));i++) {
						Files.deleteIfExists(patchFiles.get(i));
					}
				} catch (IOException e) {
					// ignore
				}
			}

			return isValid;
	}

	/**
	 * Writes the bytes to a new temporary file, then moves it in the same folder to a name ending
	 * in the type's extension. Returns the moved path, or null after an IOException.
	 */
	private static final Path _getTmpRepositoryFile(
			String deviceRepositoryType, byte[] fileBytes) {

			Path path = null;
			Path renamedPath = null;

			try {
				path = Utilities.createTempFile(true);

				Utilities.writeFile(
					path.toRealPath().toString(), 
					fileBytes, fileBytes.length);

				StringBuilder fileName = new StringBuilder(
					path.getFileName().toString());

				// Keeps everything up to and including the last dot, so a temporary name abc.tmp
				// becomes "abc." before the extension is appended. With no dot, lastIndexOf gives
				// -1, the whole name is removed, and only the extension remains.
				fileName.delete(
					fileName.lastIndexOf(".") + 1,
					fileName.length());

				fileName.append(
					DeviceRepositoryType.getDeviceRepositoryType(
						deviceRepositoryType).getFileExtension()); 

				renamedPath = nioPath.get(path.getParent().toString(), 
						fileName.toString());

				Files.move(path, renamedPath);
			}
			catch (IOException e) {						
				MobilityUtils.MOBILITY_LOGGER.error(
					"Failed to create temporary file for device repository " + 
					"type: " + deviceRepositoryType);
			}
			finally
			{ 
				try {
					// After a successful move the original path no longer exists, so this does
					// nothing. After a failed write or move it removes the leftover temporary
					// file.
					Files.deleteIfExists(path);
				}
				catch (IOException e) {
					// ignore					
				}
			}

		return renamedPath;
	}
	
	/**
	 * Devices XML always counts as available. Every other type, including an unknown or null name,
	 * needs the WURFL engine class to be loadable.
	 */
	public boolean isRepositoryAPIAvailable(String deviceRepositoryType) {

		boolean isAPIAvailable = true;

		if (!DeviceRepositoryType.DEVICESXML.getName().equals(deviceRepositoryType)) {

			try {
				Class.forName("net.sourceforge.wurfl.core.GeneralWURFLEngine");
			}
			catch (Exception e) {
				isAPIAvailable = false;
			}
		}

		return isAPIAvailable;
	}
}

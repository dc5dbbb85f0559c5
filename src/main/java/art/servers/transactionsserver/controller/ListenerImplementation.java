/*
 * Request handlers for the transactions server: each takes InteropParameters and returns an
 * InteropResponse. Most forward the parameters unchanged to a component of the shared model from
 * Shared.getModel(). A few do the work here: queuing an alarm action, storing users, listing
 * applications, and listing, reading, writing and deleting files under data/<application name>/.
 * File paths are built from the folder, name and extension parameters and checked against that
 * base folder's canonical path before any file is touched. Failures come back as
 * SerializationException, many with a message chosen through Shared.getMessage for the request's
 * language.
 */
package art.servers.transactionsserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.DeviceActionResult;
import art.library.model.devices.application.Application;
import art.library.model.devices.application.ApplicationInformation;
import art.library.model.devices.user.User;
import art.library.model.general.ModelFile;
import art.library.model.transactions.alarms.DeviceAlarmCommands;
import art.library.utils.resources.Resources;
import art.servers.transactionsserver.Shared;

import eu.medsea.mimeutil.MimeUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds transactions-specific operations to the base listener; the base class supplies helpers used
 * here such as getTimestamp and getException.
 */
public class ListenerImplementation extends art.servers.controller.ListenerImplementation
{
	/**
	 * Builds a device action that carries alarm commands for an existing device and adds it to the
	 * model; returns true once the action is queued.
	 */
	public InteropResponse addAlarmAction(InteropParameters parameters) throws SerializationException
	{
		String language = (String) parameters.getParameterValue("language");

		try
		{
			String username = (String) parameters.getParameterValue("username");
			String computer = (String) parameters.getParameterValue("computer");
			String identifier = (String) parameters.getParameterValue("device");
			String alarm = (String) parameters.getParameterValue("alarm");
			// Type arrives as a string and defaults to -1 when absent; a non-numeric value throws
			// NumberFormatException, which lands in the generic catch below.
			int type = parameters.hasParameter("type") ? Integer.parseInt((String) parameters.getParameterValue("type")) : -1;

			Device device = null;
			// A failed lookup is reported as a missing device rather than as a generic insert
			// error.
			try
			{
				device = Shared.model.getDeviceExternal(identifier);
			}
			catch (Exception exception)
			{
				throw new SerializationException(Shared.getMessage(language, "Device does not exist"), exception);
			}

			DeviceAlarmCommands alarmCommands = new DeviceAlarmCommands();
			alarmCommands.type = type;
			alarmCommands.alarm = alarm;
			alarmCommands.deviceIdentifier = identifier;

			DeviceAction action = new DeviceAction(device, parameters, alarmCommands);
			// The action name is the first element of the operation list that the alarm commands
			// give for the request language.
			action.actionName = (String) alarmCommands.getOperation(language).get(0);
			DeviceActionResult result = new DeviceActionResult((byte) 1);
			action.setResult(result);

			Shared.model.addAction(action);

			return new InteropResponse(new Boolean(true));
		}
		catch (SerializationException exception)
		{
			throw exception;
		}
		catch (Exception e)
		{
			Shared.logger.saveAnnotation(this.getClass().getSimpleName(), "Error inserting alarm action");
			throw new SerializationException(Shared.getMessage(language, "Error inserting alarm action"), e.getMessage());
		}
	}

	/**
	 * External layer create, read, list, update, delete and exist requests are handled wholly by
	 * the model's external-layers component.
	 */
	public InteropResponse createExternalLayer(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelExternalLayers.createExternalLayer(parameters);
	}

	public InteropResponse readExternalLayer(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelExternalLayers.readExternalLayer(parameters);
	}

	public InteropResponse getExternalLayers(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelExternalLayers.getExternalLayers(parameters);
	}

	public InteropResponse updateExternalLayer(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelExternalLayers.updateExternalLayer(parameters);
	}

	public InteropResponse deleteExternalLayer(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelExternalLayers.deleteExternalLayer(parameters);
	}

	public InteropResponse existExternalLayer(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelExternalLayers.existExternalLayer(parameters);
	}
	
	
	/**
	 * Geoline layer configuration requests, including lookups by layer and zoom or by layer name,
	 * are handled wholly by the model's geoline configuration component.
	 */
	public InteropResponse createConfigurationGeoline(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelConfigurationGeoline.createConfigurationGeoline(parameters);
	}

	public InteropResponse readConfigurationGeoline(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelConfigurationGeoline.readConfigurationGeoline(parameters);
	}

	public InteropResponse updateConfigurationGeoline(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelConfigurationGeoline.updateConfigurationGeoline(parameters);
	}

	public InteropResponse deleteConfigurationGeoline(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelConfigurationGeoline.deleteConfigurationGeoline(parameters);
	}

	public InteropResponse existConfigurationGeoline(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelConfigurationGeoline.existConfigurationGeoline(parameters);
	}

	public InteropResponse getLayerConfigurationByLayerAndZoom(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelConfigurationGeoline.getLayerConfigurationByLayerAndZoom(parameters);
	}

	public InteropResponse getLayerConfigurationByLayerName(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelConfigurationGeoline.getLayerConfigurationByLayerName(parameters);
	}

	
	/**
	 * Users go through the same path as devices, so both requests expect a serialized User array
	 * in the body.
	 */
	public InteropResponse addUsers(InteropParameters parameters) throws SerializationException
	{
		return this.addDevices(parameters);
	}

	/**
	 * Deserializes the body as a User array and hands all of them to the model in one updateDevice
	 * call.
	 */
	public InteropResponse addDevices(InteropParameters parameters) throws SerializationException
	{
		String language = (String) parameters.getParameterValue("language");

		try
		{
			String bodyContent = (String) parameters.getParameterValue("body-content");

			User luser[] = Serialization.deserialize(User[].class, bodyContent);

			Shared.model.updateDevice(luser);

			return new InteropResponse(new Boolean(true));
		}
		catch (Exception e)
		{
			Shared.logger.saveAnnotation(this.getClass().getSimpleName(), "error inserting some users");
			throw new SerializationException("error inserting some users", e.getMessage());
		}
	}

	/**
	 * Returns the model's devices for the usernames listed in the body, filtered by timestamp.
	 */
	public InteropResponse getUsers(InteropParameters parameters) throws SerializationException
	{
		try
		{
			String language = parameters.hasParameter("language") ? (String) parameters.getParameterValue("language") : Shared.getLanguage();
			String lusername[] = (String[]) parameters.getBodyContentValue(String[].class);
			// Without a timestamp parameter 0 is passed; the parsing is done by the inherited
			// getTimestamp.
			long timestamp = parameters.hasParameter("timestamp") ? getTimestamp((String) parameters.getParameterValue("timestamp")) : 0;

			return new InteropResponse(Shared.getModel().getDevices(lusername, timestamp));
		}
		catch (Exception e)
		{
			throw new SerializationException(Shared.getMessage("error getting users"), e);
		}
	}

	public InteropResponse getUsersIdentification(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelUsers.getUsersIdentification(parameters);
	}

	public InteropResponse getUsersInformation(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelUsers.getUsersInformation(parameters);
	}

	public InteropResponse getUserLdap(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelUsers.getUserLdap(parameters);
	}

	/**
	 * Same result as startSession, with console tracing before and after.
	 */
	public InteropResponse login(InteropParameters parameters) throws SerializationException
	{
		System.out.println("1.Login: " + parameters);
		InteropResponse response = startSession(parameters);
		System.out.println("2.Login: " + parameters);
		return response;
	}

	/**
	 * Session start, user addition and removal, and session end are all handled by the model's
	 * sessions component.
	 */
	public InteropResponse startSession(InteropParameters parameters) throws SerializationException
	{
		System.out.println("1.StartSession: " + parameters);
		InteropResponse response = Shared.getModel().modelSessions.startSession(parameters);
		System.out.println("2.StartSession: " + parameters);
		return response;
	}

	public InteropResponse addUsersSession(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelSessions.addUsersSession(parameters);
	}

	public InteropResponse removeUsersSession(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelSessions.removeUsersSession(parameters);
	}

	public InteropResponse endSession(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelSessions.endSession(parameters);
	}

	/**
	 * Answers true for any parameters and reads none of them.
	 */
	public InteropResponse checkToken(InteropParameters parameters) throws SerializationException
	{
		return new InteropResponse(new Boolean(true));
	}

	public InteropResponse getPermissions(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelPermissions.getPermissions(parameters);
	}

	/**
	 * Any failure from the permissions component, not only serialization ones, is wrapped with a
	 * fixed message.
	 */
	public InteropResponse getUserPermission(InteropParameters parameters) throws SerializationException
	{
		try
		{
			return Shared.getModel().modelPermissions.getUserPermission(parameters);
		}
		catch (Exception ex)
		{
			throw new SerializationException(Shared.getMessage("Error getting user permissions"), ex);
		}
	}

	public InteropResponse getAlarmsInformation(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelAlarms.getAlarmsInformation(parameters);
	}

	public InteropResponse getAlarmsUserConfiguration(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelAlarms.getAlarmsUserConfiguration(parameters);
	}

	public InteropResponse getConfigurationLanguage(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelMessages.getConfigurationLanguage(parameters);
	}

	public InteropResponse setConfigurationLanguage(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelMessages.setConfigurationLanguage(parameters);
	}

	public InteropResponse getProperties(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelProperties.getProperties(parameters);
	}

	/**
	 * Returns the model's applications for a timestamp given as a decimal string, 0 when absent.
	 */
	public InteropResponse getApplications(InteropParameters parameters) throws SerializationException
	{
		String language = (String) parameters.getParameterValue("language");
		long timestamp = 0;

		try
		{
			if (parameters.hasParameter("timestamp"))
				timestamp = Long.parseLong((String) parameters.getParameterValue("timestamp"));

			Application result[] = Shared.getModel().getApplications(timestamp);

			return new InteropResponse(result);
		}
		catch (Exception e)
		{
			String msg = "error getting applications";
			Shared.logger.saveAnnotation(this.getClass().getSimpleName(), String.format("%s: %s", msg, e.getMessage()));
			throw new SerializationException(e.getMessage());
		}
	}

	/**
	 * Same query as getApplications, but maps each application to its information object, keeping
	 * array length and order.
	 */
	public InteropResponse getApplicationsInformation(InteropParameters parameters) throws SerializationException
	{
		String language = (String) parameters.getParameterValue("language");
		long timestamp = 0;

		try
		{
			if (parameters.hasParameter("timestamp"))
				timestamp = Long.parseLong((String) parameters.getParameterValue("timestamp"));

			Application lapplication[] = Shared.getModel().getApplications(timestamp);
			ApplicationInformation result[] = new ApplicationInformation[lapplication.length];
			for (int i = 0; i < lapplication.length; i++)
				result[i] = lapplication[i].getDeviceInformation();

			return new InteropResponse(result);
		}
		catch (Exception e)
		{
			String msg = "error getting applications Information";
			Shared.logger.saveAnnotation(this.getClass().getSimpleName(), String.format("%s: %s", msg, e.getMessage()));
			throw new SerializationException(e.getMessage());
		}
	}

	public InteropResponse getBlockedUsers(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().loginBlockedManager.getBlockedUsers(parameters);
	}

	/**
	 * Usernames to unlock come from the body as a String array.
	 */
	public InteropResponse unlockUsers(InteropParameters parameters) throws SerializationException
	{
		try
		{
			return Shared.getModel().loginBlockedManager.unlockUsers((String[]) parameters.getBodyContentValue(String[].class));
		}
		catch (Exception exception)
		{
			// The failure's own message is passed through Shared.getMessage before being rethrown
			// with the cause attached.
			throw new SerializationException(Shared.getMessage(exception.getMessage()), exception);
		}
	}

	public InteropResponse getBlockedIPAddresses(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().loginBlockedManager.getBlockedIPAddresses(parameters);
	}

	/**
	 * IP addresses to unlock come from the body as a String array and are handled like
	 * unlockUsers.
	 */
	public InteropResponse unlockIPAddresses(InteropParameters parameters) throws SerializationException
	{
		try
		{
			return Shared.getModel().loginBlockedManager.unlockIPAddress((String[]) parameters.getBodyContentValue(String[].class));
		}
		catch (Exception exception)
		{
			throw new SerializationException(Shared.getMessage(exception.getMessage()), exception);
		}
	}

	/**
	 * VMS message library requests (messages, folders, types and per-device folders) are forwarded
	 * to the model's messages library component.
	 */
	public InteropResponse addVmsGeneralCommandsMessages(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsMessagesLibrary.addVmsGeneralCommandsMessages(parameters);
	}

	public InteropResponse removeVmsGeneralCommandsMessages(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsMessagesLibrary.removeVmsGeneralCommandsMessages(parameters);
	}

	public InteropResponse getVmsGeneralCommandsMessages(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsMessagesLibrary.getVmsGeneralCommandsMessages(parameters);
	}

	public InteropResponse getVmsGeneralCommandsMessagesFolders(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsMessagesLibrary.getVmsGeneralCommandsMessagesFolders(parameters);
	}

	public InteropResponse renameVmsGeneralCommandsMessagesFolder(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsMessagesLibrary.renameVmsGeneralCommandsMessagesFolder(parameters);
	}

	public InteropResponse getVmsGeneralCommandsMessageTypes(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsMessagesLibrary.getVmsGeneralCommandsMessageTypes(parameters);
	}
	
	public InteropResponse getVmsGeneralCommandsMessagesFoldersDevice(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsMessagesLibrary.getVmsGeneralCommandsMessagesFoldersDevice(parameters);
	}

	public InteropResponse getVmsGeneralCommandsMessagesDeviceFolder(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsMessagesLibrary.getVmsGeneralCommandsMessagesDeviceFolder(parameters);
	}

	/**
	 * VMS pictogram library requests are forwarded to the model's pictograms library component.
	 */
	public InteropResponse addVmsGeneralCommandsPictogram(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsPictogramsLibrary.addVmsGeneralCommandsPictogram(parameters);
	}

	public InteropResponse removeVmsGeneralCommandsPictogram(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsPictogramsLibrary.removeVmsGeneralCommandsPictogram(parameters);
	}

	public InteropResponse getVmsGeneralCommandsPictogram(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsPictogramsLibrary.getVmsGeneralCommandsPictogram(parameters);
	}

	public InteropResponse getVmsGeneralCommandsPictogramFolders(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsPictogramsLibrary.getVmsGeneralCommandsPictogramFolders(parameters);
	}

	public InteropResponse renameVmsGeneralCommandsPictogramFolder(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsPictogramsLibrary.renameVmsGeneralCommandsPictogramFolder(parameters);
	}

	public InteropResponse getVmsGeneralCommandsPictogramTypes(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVmsPictogramsLibrary.getVmsGeneralCommandsPictogramTypes(parameters);
	}

	/**
	 * Video user configuration and camera preset changes for logged users are handled by the
	 * model's video component.
	 */
	public InteropResponse setUserConfigurationVideo(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVideo.setUserConfigurationVideo(parameters);
	}

	public InteropResponse addCameraInformationPresetOfLoggedUsers(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVideo.addCameraInformationPresetOfLoggedUsers(parameters);
	}

	public InteropResponse deleteCameraInformationPresetOfLoggedUsers(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelVideo.deleteCameraInformationPresetOfLoggedUsers(parameters);
	}

	public InteropResponse getObjectsFolders(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelCrudObject.getObjectsFolders(parameters);
	}

	/**
	 * Adds a summary parameter with a null value and then runs the same getObjects query; the
	 * caller's parameters object is changed by this.
	 */
	public InteropResponse getObjectsSummary(InteropParameters parameters) throws SerializationException
	{
		parameters.addParameter("summary", null);
		return Shared.getModel().modelCrudObject.getObjects(parameters);
	}

	public InteropResponse getObjects(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelCrudObject.getObjects(parameters);
	}

	public InteropResponse getScheduledTasks(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelCrudObject.getScheduledTasks(parameters);
	}

	public InteropResponse addObject(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelCrudObject.addObject(parameters);
	}

	public InteropResponse removeObject(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelCrudObject.removeObject(parameters);
	}

	public InteropResponse renameObjectFolder(InteropParameters parameters) throws SerializationException
	{
		return Shared.getModel().modelCrudObject.renameObjectFolder(parameters);
	}

	/**
	 * Lists every file under data/<application name>/ or under the given subfolder, including
	 * nested folders, with folder, name, extension and MIME type for each.
	 */
	public InteropResponse listFiles(InteropParameters parameters) throws SerializationException
	{
		String language = (String) parameters.getParameterValue("language");

		try
		{
			String folderName = (String) parameters.getParameterValue("folder");
			// Example: with application App and folder icons the directory is data/App/icons/.
			String folder = "data/" + Shared.getApplicationName() + "/";
			if (folderName != null)
				folder += folderName + "/";

			File directory = new File(folder);
			// A folder such as ../other resolves outside the base and is rejected before anything
			// is listed.
			if (!isInsideFolder(new File("data/" + Shared.getApplicationName()), directory))
				throw new Exception("Invalid folder");
			List<File> lfiles = new ArrayList<File>();
			listFiles(directory, lfiles);
			List<ModelFile> lmodelfile = new ArrayList<ModelFile>();
			for (File file : lfiles)
			{
				try
				{
					if (file.isFile())
					{
						ModelFile modelFile = new ModelFile();

						// Turns the absolute path into a folder relative to the listed directory.
						// Example: directory data/App/icons and file .../data/App/icons/sub/a.png
						// give /sub/a.png, then sub/a.png, then sub/; a file directly inside gives
						// an empty folder.
						modelFile.folder = file.getAbsolutePath().replace(directory.getAbsolutePath(), "").replace("\\", "/").replaceFirst("/", "").replace(file.getName(), "");
						// Prefixing the requested folder makes the result usable as the folder
						// parameter of getFile, e.g. icons/sub/.
						if (folderName != null)
							modelFile.folder = folderName + "/" + modelFile.folder;
						// Name and extension split at the last dot, so a.b.png gives name a.b and
						// extension png; a file with no dot makes substring(0, -1) throw and is
						// skipped by the empty catch below.
						modelFile.name = file.getName().substring(0, file.getName().lastIndexOf('.'));
						modelFile.extension = file.getName().substring(file.getName().lastIndexOf('.') + 1, file.getName().length());
						// SVG is identified by its extension; other files get the most specific
						// type found by content-based magic detection.
						if (modelFile.extension.equalsIgnoreCase("svg"))
							modelFile.mime = "image/svg+xml";
						else
						{
							MimeUtil2 mimeUtil = new MimeUtil2();
							mimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
							modelFile.mime = MimeUtil2.getMostSpecificMimeType(mimeUtil.getMimeTypes(file)).toString();
						}

						lmodelfile.add(modelFile);
					}
				}
				catch (Exception e)
				{}
			}

			InteropResponse response = new InteropResponse(lmodelfile.toArray(new ModelFile[lmodelfile.size()]));

			return response;
		}
		catch (Exception e)
		{
			throw getException(language, e);
		}
	}

	/**
	 * Returns the bytes of the file named by folder, name and extension, looking first for an
	 * external file and then for a bundled resource with the same path.
	 */
	public InteropResponse getFile(InteropParameters parameters) throws SerializationException
	{
		String language = (String) parameters.getParameterValue("language");

		try
		{
			byte data[] = Resources.getExternalFileBytes(getFileName(parameters));

			// Zero bytes from the external lookup is treated as not found and triggers the
			// resource lookup.
			if (data.length == 0)
				data = Resources.getResourceBytes(getFileName(parameters));

			InteropResponse response = new InteropResponse(data);
			// The MIME type is chosen from the extension parameter for SVG, otherwise detected
			// from the returned bytes.
			if ("svg".equalsIgnoreCase((String) parameters.getParameterValue("extension")))
				response.mime = "image/svg+xml";
			else
			{
				MimeUtil2 mimeUtil = new MimeUtil2();
				mimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.MagicMimeMimeDetector");
				response.mime = MimeUtil2.getMostSpecificMimeType(mimeUtil.getMimeTypes(data)).toString();
			}

			return response;
		}
		catch (Exception e)
		{
			throw getException(language, e);
		}
	}

	/**
	 * Writes the raw body bytes to the checked path, creating any missing parent folders and
	 * replacing an existing file.
	 */
	public InteropResponse addFile(InteropParameters parameters) throws SerializationException
	{
		String language = (String) parameters.getParameterValue("language");

		try
		{
			byte data[] = (byte[]) parameters.getParameterValue("body-content");
			File file = new File(getFileName(parameters));
			file.getParentFile().mkdirs();
			// try-with-resources closes the stream even when the write fails; the error then goes
			// through getException.
			try (FileOutputStream fos = new FileOutputStream(file))
			{
				fos.write(data);
			}

			return new InteropResponse(new Boolean(true));
		}
		catch (Exception e)
		{
			throw getException(language, e);
		}
	}

	/**
	 * Returns the boolean from File.delete, so a missing or undeletable file gives false rather
	 * than an exception.
	 */
	public InteropResponse removeFile(InteropParameters parameters) throws SerializationException
	{
		String language = (String) parameters.getParameterValue("language");

		try
		{
			File file = new File(getFileName(parameters));

			return new InteropResponse(new Boolean(file.delete()));
		}
		catch (Exception e)
		{
			throw getException(language, e);
		}
	}

	/**
	 * Depth-first walk that adds every non-directory entry under the directory to lfile; order
	 * follows File.listFiles.
	 */
	private void listFiles(File directory, List<File> lfile) throws SerializationException
	{
		for (File file : directory.listFiles())
		{
			if (file.isDirectory())
				listFiles(file, lfile);
			else
				lfile.add(file);
		}
	}

	/**
	 * Builds data/<application name>/[folder/][name][.extension] and refuses any result that
	 * resolves outside data/<application name>.
	 */
	private String getFileName(InteropParameters parameters) throws Exception
	{
		String folderName = (String) parameters.getParameterValue("folder");
		String fileName = (String) parameters.getParameterValue("name");
		String fileExtension = (String) parameters.getParameterValue("extension");

		String result = "data/" + Shared.getApplicationName() + "/";
		if (folderName != null)
			result += "/" + folderName;
		if (fileName != null)
			result += "/" + fileName;
		if (fileExtension != null)
			result += "." + fileExtension;

		// Collapses the doubled slash from the base's trailing slash. Example: folder icons, name
		// a, extension png give data/App//icons/a.png, then data/App/icons/a.png.
		result = result.replace("\\", "/").replace("//", "/");

		// With every part null the result is the base folder itself, which passes because equal
		// paths are accepted.
		if (!isInsideFolder(new File("data/" + Shared.getApplicationName()), new File(result)))
			throw new Exception("Invalid file name");

		return result;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first; appending
	 * the separator stops a base of data/App from matching data/App2.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Returns the default recording path from the video viewer configuration; any failure reading
	 * it is wrapped with a fixed message.
	 */
	public InteropResponse getDefaultRecordingPath(InteropParameters parameters) throws SerializationException
	{
		try
		{
			return new InteropResponse(Shared.getConfiguration().videoViewer.defaultRecordingPath);
		}
		catch (Exception e)
		{
			throw new SerializationException(Shared.getMessage("the default route could not be obtained"), e);
		}
	}
}

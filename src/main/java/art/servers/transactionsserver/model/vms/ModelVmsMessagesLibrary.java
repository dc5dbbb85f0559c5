/*
 * Serves the VMS message library kept in persistence as VmsGeneralCommandsMessagePersistence
 * wrappers around VmsGeneralCommandsMessage. Add and remove loop over a body array and carry on
 * past per-item errors, reporting them through one success flag. Queries build a WHERE text from
 * optional request parameters, passing each value through escapeSql, and unwrap the stored
 * messages. Folder and device variants can take the type from a VMS device's resolution type, and
 * one variant renders each message to a PNG image. Renaming rewrites folder prefixes by deleting
 * and re-adding records, and type listing reads the library table directly with SQL.
 */
package art.servers.transactionsserver.model.vms;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.Device;
import art.library.model.devices.vms.general.VmsGeneral;
import art.library.model.devices.vms.general.commands.VmsGeneralCommandsMessage;
import art.library.model.devices.vms.general.commands.VmsGeneralCommandsMessageImage;
import art.library.model.devices.vms.general.commands.VmsGeneralCommandsMessagePersistence;
import art.library.persistence.Persistence;
import art.servers.ServerException;
import art.servers.transactionsserver.Shared;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ModelVmsMessagesLibrary {
	private Persistence persistence;

	public ModelVmsMessagesLibrary(Persistence persistence){
		this.persistence = persistence;
	}

	// Doubles single quotes so a value can be embedded in an SQL string literal
	private static String escapeSql(String value){
		// Null passes through unchanged; for example O'Hare becomes O''Hare.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Adds or updates each message in the body array. A failure on one message is logged and makes
	 * the result false, but the loop continues with the rest.
	 */
	public InteropResponse addVmsGeneralCommandsMessages(InteropParameters parameters)  throws SerializationException {

		String language = (String)parameters.getParameterValue("language");
		boolean success = true;
		try{
			VmsGeneralCommandsMessage [] lvmsGeneralCommandsMessage = (VmsGeneralCommandsMessage [])parameters.getBodyContentValue(VmsGeneralCommandsMessage[].class);

			for(VmsGeneralCommandsMessage vmsGeneralCommandsMessage : lvmsGeneralCommandsMessage){
				try{
					// A null folder is stored as the empty string; removal applies the same step
					// before building the object to delete.
					if(vmsGeneralCommandsMessage.folder == null)
						vmsGeneralCommandsMessage.folder = "";

					persistence.updateOrAddObject(new VmsGeneralCommandsMessagePersistence(vmsGeneralCommandsMessage));			

				} catch (Exception ex) {
					success= false;
					ex.printStackTrace();
				}
			}
		} catch(Exception e){
			// Only failures outside the per-message loop, such as reading the body, reach here;
			// the message is localized with the requested language.
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}
		return new InteropResponse(new Boolean(success));	
	}

	/**
	 * Deletes each message in the body array, reporting false if any deletion threw while still
	 * attempting every one.
	 */
	public InteropResponse removeVmsGeneralCommandsMessages(InteropParameters parameters) throws SerializationException {

		String language = (String)parameters.getParameterValue("language");
		boolean success = true;		
		try {
			VmsGeneralCommandsMessage [] lvmsGeneralCommandsMessage= (VmsGeneralCommandsMessage[])parameters.getBodyContentValue(VmsGeneralCommandsMessage[].class);

			for(VmsGeneralCommandsMessage vmsGeneralCommandsMessage : lvmsGeneralCommandsMessage){
				try{
					if(vmsGeneralCommandsMessage.folder == null)
						vmsGeneralCommandsMessage.folder ="";

					persistence.deleteObject(new VmsGeneralCommandsMessagePersistence(vmsGeneralCommandsMessage));
				} catch (Exception ex) {
					success= false;
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			throw new SerializationException(Shared.getMessage(language, e.getMessage()), e);
		}
		return new InteropResponse(new Boolean(success));
	}

	/**
	 * Returns library messages filtered by any of folder, type and name, or all of them when none
	 * is given. Folder and type must match exactly, while name is a substring match.
	 */
	public InteropResponse getVmsGeneralCommandsMessages(InteropParameters parameters) throws SerializationException {

		String language = (String)parameters.getParameterValue("language");
		List<VmsGeneralCommandsMessagePersistence> lvmsGeneralCommandsMessagePersistence = new ArrayList<>();
		try{

			String folder = parameters.hasParameter("folder") ? (String)parameters.getParameterValue("folder") : null;
			String name = parameters.hasParameter("name") ? (String)parameters.getParameterValue("name") : null;
			String type = parameters.hasParameter("type") ? (String)parameters.getParameterValue("type") : null;

			if(folder == null && name == null && type == null){
				lvmsGeneralCommandsMessagePersistence = persistence.getObject(VmsGeneralCommandsMessagePersistence.class.getName());
			} 
			else{
				// Starting from true lets every filter be appended with " and ". Example: folder a
				// and name x give "true and folder='a' and name like '%x%'".
				String where = "true";
				if(folder != null)
					where+= " and folder='"+escapeSql(folder)+"'";
				if(type != null)
					where+= " and type='"+escapeSql(type)+"'";
				if(name != null)
					where+= " and name like '%" + escapeSql(name) + "%'";
				lvmsGeneralCommandsMessagePersistence = persistence.getObject(VmsGeneralCommandsMessagePersistence.class.getName(), where);
			}

			List<VmsGeneralCommandsMessage> lvmsGeneralCommandsMessage = lvmsGeneralCommandsMessagePersistence.stream().map(m -> m.message).collect(Collectors.toList());

			return new InteropResponse(lvmsGeneralCommandsMessage.toArray(new VmsGeneralCommandsMessage[0]));
		} catch (Exception exception) {
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}	

	/**
	 * Lists the distinct folders that hold messages of the given type. Without a type parameter no
	 * query runs and an empty array is returned. The set removes duplicates, so the order of the
	 * result is not defined.
	 */
	public InteropResponse getVmsGeneralCommandsMessagesFolders(InteropParameters parameters) throws SerializationException {
		String language = (String)parameters.getParameterValue("language");
		Set<String> lfolder = new HashSet<>();

		try{
			String type = parameters.hasParameter("type") ? (String)parameters.getParameterValue("type") : null;

			if(type != null){
				List<VmsGeneralCommandsMessagePersistence> lvmsGeneralCommandsMessagePersistence = persistence.getObject(VmsGeneralCommandsMessagePersistence.class.getName(), "type='"+escapeSql(type)+"'");
				lfolder = lvmsGeneralCommandsMessagePersistence.stream().map(m -> m.message.folder).collect(Collectors.toSet());
			}

			return new InteropResponse(lfolder.toArray(new String[0]));
		} catch (Exception exception) {
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}

	/**
	 * Like the folder listing, but the type may come from a device. The identifier is read from
	 * "identifier" or else "device", and when present the device's resolution type replaces any
	 * type parameter.
	 */
	public InteropResponse getVmsGeneralCommandsMessagesFoldersDevice(InteropParameters parameters) throws SerializationException {
		String language = (String)parameters.getParameterValue("language");
		Set<String> lfolder = new HashSet<>();

		try{		
			String type = parameters.hasParameter("type") ? (String)parameters.getParameterValue("type") : null;
			String identifier = parameters.hasParameter("identifier") ? (String)parameters.getParameterValue("identifier") : null;

			if(identifier == null)
				identifier = parameters.hasParameter("device") ? (String)parameters.getParameterValue("device") : null;

			if(identifier != null){
				Device device = Shared.model.getDeviceExternal(identifier);
				// Unknown or non-VMS devices stop the request here; the catch below turns the text
				// into a localized SerializationException.
				if(device == null)
					throw new ServerException("Device does not exist");
				if(!(device instanceof VmsGeneral))
					throw new ServerException("Device is not a VMS");

				type = ((VmsGeneral)device).getDeviceInformation().getResolutionType();
			}

			if(type != null){
				List<VmsGeneralCommandsMessagePersistence> lvmsGeneralCommandsMessagePersistence = persistence.getObject(VmsGeneralCommandsMessagePersistence.class.getName(), "type='"+escapeSql(type)+"'");
				lfolder = lvmsGeneralCommandsMessagePersistence.stream().map(m -> m.message.folder).collect(Collectors.toSet());
			}

			return new InteropResponse(lfolder.toArray(new String[0]));
		} catch (ServerException exception) {
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		} 
		catch (Exception exception) {
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}

	/**
	 * Finds messages by folder, exact name and the resolution type of an optional device, then
	 * renders each one to PNG bytes. There is no type parameter here; type is only set from the
	 * device. Width and height default to 0 when absent, and a non-numeric value fails the request
	 * through the generic catch.
	 */
	public InteropResponse getVmsGeneralCommandsMessagesDeviceFolder(InteropParameters parameters) throws SerializationException {
		String language = (String)parameters.getParameterValue("language");
		List<VmsGeneralCommandsMessagePersistence> lvmsGeneralCommandsMessagePersistence = new ArrayList<>();

		try{
			int width = parameters.hasParameter("width") ? Integer.parseInt((String)parameters.getParameterValue("width")) : 0;
			int height = parameters.hasParameter("height") ? Integer.parseInt((String)parameters.getParameterValue("height")) : 0;
			String folder = parameters.hasParameter("folder") ? (String)parameters.getParameterValue("folder") : null;
			String name = parameters.hasParameter("name") ? (String)parameters.getParameterValue("name") : null;

			String identifier = parameters.hasParameter("identifier") ? (String)parameters.getParameterValue("identifier") : null;
			if(identifier == null)
				identifier = parameters.hasParameter("device") ? (String)parameters.getParameterValue("device") : null;

			String type = null;
			if(identifier != null){
				Device device = Shared.model.getDeviceExternal(identifier);
				if(device == null)
					throw new ServerException("Device does not exist");
				if(!(device instanceof VmsGeneral))
					throw new ServerException("Device is not a VMS");
				type = ((VmsGeneral)device).getDeviceInformation().getResolutionType();
			}

			if(folder == null && type == null && name == null)
				lvmsGeneralCommandsMessagePersistence = persistence.getObject(VmsGeneralCommandsMessagePersistence.class.getName());
			else{
				String where ="true";
				if(folder != null)
					where+= " and folder='"+escapeSql(folder)+"'";
				if(type != null)
					where+= " and type='"+escapeSql(type)+"'";
				if(name != null)
					where+= " and name='"+escapeSql(name)+"'";
				lvmsGeneralCommandsMessagePersistence = persistence.getObject(VmsGeneralCommandsMessagePersistence.class.getName(), where);
			}

			List<VmsGeneralCommandsMessage> lvmsGeneralCommandsMessage = lvmsGeneralCommandsMessagePersistence.stream().map(m -> m.message).collect(Collectors.toList());

			List<VmsGeneralCommandsMessageImage> lvmsGeneralCommandsMessageImage = new ArrayList<>();
			for(VmsGeneralCommandsMessage message : lvmsGeneralCommandsMessage){	 				
				VmsGeneralCommandsMessageImage image = new VmsGeneralCommandsMessageImage();
				image.folder = message.folder;
				image.name = message.name;
				image.priority = message.priority;
				image.time = message.time;
				image.type = message.type;
				image.imageType = "png";				 				
				// The reported width and height are taken from the rendered image, not from the
				// request, so they reflect whatever size getRealisticImage produced.
				BufferedImage bufImage = message.document.getRealisticImage(width, height, true);
				image.height = bufImage.getHeight();
				image.width = bufImage.getWidth();

				// Each image is encoded into its own in-memory buffer, whose bytes become the
				// message's image payload.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ImageIO.write(bufImage, "png", bos);	
				bos.flush();	 				
				image.image = bos.toByteArray();
				bos.close();
				bos = null;

				lvmsGeneralCommandsMessageImage.add(image);				 		
			}

			return new InteropResponse(lvmsGeneralCommandsMessageImage.toArray(new VmsGeneralCommandsMessageImage[0]));
		} catch (ServerException exception) {
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		} 
		catch (Exception exception) {
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}

	/**
	 * Moves every message in the selected folder and its subfolders, optionally limited to one
	 * type, to a new path prefix. A missing or empty selectedPath or newPath is treated as the
	 * empty string.
	 */
	public InteropResponse renameVmsGeneralCommandsMessagesFolder(InteropParameters parameters) throws SerializationException{

		String language = (String)parameters.getParameterValue("language");	
		boolean success = true;
		try{
			String selectedPath = (parameters.hasParameter("selectedPath") && !((String)parameters.getParameterValue("selectedPath")).isEmpty()) ? (String)parameters.getParameterValue("selectedPath") : "";
			String newPath = (parameters.hasParameter("newPath") && !((String)parameters.getParameterValue("newPath")).isEmpty()) ? (String)parameters.getParameterValue("newPath") : "";
			String type = parameters.hasParameter("type") ? (String)parameters.getParameterValue("type") : null;

			// The folder must equal the path or start with the path followed by a slash, so a
			// sibling folder sharing the same leading text is not matched.
			String where = "(folder = '" + escapeSql(selectedPath) + "' or folder like '" + escapeSql(selectedPath) + "/%')" + (type != null ? " and type='"+escapeSql(type)+"'" : "");
			List<VmsGeneralCommandsMessagePersistence> lvmsGeneralCommandsMessagePersistence = persistence.getObject(VmsGeneralCommandsMessagePersistence.class.getName(), where);
			List<VmsGeneralCommandsMessage> lvmsGeneralCommandsMessage = lvmsGeneralCommandsMessagePersistence.stream().map(m -> m.message).collect(Collectors.toList());

			for(VmsGeneralCommandsMessage vmsGeneralCommandsMessage : lvmsGeneralCommandsMessage){
				try{
					// The record is deleted before the folder changes, so the delete targets the
					// stored folder value.
					persistence.deleteObject(new VmsGeneralCommandsMessagePersistence(vmsGeneralCommandsMessage));
					// The selected prefix is replaced and the rest kept. Example: selectedPath
					// a/b, newPath c and folder a/b/d give c + /d, that is c/d.
					vmsGeneralCommandsMessage.folder = newPath + vmsGeneralCommandsMessage.folder.substring(selectedPath.length());
					persistence.addObject_asynchronous(new VmsGeneralCommandsMessagePersistence(vmsGeneralCommandsMessage));

				} catch (Exception ex) {
					// A failed message only turns the result false; it is not logged and the loop
					// continues.
					success= false;
				}
			}
			return new InteropResponse(Boolean.valueOf(success));
		} catch (Exception exception) {
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}

	public InteropResponse getVmsGeneralCommandsMessageTypes(InteropParameters parameters) throws SerializationException{
		String language = (String)parameters.getParameterValue("language");
		List<String> ltype = new ArrayList<>();

		// Reads the distinct types straight from the vms_library table; try-with-resources closes
		// both the statement and the result set even when reading fails.
		try(ResultSet res = persistence.executeQuery("SELECT distinct(type) FROM vms_library"); Statement statement = res.getStatement()){
			while(res.next())
				ltype.add(res.getString(1));	 	

			return new InteropResponse(ltype.toArray(new String[0]));
		} catch (Exception exception) {
			throw new SerializationException(Shared.getMessage(language, exception.getMessage()), exception);
		}
	}
}

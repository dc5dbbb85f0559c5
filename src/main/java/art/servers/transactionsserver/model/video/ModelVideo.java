/*
 * Stores per-user video settings and camera presets by cloning the stored user, editing the
 * clone's configuration and writing it back through the shared model. Each public method reads a
 * list of user identifiers from the request body and calls a private per-user helper for each one.
 * A helper reports failure by returning false, so one bad user never stops the rest from being
 * processed. Public methods either return the combined flag or turn an early failure into a
 * SerializationException.
 */
package art.servers.transactionsserver.model.video;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.cctv.camera.CameraInformationPreset;
import art.library.model.devices.user.User;
import art.library.model.devices.user.UserConfiguration;
import art.library.model.devices.user.configuration.UserConfigurationVideo;
import art.library.persistence.Persistence;
import art.servers.transactionsserver.Shared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class ModelVideo {

	private Persistence persistence;

	public ModelVideo(Persistence persistence) throws Exception{
		this.persistence = persistence;
	}

	public InteropResponse setUserConfigurationVideo(InteropParameters parameters) throws SerializationException{

		// AtomicBoolean is needed because the lambda below can only update an effectively final
		// holder; it stays true only if every user update succeeds.
		AtomicBoolean success = new AtomicBoolean(true);
		
		try{
			String language = parameters.hasParameter("language") ? (String)parameters.getParameterValue("language") : Shared.getLanguage();
			String [] luserIdentification = (String[])parameters.getBodyContentValue(String[].class);
			UserConfigurationVideo userConfigurationVideo = (UserConfigurationVideo)parameters.getParameterValue(UserConfigurationVideo.class);
			
			
			// Every identifier is processed even after an earlier one fails, so the response false
			// means at least one user was not updated.
			Arrays.stream(luserIdentification).forEach(i -> 
			{
				if(!setUserConfigurationVideo(i, userConfigurationVideo))
					success.set(false);
			});
			
			return new InteropResponse(Boolean.valueOf(success.get()));
		}catch(Exception e){
			throw new SerializationException(e.getMessage(), e);
		}
	}

	/**
	 * Replaces the whole video configuration of one user on a clone and then updates the model
	 * with it. A missing user throws into its own catch, so it is logged and reported as false
	 * like any other error.
	 */
	private boolean setUserConfigurationVideo(String userIdentification, UserConfigurationVideo userConfigurationVideo){
		try{
			User user = Shared.getModel().getDevice(userIdentification);
			if(user == null)
				throw new SerializationException(Shared.getMessage("user not found"));

			User userclone = Shared.model.cloneDevice(user);

			// The configuration is created on demand so the assignment below cannot fail on a user
			// that has never been configured.
			if(userclone.configuration == null)
				userclone.configuration = new UserConfiguration();

			userclone.getDeviceConfiguration().video = userConfigurationVideo;

			Shared.getModel().updateDevice(userclone);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Appends one preset to each listed user. Unlike the video setter, any per-user failure
	 * becomes an exception after all users have been tried, so the true response is only seen when
	 * all succeeded.
	 */
	public InteropResponse addCameraInformationPresetOfLoggedUsers(InteropParameters parameters) throws SerializationException{
		AtomicBoolean success = new AtomicBoolean(true);
		try{
			String language = parameters.hasParameter("language") ? (String)parameters.getParameterValue("language") : Shared.getLanguage();
			CameraInformationPreset preset = (CameraInformationPreset)parameters.getParameterValue(CameraInformationPreset.class);
			String [] luserIdentifier = (String[])parameters.getBodyContentValue(String[].class);
			
			Arrays.stream(luserIdentifier).forEach(i -> 
			{
				if(!addCameraInformationPresetOf(i, preset))
					success.set(false);
			});

			// This exception is caught by the catch below and re-wrapped with the generic preset
			// error message.
			if(success.get() == false)
				throw new SerializationException(Shared.getMessage("error adding presets into some users"));
			return new InteropResponse(Boolean.valueOf(success.get()));
		}catch(Exception e){
			throw new SerializationException(Shared.getMessage("error adding user preset"), e);
		}
	}

	/**
	 * Creates the configuration, video section and preset list as needed so the add never meets a
	 * null. The list is appended to, so adding the same preset twice stores it twice.
	 */
	private boolean addCameraInformationPresetOf(String userIdentifier, CameraInformationPreset preset){
		try{
			User user = Shared.getModel().getDevice(userIdentifier);
			if(user == null)
				throw new SerializationException(Shared.getMessage("user not found"));

			User userclone = Shared.model.cloneDevice(user);

			if(userclone.configuration == null)
				userclone.configuration = new UserConfiguration();

			if(userclone.getDeviceConfiguration().video == null)
				userclone.getDeviceConfiguration().video = new UserConfigurationVideo();	

			if(userclone.getDeviceConfiguration().video.lpresets == null)
				userclone.getDeviceConfiguration().video.lpresets = new ArrayList<>();			


			userclone.getDeviceConfiguration().video.lpresets.add(preset);

			Shared.getModel().updateDevice(user, userclone);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	} 

	public InteropResponse deleteCameraInformationPresetOfLoggedUsers(InteropParameters parameters) throws SerializationException{
		AtomicBoolean success = new AtomicBoolean(true);
		try{
			String language = parameters.hasParameter("language") ? (String)parameters.getParameterValue("language") : Shared.getLanguage();
			String presetIdentifier = (String)parameters.getParameterValue("presetIdentifier");
			String [] luserIdentifier = (String[])parameters.getBodyContentValue(String[].class);
			
			Arrays.stream(luserIdentifier).forEach(i -> 
			{
				// The identifier is parsed for each user; a non-numeric value throws out of the
				// stream and is reported through the catch below rather than as false.
				if(!deleteCameraInformationPresetOf(i, Integer.valueOf(presetIdentifier)))
					success.set(false);
			});

			return new InteropResponse(Boolean.valueOf(success.get()));
		}catch(Exception e){
			throw new SerializationException(Shared.getMessage("error deleting user preset"), e);
		} 
	}

	/**
	 * Removes every preset of one user whose identifier matches and saves the clone only when
	 * something was removed. Example: ids [3, 5, 3] and presetIdentifier 3 give sizes 3 then 1, so
	 * the user is updated and true is returned. With no match or no preset list the sizes stay 0
	 * or equal and the result is false with no write. Exceptions also give false, without a stack
	 * trace.
	 */
	private boolean deleteCameraInformationPresetOf(String userIdentifier, int presetIdentifier){
		int initialSize = 0;
		int finalSize = 0;
		try{
			User user = Shared.getModel().getDevice(userIdentifier);
			User userclone = Shared.model.cloneDevice(user);

			if(userclone.getDeviceConfiguration() != null && userclone.getDeviceConfiguration().video != null && userclone.getDeviceConfiguration().video.lpresets != null){
				initialSize = userclone.getDeviceConfiguration().video.lpresets.size();
				userclone.getDeviceConfiguration().video.lpresets.removeIf(p -> p.identifier == presetIdentifier);
				finalSize = userclone.getDeviceConfiguration().video.lpresets.size();
			}

			if(initialSize > finalSize){
				Shared.getModel().updateDevice(userclone);
				return true;
			}
			return false;
		}catch(Exception e){
			return false;
		} 
	} 
}

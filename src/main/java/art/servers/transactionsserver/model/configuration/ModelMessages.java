/*
 * Serves and stores the client message catalogue held in data/<application>.messagesclient.json.
 * getConfigurationLanguage sends the file's contents only when the file was modified after the
 * timestamp the caller gives; otherwise it sends an empty ConfigurationLanguage, so a client that
 * already has current data receives nothing new. setConfigurationLanguage overwrites the same file
 * with a catalogue taken from the parameters.
 */
package art.servers.transactionsserver.model.configuration;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.transactions.messages.ConfigurationLanguage;
import art.library.utils.resources.Resources;
import art.servers.transactionsserver.Shared;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ModelMessages
{

    public ModelMessages() throws Exception
    {
    }

    public InteropResponse getConfigurationLanguage(InteropParameters parameters) throws SerializationException
    {
        String language = (String)parameters.getParameterValue("language");

        try
        {
            // A missing timestamp counts as 0, so any file with a positive modification time is
            // sent. For example, a client timestamp of 1000 against a file modified at 900 returns
            // the empty object.
            long timestamp = parameters.hasParameter("timestamp") ? Long.parseLong((String)parameters.getParameterValue("timestamp")) : 0;
            File file = Resources.getResourceFile("data/" + Shared.getApplicationName() + ".messagesclient.json");
            if(file.lastModified() > timestamp)
            {
                // The modification time comes from the File that Resources resolves, while the
                // content is read straight from the relative path, so both must point to the same
                // file.
                ConfigurationLanguage configurationLanguage = (ConfigurationLanguage)Serialization.deserialize(ConfigurationLanguage.class.getName(), new java.io.FileInputStream("data/" + Shared.getApplicationName() + ".messagesclient.json"));
                return new InteropResponse(configurationLanguage);
            }
            else
                return new InteropResponse(new ConfigurationLanguage());
        }
        catch(Exception e)
        {
            String msg = "error getting messages";
            Shared.logger.saveAnnotation(getClass().getSimpleName(), String.format("%s: %s", msg, e.getMessage()));
            throw new SerializationException(e.getMessage());
        }
    }

    public InteropResponse setConfigurationLanguage(InteropParameters parameters) throws SerializationException
    {
        String language = (String)parameters.getParameterValue("language");
        ConfigurationLanguage configurationLanguage = (ConfigurationLanguage)parameters.getParameterValue("configurationLanguage");
        // A catalogue is written only when it is present and its messages are non-null; otherwise
        // the file is left as it is.
        if((configurationLanguage != null) && (configurationLanguage.messages != null))
        {
            try
            {
                Serialization.serialize(configurationLanguage, new File("data/" + Shared.getApplicationName() + ".messagesclient.json"));
            }
            catch(Exception ex)
            {
                Logger.getLogger(ModelMessages.class.getName()).log(Level.SEVERE, null, ex);
                throw new SerializationException(ex.getMessage());
            }
        }
        // Returns true even when nothing was saved; a failed write is logged and answered as an error.
        return new InteropResponse(true);
    }
}

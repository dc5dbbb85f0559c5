/*
 * Serves the client properties stored in data/<application>.propertiesclient.json, using the same
 * freshness check as the message catalogue: the file's modification time is compared with an
 * optional caller timestamp, defaulting to 0. A newer file is returned as a map, and an unchanged
 * one as an empty map.
 */
package art.servers.transactionsserver.model.configuration;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.utils.resources.Resources;
import art.servers.transactionsserver.Shared;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ModelProperties
{

    public InteropResponse getProperties(InteropParameters parameters) throws SerializationException
    {
        String language = (String)parameters.getParameterValue("language");

        try
        {
            // For example, a timestamp of 5000 against a file modified at 4000 yields an empty
            // map, telling the client to keep its copy.
            long timestamp = parameters.hasParameter("timestamp") ? Long.parseLong((String)parameters.getParameterValue("timestamp")) : 0;
            File file = Resources.getResourceFile("data/" + Shared.getApplicationName() + ".propertiesclient.json");
            if(file.lastModified() > timestamp)
            {
                // The JSON is read into a HashMap and cast without checks, so nothing confirms
                // that its values are strings.
                @SuppressWarnings("unchecked")
                Map<String, String> clientProperties = (Map<String, String>)Serialization.deserialize(HashMap.class, new java.io.FileInputStream("data/" + Shared.getApplicationName() + ".propertiesclient.json"));
                return new InteropResponse(clientProperties);
            }
            else
                return new InteropResponse(new HashMap<>());
        }
        catch(Exception e)
        {
            // Read errors and parse errors are logged here and rethrown as SerializationException
            // with the original message.
            String msg = "error getting messages";
            Shared.logger.saveAnnotation(getClass().getSimpleName(), String.format("%s: %s", msg, e.getMessage()));
            throw new SerializationException(e.getMessage());
        }
    }
}

package art.servers.transactionsserver.model.gis;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.transactions.gis.ExternalLayer;
import art.library.persistence.Persistence;
import art.servers.transactionsserver.Shared;

import java.util.List;

/**
 * Serves ExternalLayer requests. Layers are identified by name, which is compared as a quoted
 * string literal in the persistence filter.
 */
public class ModelExternalLayers {

    private Persistence persistence = null;

    /*
     * Constructor. Recibe el handler de persistencia para la BD.
     */

    public ModelExternalLayers(Persistence persistence) throws Exception {
        super();
        try {
            // Asigna el handler con el que operar la BD.
            this.persistence = persistence;
        } catch (Exception e) {
            Shared.logger.saveAnnotation(this.getClass().getSimpleName(), e.getMessage());
            throw e;
        }
    }

    /*
     * Crea o actualiza las capas externas facilitadas.
     */

    public InteropResponse createExternalLayer(InteropParameters parameters) throws SerializationException {

        String language;
        language = (String)parameters.getParameterValue("language");
        
        ExternalLayer[] lExternalLayer;
        lExternalLayer = (ExternalLayer[])parameters.getParameterValue("lExternalLayer");

        boolean success = true;
        try {
            // Each layer is stored independently and a failure only turns the answer false. A
            // null lExternalLayer array gives false.
            for (ExternalLayer externalLayer: lExternalLayer) {
                try {
                    persistence.updateOrAddObject(externalLayer);
                } catch (Exception e) {
                    // Se anota el fallo y se continúa con la siguiente capa.
                    success = false;
                }
            }
        } catch (Exception e) {
            e.getMessage();
            return (new InteropResponse(Boolean.valueOf(false)));
        }

        return (new InteropResponse(Boolean.valueOf(success)));
    }

    /*
     * Recoge y devuelve al cliente la información referente a la capa externa
     * especificada en la instrucción requerida por el cliente. Se emplea como
     * parámetro de identificación el nombre.
     */

    public InteropResponse readExternalLayer(InteropParameters parameters) throws SerializationException {

        String language = (String)parameters.getParameterValue("language");
        String name  = (String)parameters.getParameterValue("name");

        ExternalLayer externalLayer;
        try {
            // Only the first layer with that name is returned. No match makes get(0) throw, and
            // the client receives a SerializationException.
            externalLayer = (ExternalLayer)persistence.getObject(ExternalLayer.class.getName(), "externallayerName='" + escapeQuotes(name) + "'").get(0);
        } catch (Exception e) {
            throw new SerializationException(e.getMessage());
        }
        return (new InteropResponse(externalLayer));
    }

    /*
     * Obtiene la lista de todas las capas externas.
     */
    
    public InteropResponse getExternalLayers(InteropParameters parameters) throws SerializationException {

        String language = (String)parameters.getParameterValue("language");

        try {
            // No filter is applied: every stored layer is returned, or an empty array when none
            // exist.
            List<ExternalLayer> lExternalLayers = persistence.getObject(ExternalLayer.class.getName());

            return (new InteropResponse(lExternalLayers.toArray(new ExternalLayer[lExternalLayers.size()])));
        } catch (Exception exception) {
            throw new SerializationException(exception.getMessage());
        }
    }

    /*
     * Modifica la información respecto a la capa externa facilitada.
     */

    public InteropResponse updateExternalLayer(InteropParameters parameters) throws SerializationException {

        String language = (String)parameters.getParameterValue("language");
        
        ExternalLayer[] lExternalLayer;
        lExternalLayer = (ExternalLayer[])parameters.getParameterValue("lExternalLayer");

        try {
            // Answers what createExternalLayer answers, or false when it throws.
            return createExternalLayer(parameters);
        } catch (Exception e) {
            e.getMessage();
        }
        return (new InteropResponse(Boolean.valueOf(false)));
    }

    /*
     * Elimina las capas externas con los nombres especificados.
     */
    public InteropResponse deleteExternalLayer(InteropParameters parameters)
    		throws SerializationException {
    	String language = (String) parameters.getParameterValue("language");
    	String[] lname = (String[]) parameters.getParameterValue("lName");

    	boolean success = true;
    	try {
    		// Names are deleted one by one and a failure only turns the answer false. A null lName
    		// array gives false.
    		for (String externalLayerName : lname) {
    			try {
    				persistence.deleteObject(ExternalLayer.class.getName(),
    						"externalLayerName='" + escapeQuotes(externalLayerName) + "'");
    			} catch (Exception e) {
    				// Se anota el fallo y se continúa con la siguiente capa.
    				success = false;
    			}
    		}
    	} catch (Exception e) {
    		e.getMessage();
    		return (new InteropResponse(Boolean.valueOf(false)));
    	}
    	return (new InteropResponse(Boolean.valueOf(success)));
    }

    /*
     * Comprueba si existe la capa externa con el nombre especificado.
     */
    public InteropResponse existExternalLayer(InteropParameters parameters) throws SerializationException {
        String language = (String)parameters.getParameterValue("language");
        String name = (String)parameters.getParameterValue("name");

        try {
            return (new InteropResponse(persistence.existObject(ExternalLayer.class.getName(), "externalLayerName='" + escapeQuotes(name) + "'")));
        } catch (Exception e) {
            throw new SerializationException(e.getMessage());
        }
    }

    /*
     * Duplica las comillas simples para poder incluir el valor dentro de un
     * literal de la consulta.
     */
    private static String escapeQuotes(Object value) {
        // Doubling quotes keeps the name inside its literal: "a'b" becomes "a''b". A null value
        // becomes the text "null".
        return String.valueOf(value).replace("'", "''");
    }

}

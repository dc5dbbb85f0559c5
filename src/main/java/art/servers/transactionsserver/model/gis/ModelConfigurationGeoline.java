package art.servers.transactionsserver.model.gis;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.transactions.gis.GeoLine;
import art.library.persistence.Persistence;
import art.servers.transactionsserver.Shared;

import java.util.List;

/**
 * Serves GeoLine configuration requests through the persistence handler given at construction.
 * Every query addresses GeoLine rows by class name.
 */
public class ModelConfigurationGeoline {

    private Persistence persistence = null;

    /*
     * Constructor. Recibe el handler de persistencia para la BD.
     */

    public ModelConfigurationGeoline(Persistence persistence) throws Exception {
        super();
        try {
            // Asigna el handler con el que operar la BD.
            this.persistence = persistence;
        } 
        
        catch (Exception e) {
            Shared.logger.saveAnnotation(this.getClass().getSimpleName(), e.getMessage());
            throw e;
        }
    }

    /*
     * Crea o actualiza la configuración de las geolíneas facilitadas.
     */

    public InteropResponse createConfigurationGeoline(
            InteropParameters parameters) throws SerializationException {
        String language;

        language = (String) parameters.getParameterValue("language");
        
        GeoLine[] lGeoLine;
        lGeoLine = (GeoLine[]) parameters.getParameterValue("lGeoLine");

        // A null lGeoLine array fails inside this try and the answer is false. A failure on one
        // geoline is printed and turns the answer false; the remaining geolines are still stored.
        boolean success = true;
        try {
            // Almacena cada geolínea; un fallo no detiene las restantes.
            
            for (GeoLine geoLine : lGeoLine) {
                try {
                    System.out.println(geoLine.toString());
                    persistence.updateOrAddObject(geoLine);
                } catch (Exception e) {
                    System.err.println(":: No se ha podido realizar la petición.");
                    e.printStackTrace();
                    success = false;
                }
            }
        } 
        
        catch (Exception exception) {
            exception.printStackTrace();
            return (new InteropResponse(Boolean.valueOf(false)));
        }

        // Devuelve la respuesta al cliente.

        return (new InteropResponse(Boolean.valueOf(success)));
    }

    /*
     * Recoge y devuelve al cliente la información referente a la geolínea
     * especificada en la configuración de la geolínea requerida por el cliente.
     * Se emplea como parámetro de identificación el id.
     */

    public InteropResponse readConfigurationGeoline(
            InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        int id = (Integer) parameters.getParameterValue("id");

        // Recoge el objeto correspondiente de la persistencia

        GeoLine geoLine = null;

        try {
            // Only the first match is returned. An id with no row makes get(0) throw, and the
            // client gets a SerializationException rather than a null result.
            geoLine = (GeoLine) persistence.getObject(GeoLine.class.getName(), "id="+id).get(0);
        } catch (Exception e) {
            throw new SerializationException(e.getMessage());
        }

        return (new InteropResponse(geoLine));
    }

    /*
     * Modifica la información respecto a la configuración de la geolínea
     * facilitada.
     */

    public InteropResponse updateConfigurationGeoline(
            InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        
        GeoLine[] lGeoLine;
        lGeoLine = (GeoLine[]) parameters.getParameterValue("lGeoLine");

        try {
            // Answers what createConfigurationGeoline answers, or false when that call throws,
            // for example when lGeoLine is not a GeoLine array.
            return createConfigurationGeoline(parameters);
        } catch (Exception e) {
            e.getMessage();
        }
        return (new InteropResponse(Boolean.valueOf(false)));
    }

    /*
     * Elimina la configuración de las geolíneas con los ids especificados.
     */

    public InteropResponse deleteConfigurationGeoline(
            InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        
        int[] lId;
        lId = (int []) parameters.getParameterValue("lId");

        boolean success = true;
        try {
            // Ids are deleted one at a time and a failing id is printed, turns the answer false
            // and is skipped. An id with no row is no failure. A null lId array gives false.
            for (int id: lId) {
                try {
                    persistence.deleteObject(GeoLine.class.getName(), "id="+id);
                } catch (Exception e) {
                    System.err.println(":: No se ha podido realizar la petición.");
                    e.printStackTrace();
                    success = false;
                }
            }
        } 
        
        catch (Exception exception) {
            exception.getMessage();
            return (new InteropResponse(Boolean.valueOf(false)));
        }

        return (new InteropResponse(Boolean.valueOf(success)));
    }

    /*
     * Comprueba si existe la configuración de la geolínea con el id
     * especificado.
     */

    public InteropResponse existConfigurationGeoline(
            InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        int id = (Integer) parameters.getParameterValue("id");

        try {
            // Persistence failures reach the client as a SerializationException, not as a false
            // answer.
            return (new InteropResponse(persistence.existObject(
                    GeoLine.class.getName(), "id="+id)));
        } 
        
        catch (Exception e) {
            throw new SerializationException(e.getMessage());
        }
    }

    /*
     * Devuelve al cliente la lista de la configuración de las geolíneas
     * existentes en el servidor en una capa y zoom especificados.
     */
    @SuppressWarnings("unchecked")
    public InteropResponse getLayerConfigurationByLayerAndZoom(
            InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        GeoLine geoline = (GeoLine) parameters.getParameterValue("geoline");

        String operation;
        List<GeoLine> lGeoLine;

        try {
            // For layer "a'b" and zoom 3 this builds "(layer = 'a''b') AND (zoom = 3) ORDER BY
            // zoom, width DESC". Zoom sorts ascending; only width sorts descending. A null geoline
            // fails here and is reported as a SerializationException.
            operation = "(layer = '" + escapeQuotes(geoline.getLayer()) + "') AND (zoom = " + geoline.getZoom() + ") ORDER BY zoom, width DESC";
            lGeoLine = persistence.getObject(GeoLine.class.getName(),operation);
            return (new InteropResponse(lGeoLine.toArray(new GeoLine[lGeoLine.size()])));
        } catch (Exception exception) {
            throw new SerializationException(exception.getMessage());
        }
    }

    /*
     * Devuelve al cliente la lista de la configuración de las geolíneas
     * existentes en el servidor en la capa especificada.
     */
    @SuppressWarnings("unchecked")
    public InteropResponse getLayerConfigurationByLayerName(
            InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        String layerName = (String) parameters.getParameterValue("layerName");

        String operation;
        List<GeoLine> lGeoLine;

        try {
            // Same ordering as the layer-and-zoom query, so each zoom level comes grouped, with
            // its widest lines first.
            operation = "(layer = '" + escapeQuotes(layerName) + "') ORDER BY zoom, width DESC";
            lGeoLine = persistence.getObject(GeoLine.class.getName(),operation);
            return (new InteropResponse(lGeoLine.toArray(new GeoLine[lGeoLine.size()])));
        } catch (Exception exception) {
            throw new SerializationException(exception.getMessage());
        }
    }

    /*
     * Duplica las comillas simples para poder incluir el valor dentro de un
     * literal de la consulta.
     */
    private static String escapeQuotes(Object value) {
        // Doubling quotes keeps the value inside its literal: "a'b" becomes "a''b". A null value
        // becomes the text "null" through String.valueOf, so it matches a layer literally named
        // "null".
        return String.valueOf(value).replace("'", "''");
    }

}

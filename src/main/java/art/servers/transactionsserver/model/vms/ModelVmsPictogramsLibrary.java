/*
 * Serves requests against a stored library of VMS pictograms: bulk add-or-update, bulk delete,
 * filtered lookup, folder listing, renaming a folder subtree and listing the distinct types. Every
 * method reads a "language" parameter first, then talks only to the injected Persistence. Any
 * failure outside a per-item loop is rethrown as a SerializationException whose message goes
 * through Shared.getMessage with that language. Bulk operations keep going past a failing item and
 * return a single Boolean that is false if any item failed.
 */
package art.servers.transactionsserver.model.vms;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.vms.general.commands.VmsGeneralCommandsPictogram;
import art.library.model.devices.vms.general.commands.VmsGeneralCommandsPictogramPersistence;
import art.library.persistence.Persistence;
import art.servers.transactionsserver.Shared;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ModelVmsPictogramsLibrary
{
    
    /**
     * Only state of the class, used by every request method.
     */
    private Persistence persistence;

    public ModelVmsPictogramsLibrary(Persistence persistence) 
    {
        this.persistence = persistence;
    }
    
    // Escapes single quotes so a value can be placed inside a SQL string literal
    private static String escapeSql(String value)
    {
        return value==null?null:value.replace("'","''");
    }
    
    public InteropResponse addVmsGeneralCommandsPictogram(InteropParameters parameters) throws SerializationException
    {
        String language=(String)parameters.getParameterValue("language");
        boolean success=true;
        try
        {
            // The body must deserialize to an array of pictograms; if it does not, the outer catch
            // turns the failure into a SerializationException before any item is stored.
            VmsGeneralCommandsPictogram[] lvmsGeneralCommandsPictogram=(VmsGeneralCommandsPictogram[])parameters.getBodyContentValue(VmsGeneralCommandsPictogram[].class);
            for(VmsGeneralCommandsPictogram vmsGeneralCommandsPictogram:lvmsGeneralCommandsPictogram)
            {
                try
                {
                    // A null folder is stored as the empty string; remove applies the same rule so
                    // that the object it builds matches what add saved.
                    if(vmsGeneralCommandsPictogram.folder==null)
                    {
                        vmsGeneralCommandsPictogram.folder="";
                    }
                    persistence.updateOrAddObject(new VmsGeneralCommandsPictogramPersistence(vmsGeneralCommandsPictogram));
                }
                catch(Exception ex)
                {
                    // One failing pictogram does not stop the loop; it only flips the overall
                    // result to false after its stack trace is printed.
                    success=false;
                    ex.printStackTrace();
                }
            }
        }
        catch(Exception e)
        {
            throw new SerializationException(Shared.getMessage(language,e.getMessage()),e);
        }

        return new InteropResponse(new Boolean(success));
    }
    
    public InteropResponse removeVmsGeneralCommandsPictogram(InteropParameters parameters) throws SerializationException
    {
        String language=(String)parameters.getParameterValue("language");
        boolean success=true;
        try
        {
            VmsGeneralCommandsPictogram[] lvmsGeneralCommandsPictogram=(VmsGeneralCommandsPictogram[])parameters.getBodyContentValue(VmsGeneralCommandsPictogram[].class);
            for(VmsGeneralCommandsPictogram vmsGeneralCommandsPictogram:lvmsGeneralCommandsPictogram)
            {
                try
                {
                    // Same empty-string rule as add, so a pictogram sent without a folder still
                    // matches the row that add stored with folder "".
                    if(vmsGeneralCommandsPictogram.folder==null)
                    {
                        vmsGeneralCommandsPictogram.folder="";
                    }
                    persistence.deleteObject(new VmsGeneralCommandsPictogramPersistence(vmsGeneralCommandsPictogram));
                }
                catch(Exception ex)
                {
                    success=false;
                    ex.printStackTrace();
                }
            }
        }
        catch(Exception e)
        {
            throw new SerializationException(Shared.getMessage(language,e.getMessage()),e);
        }

        return new InteropResponse(new Boolean(success));
    }
    
    public InteropResponse getVmsGeneralCommandsPictogram(InteropParameters parameters) throws SerializationException
    {
        String language=(String)parameters.getParameterValue("language");
        List<VmsGeneralCommandsPictogramPersistence> lvmsGeneralCommandsPictogramPersistence=new ArrayList<>();
        try
        {
            // Each filter is optional; a missing parameter leaves it null and it takes no part in
            // the query.
            String folder=parameters.hasParameter("folder")?(String)parameters.getParameterValue("folder"):null;
            String name=parameters.hasParameter("name")?(String)parameters.getParameterValue("name"):null;
            String type=parameters.hasParameter("type")?(String)parameters.getParameterValue("type"):null;

            // With no filter at all the whole library is loaded, without a where clause.
            if(folder==null&&name==null&&type==null)
            {
                lvmsGeneralCommandsPictogramPersistence=persistence.getObject(VmsGeneralCommandsPictogramPersistence.class.getName());
            }
            else
            {
                // Starting from "true" lets each present filter simply append " and ..."; for
                // example folder "roads" and name "arrow" give "true and folder='roads' and name
                // like '%arrow%'".
                String where="true";
                if(folder!=null)
                {
                    where+=(" and folder='"+escapeSql(folder)+"'");
                }
                if(type!=null)
                {
                    where+=(" and type='"+escapeSql(type)+"'");
                }
                // Name matches as a substring, while folder and type must match exactly.
                if(name!=null)
                {
                    where+=(" and name like '%"+escapeSql(name)+"%'");
                }
                lvmsGeneralCommandsPictogramPersistence=persistence.getObject(VmsGeneralCommandsPictogramPersistence.class.getName(),where);
            }
            // Only the pictogram inside each persistence wrapper is returned, as an array.
            List<VmsGeneralCommandsPictogram> lvmsGeneralCommandsPictogram=lvmsGeneralCommandsPictogramPersistence.stream().map(m->m.pictogram).collect(Collectors.toList());
            return new InteropResponse(lvmsGeneralCommandsPictogram.toArray(new VmsGeneralCommandsPictogram[]{}));
        }
        catch(Exception exception)
        {
            throw new SerializationException(Shared.getMessage(language,exception.getMessage()),exception);
        } 
    }
    
    public InteropResponse getVmsGeneralCommandsPictogramFolders(InteropParameters parameters) throws SerializationException
    {
        String language=(String)parameters.getParameterValue("language");
        Set<String> lfolder=new HashSet<>();
        try
        {
            
            String type=parameters.hasParameter("type")?(String)parameters.getParameterValue("type"):null;

            // Without a type filter no query runs and an empty array is returned.
            if(type!=null)
            {
                List<VmsGeneralCommandsPictogramPersistence> lvmsGeneralCommandsPictogramPersistence=persistence.getObject(VmsGeneralCommandsPictogramPersistence.class.getName(),"type='"+escapeSql(type)+"'");
                // Collecting into a set drops duplicate folders shared by several pictograms; the
                // order of the returned array is not fixed.
                lfolder=lvmsGeneralCommandsPictogramPersistence.stream().map(m->m.pictogram.folder).collect(Collectors.toSet());                
            }
            return new InteropResponse(lfolder.toArray(new String[]{}));
        }
        catch(Exception exception)
        {
            throw new SerializationException(Shared.getMessage(language,exception.getMessage()),exception);
        } 
    }
    
    public InteropResponse renameVmsGeneralCommandsPictogramFolder(InteropParameters parameters) throws SerializationException
    {
        String language=(String)parameters.getParameterValue("language");
        boolean success=true;
        try
        {
            // A missing or empty selectedPath becomes "", and newPath gets the same treatment; a
            // parameter that is present but null fails on isEmpty and ends in the outer catch.
            String selectedPath=parameters.hasParameter("selectedPath")&&!((String)parameters.getParameterValue("selectedPath")).isEmpty()?(String)parameters.getParameterValue("selectedPath"):"";
            String newPath=parameters.hasParameter("newPath")&&!((String)parameters.getParameterValue("newPath")).isEmpty()?(String)parameters.getParameterValue("newPath"):"";
            String type=parameters.hasParameter("type")?(String)parameters.getParameterValue("type"):null;

            // Selects the folder itself and every subfolder below it; for selectedPath "a/b" this
            // matches "a/b" and "a/b/c" but not "a/bc". The type filter is added only when given.
            String where="(folder = '"+escapeSql(selectedPath)+"' or folder like '"+escapeSql(selectedPath)+"/%')"+(type!=null?" and type='"+escapeSql(type)+"'":"");
            List<VmsGeneralCommandsPictogramPersistence> lvmsGeneralCommandsPictogramPersistence=persistence.getObject(VmsGeneralCommandsPictogramPersistence.class.getName(),where);
            List<VmsGeneralCommandsPictogram> lvmsGeneralCommandsPictogram=lvmsGeneralCommandsPictogramPersistence.stream().map(m->m.pictogram).collect(Collectors.toList());

            for(VmsGeneralCommandsPictogram vmsGeneralCommandsPictogram:lvmsGeneralCommandsPictogram)
            {
                try
                {
                    // The row is deleted while the pictogram still carries its old folder, because
                    // the persistence object built after the change below would carry the new one.
                    persistence.deleteObject(new VmsGeneralCommandsPictogramPersistence(vmsGeneralCommandsPictogram));
                    // Only the leading selected path is renamed
                    vmsGeneralCommandsPictogram.folder=vmsGeneralCommandsPictogram.folder.startsWith(selectedPath)?newPath+vmsGeneralCommandsPictogram.folder.substring(selectedPath.length()):vmsGeneralCommandsPictogram.folder.replace(selectedPath,newPath);
                    persistence.addObject_asynchronous(new VmsGeneralCommandsPictogramPersistence(vmsGeneralCommandsPictogram));
                }
                catch(Exception e)
                {
                    // Unlike add and remove, the exception is neither printed nor rethrown; only
                    // the returned flag shows it.
                    success=false;
                }
            }
            return new InteropResponse(Boolean.valueOf(success));
        }
        catch(Exception exception)
        {
            throw new SerializationException(Shared.getMessage(language,exception.getMessage()),exception);
        }

    }
    
    public InteropResponse getVmsGeneralCommandsPictogramTypes(InteropParameters parameters) throws SerializationException
    {
        String language=(String)parameters.getParameterValue("language");
        List<String> ltype=new ArrayList<>();
        // Both resources are closed when the block ends, the statement obtained from the result
        // set and then the result set itself.
        try(ResultSet res=persistence.executeQuery("SELECT distinct(type) FROM pictogramlibrary");Statement statement=res.getStatement())
        {
            while(res.next())
            {
                // Reads the only selected column, one distinct type per row.
                ltype.add(res.getString(1));
            }
            return new InteropResponse(ltype.toArray(new String[]{}));
        }
        catch(Exception exception)
        {
            throw new SerializationException(Shared.getMessage(language,exception.getMessage()),exception);
        } 
    }

}

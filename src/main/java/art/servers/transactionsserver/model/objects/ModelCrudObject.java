/*
 * Serves generic list, add, delete and folder-rename requests for persisted objects of whatever
 * class a classname parameter names, plus a time-window query over scheduled tasks. Each public
 * method reads its inputs from InteropParameters and falls back to the server language when none
 * is given. A failure that aborts a whole request becomes a SerializationException whose message
 * is localized through getMessage. Filters are sent to the shared Persistence handle as
 * where-clause strings, with text values passed through escapeQuotes. The folder field is read and
 * written by reflection through getValue and setValue, so a class takes part in folder listing,
 * filtering and renaming only through a field it declares itself named folder.
 */
package art.servers.transactionsserver.model.objects;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.SerializationException;
import art.library.model.transactions.scheduler.ScheduledTask;
import art.library.model.transactions.scheduler.ScheduledTaskProcedureInterval;
import art.library.persistence.Persistence;
import art.servers.Shared;
import art.servers.controller.ListenerImplementation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ModelCrudObject {

	/**
	 * Shared by every method; it is set once by the constructor and never replaced.
	 */
	private Persistence persistence;
        
        public ModelCrudObject(Persistence persistence) {
            super();
            this.persistence = persistence;
        }
        
        
        
      	/**
      	 * Lists the distinct folder values among all stored objects of the given class; duplicates
      	 * collapse because the values are gathered into a set.
      	 */
      	public InteropResponse getObjectsFolders(
				InteropParameters parameters) throws SerializationException {
                String language;
                if (parameters.hasParameter("language"))  
                    language = (String)parameters.getParameterValue("language");
                else
		   language = Shared.getLanguage();

		Set<String> lfolder = new HashSet<String>();
                try {
                    String classname;
                    if (parameters.hasParameter("classname")) {
                        // Obtiene el valor de la propiedad.
                        classname = (String) parameters
                                        .getParameterValue("classname");
                    } else
                        classname = null;

                    // When no classname parameter is sent, null is passed straight to the
                    // persistence layer.
                    List<Object> lobject = persistence
                                    .getObject(classname);

                    // An object with no readable folder field makes getValue return a plain
                    // Object, so the String cast throws and the whole request fails with a
                    // SerializationException.
                    lfolder = lobject
                                    .stream()
                                    .map(o -> {
                                                return (String) getValue(o, "folder");
                                    })
                                    .collect(Collectors.toSet());
                    
                    // The array order is whatever the set yields, not sorted.
                    return new InteropResponse(lfolder
                                                            .toArray(new String[] {}));

                } catch (Exception exception) {
                    throw new SerializationException(art.servers.transactionsserver.Shared.getMessage(language,
                                    exception.getMessage()), exception);
                }
      	}
        
      	/**
      	 * Returns stored objects of a class, optionally filtered by folder and name, either as
      	 * full objects or as summaries.
      	 */
      	public InteropResponse getObjects(
				InteropParameters parameters) throws SerializationException {
                String language;
                if (parameters.hasParameter("language"))  
                    language = (String)parameters.getParameterValue("language");
                else
		   language = Shared.getLanguage();

		// Lista de objetos a devolver.
		List lobject = new ArrayList<Object>();
                try {
                    String classname;
                    if (parameters.hasParameter("classname")) {
                        // Obtiene el valor de la propiedad.
                        classname = (String) parameters
                                        .getParameterValue("classname");
                    } else
                        classname = null;

                    String folder;
                    if (parameters.hasParameter("folder")) {
                        // Obtiene el valor de la propiedad.
                        folder = (String) parameters
                                        .getParameterValue("folder");
                    } else
                        folder = null;

                    // Only the presence of folder_like, name_like and summary counts; their values
                    // are never read.
                    boolean folderLike = parameters.hasParameter("folder_like");

                    String name;
                    if (parameters.hasParameter("name")) {
                        // Obtiene el valor de la propiedad.
                        name = (String) parameters
                                        .getParameterValue("name");
                    } else
                        name = null;

                    boolean nameLike = parameters.hasParameter("name_like");

                    boolean summary = parameters.hasParameter("summary");

                    long from;
                    if (parameters.hasParameter("from")) {
                        // Obtiene el valor de la propiedad.
                        from = ListenerImplementation.getTimestamp((String) parameters.getParameterValue("from"));
                    } else
                        from = 0L;
                    
                    long to;
                    if (parameters.hasParameter("to")) {
                        // Obtiene el valor de la propiedad.
                        to = ListenerImplementation.getTimestamp((String) parameters.getParameterValue("to"));
                    } else
                        to = System.currentTimeMillis();
                    
                    // Starting the clause with "true" lets every filter be appended uniformly as "
                    // and ...", even when no filter ends up being added.
                    String where = "true";
                    // With neither folder nor name sent, no where clause is used at all; an empty
                    // folder string instead takes the else branch and queries with just "true".
                    if (folder==null&&name==null) {
                        // Obtiene la lista de objetos de la persistencia.
                        if (summary) 
                            lobject = persistence.getObjectSummary(classname);
                        else
                            lobject = persistence.getObject(classname);
                    } else {
                        // An empty folder is ignored here. With folder_like, folder "a" matches
                        // "a" and "a/b" but not "ab", because the pattern requires the slash.
                        if (folder!=null&&!folder.isEmpty()) {
                           if (folderLike)
                               where = where + " and (folder='"+escapeQuotes(folder)+"' or folder like '"+escapeQuotes(folder)+"/%')";
                           else
                               where = where + " and folder='"+escapeQuotes(folder)+"'";
                        } if (name!=null) {
                           // With name_like, name "cam" matches any name containing "cam", such as
                           // "camera1"; otherwise the name must match exactly.
                           if (nameLike)
                               where = where + " and name like '%"+escapeQuotes(name)+"%'";
                           else
                               where = where + " and name='"+escapeQuotes(name)+"'";
                        }
                        if (summary) 
                            lobject = persistence.getObjectSummary(classname, where);
                        else
                            lobject = persistence.getObject(classname, where);
                    }
                    // The result is an Object array whose element types come from the persistence
                    // layer.
                    return new InteropResponse(lobject
                                                            .toArray(new Object[] {}));

                } catch (Exception exception) {
                    exception.printStackTrace();
                    throw new SerializationException(art.servers.transactionsserver.Shared.getMessage(language,
                            exception.getMessage()), exception);
                }
      	}

        /**
         * Selects scheduled tasks with the same folder and name filters as getObjects, then keeps
         * only those whose schedule lies inside the window from..to, which defaults to 0 up to the
         * current time.
         */
        public InteropResponse getScheduledTasks(
                    InteropParameters parameters) throws SerializationException 
                {
                String language;
                if (parameters.hasParameter("language"))  
                    language = (String)parameters.getParameterValue("language");
                else
                   language = Shared.getLanguage();

                // Lista de tareas obtenidas de la persistencia.
                List<Object> lobject = new ArrayList<Object>();
                
                try {
                    String folder;
                    if (parameters.hasParameter("folder")) {
                        // Obtiene el valor de la propiedad.
                        folder = (String) parameters
                                        .getParameterValue("folder");
                    } else
                        folder = null;

                    boolean folderLike = parameters.hasParameter("folder_like");

                    String name;
                    if (parameters.hasParameter("name")) {
                        // Obtiene el valor de la propiedad.
                        name = (String) parameters
                                        .getParameterValue("name");
                    } else
                        name = null;

                    boolean nameLike = parameters.hasParameter("name_like");

                    boolean summary = parameters.hasParameter("summary");

                    long from;
                    if (parameters.hasParameter("from")) {
                        // Obtiene el valor de la propiedad.
                        from = ListenerImplementation.getTimestamp((String) parameters.getParameterValue("from"));
                    } else
                        from = 0L;
                    
                    long to;
                    if (parameters.hasParameter("to")) {
                        // Obtiene el valor de la propiedad.
                        to = ListenerImplementation.getTimestamp((String) parameters.getParameterValue("to"));
                    } else
                        to = System.currentTimeMillis();
                    
                    String where = "true";
                    if (folder==null&&name==null) {
                        // Obtiene la lista de objetos de la persistencia.
                        if (summary) 
                            lobject = persistence.getObjectSummary(ScheduledTask.class.getName());
                        else
                            lobject = persistence.getObject(ScheduledTask.class.getName());
                    } else {
                        if (folder!=null&&!folder.isEmpty()) {
                           if (folderLike)
                               where = where + " and (folder='"+escapeQuotes(folder)+"' or folder like '"+escapeQuotes(folder)+"/%')";
                           else
                               where = where + " and folder='"+escapeQuotes(folder)+"'";
                        } if (name!=null) {
                           if (nameLike)
                               where = where + " and name like '%"+escapeQuotes(name)+"%'";
                           else
                               where = where + " and name='"+escapeQuotes(name)+"'";
                        }
                        if (summary) 
                            lobject = persistence.getObjectSummary(ScheduledTask.class.getName(), where);
                        else
                            lobject = persistence.getObject(ScheduledTask.class.getName(), where);
                    }
                    
                    
                    // Tasks whose scheduledTask is null are never added, and each task is added at
                    // most once.
                    List<ScheduledTask> lresult = new ArrayList<ScheduledTask>();
                    for (Object object:lobject) {
                        ScheduledTask task = (ScheduledTask)object;
                        
                        // A positive specificTimestamp decides alone: with from=100 and to=200, a
                        // timestamp of 150 is kept and 250 is dropped, and weekly, interval and
                        // monthly are not looked at.
                        if (task.scheduledTask!=null&&task.scheduledTask.specificTimestamp>0) {
                            if (from<=task.scheduledTask.specificTimestamp&&task.scheduledTask.specificTimestamp<=to) {
                                lresult.add(task);
                            }
                            continue;
                        }
                        
                        if (task.scheduledTask!=null) {
                            // A non-empty weekly list also decides alone; the task is kept as soon
                            // as one weekly entry lies fully in the window, and is dropped
                            // otherwise.
                            if (task.scheduledTask.weekly!=null&&task.scheduledTask.weekly.size()>0) {
                                for (ScheduledTaskProcedureInterval weekly:task.scheduledTask.weekly) {
                                    // Both ends must be inside: with from=100 and to=200, the
                                    // entry 150..180 qualifies but 150..250 does not.
                                    if (from<=weekly.from&&weekly.from<=to&&
                                        from<=weekly.to&&weekly.to<=to) {
                                        lresult.add(task);
                                        break;
                                    }

                                }
                                continue;
                            }

                            ScheduledTaskProcedureInterval interval = null;
                            if (task.scheduledTask.interval!=null)
                                interval = task.scheduledTask.interval;

                            // When both interval and monthly are set, monthly wins because it is
                            // assigned second.
                            if (task.scheduledTask.monthly!=null)
                                interval = task.scheduledTask.monthly;

                            // A task with none of the four schedule kinds has a null interval here
                            // and is dropped.
                            if (interval!=null&&
                                from<=interval.from&&interval.from<=to&&
                                from<=interval.to&&interval.to<=to) {
                                lresult.add(task);
                            }
                        }
                    }

                    return new InteropResponse(lresult
                                                            .toArray(new ScheduledTask[] {}));

                } catch (Exception exception) {
                    throw new SerializationException(art.servers.transactionsserver.Shared.getMessage(language,
                                    exception.getMessage()), exception);
                }
        }
      	
      	/**
      	 * Stores one object or an array of objects taken from the request body, looked up by the
      	 * class name. The answer is false when any element of an array failed.
      	 */
      	public InteropResponse addObject(
				InteropParameters parameters) throws SerializationException {
                String language;
                if (parameters.hasParameter("language"))  
                    language = (String)parameters.getParameterValue("language");
                else
		   language = Shared.getLanguage();

                AtomicBoolean success = new AtomicBoolean(true);
                try {
                    String classname;
                    if (parameters.hasParameter("classname")) {
                        classname = (String)parameters.getParameterValue("classname");
                    } else
                        classname = null;
                    
                    // Java names object-array classes with a leading "[L", as in "[Lpkg.Type;", so
                    // such a classname means the body holds an array. A missing classname fails
                    // here and is reported as a SerializationException.
                    if (classname.contains("[L")) {
			Object[] lobject = (Object[])parameters.getBodyContentValue(classname);
			// Each element is stored on its own; a failure is logged and clears success, and the
			// remaining elements are still stored.
			Arrays.stream(lobject)
                            .forEach(o -> {
                                try {
                                    addObject(language, o);
                                } catch (Exception ex) {
                                    success.set(false);
                                    Logger.getLogger(ModelCrudObject.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            });
                    } else {
                        // A single object that fails is not turned into false; it throws, and the
                        // caller gets a SerializationException.
                        addObject(language, parameters.getBodyContentValue(classname));
                    }
                } catch (Exception exception) {
                    throw new SerializationException(art.servers.transactionsserver.Shared.getMessage(language,
                            exception.getMessage()), exception);
                }    
                // AtomicBoolean is used because the flag is changed inside the lambda, where a
                // plain local could not be reassigned.
                return new InteropResponse(new Boolean(success.get()));
      	}
        
	/**
	 * Stores or replaces one object after giving it an empty folder when its folder is null.
	 */
	private void addObject(String language,
			Object o) throws Exception {
		try {
                    // A class without a readable folder field gets a plain Object back from
                    // getValue, not null, so it is stored without change.
                    if (getValue(o, "folder")==null)
                        setValue(o, "folder", "");
                    persistence.updateOrAddObject(o);
		} catch (Exception exception) {
                    throw new SerializationException(art.servers.transactionsserver.Shared.getMessage(language,
                            exception.getMessage()), exception);
		}
	}

        /**
         * Deletes each object of the array sent in the body under the class name. A single object
         * is not accepted here, because the body value is always cast to Object[].
         */
        public InteropResponse removeObject(InteropParameters parameters) throws SerializationException {
                String language;
                if (parameters.hasParameter("language"))  
                    language = (String)parameters.getParameterValue("language");
                else
		   language = Shared.getLanguage();

                AtomicBoolean success = new AtomicBoolean(true);
                try {
                    String classname;
                    if (parameters.hasParameter("classname")) {
                        classname = (String)parameters.getParameterValue("classname");
                    } else
                        classname = null;
                    
		    // The body must be an array; anything else fails the whole request with a
		    // SerializationException.
		    Object[] lobject = (Object[])parameters.getBodyContentValue(classname);
                    Arrays.stream(lobject)
                        .forEach(o -> {
                            try {
                                // A null folder is set to "" before deletion, the same value
                                // addObject stores for it, so the object being deleted carries the
                                // folder it was saved with.
                                if (getValue(o, "folder")==null)
                                    setValue(o, "folder", "");                    
                                persistence.deleteObject(o);
                            } catch (Exception ex) {
                                success.set(false);
                                ex.printStackTrace();
                            }
                        });
                } catch (Exception exception) {
                    throw new SerializationException(Shared.getMessage(language,
                            exception.getMessage()), exception);
                }    
                return new InteropResponse(new Boolean(success.get()));
        }
        
        /**
         * Moves every object in previousFolder, or below it, to newFolder, keeping the rest of a
         * subfolder's path. A missing or empty parameter means the empty folder.
         */
        public InteropResponse renameObjectFolder(
				InteropParameters parameters) throws SerializationException {
                String language;
                if (parameters.hasParameter("language"))  
                    language = (String)parameters.getParameterValue("language");
                else
		   language = Shared.getLanguage();

		// Turns false if any object fails to move; the other objects are still moved.
		boolean success = true;
                try {
                    String classname;
                    if (parameters.hasParameter("classname")) {
                        classname = (String)parameters.getParameterValue("classname");
                    } else
                        classname = null;

                    String previousFolder;
                    // The empty string doubles as the root folder: with previousFolder "" the
                    // query matches folder '' and folders starting with "/".
                    if (parameters.hasParameter("previousFolder") && !((String)parameters.getParameterValue("previousFolder")).isEmpty()) {
                        previousFolder = (String)parameters.getParameterValue("previousFolder");
                    } else
                        previousFolder = "";
                    
                    String newFolder;
                    if (parameters.hasParameter("newFolder") && !((String)parameters.getParameterValue("newFolder")).isEmpty()) {
                        newFolder = (String)parameters.getParameterValue("newFolder");
                    } else
                        newFolder = "";

                    // For previousFolder "a" this matches "a" and "a/b" but not "ab". Only the
                    // leading previousFolder is replaced, so "a/b" becomes newFolder + "/b".
                    String where = "(folder = '"+escapeQuotes(previousFolder)+"' or folder like '"+escapeQuotes(previousFolder)+"/%')";
                    // Loaded under the old folder names, so the objects still carry their previous
                    // folder values when they are deleted below.
                    List<Object> lobject = persistence
                                    .getObject(classname, where);

                    for (Object object:lobject) {
                        try {
                            // Deleting before the folder changes keeps the delete aimed at the
                            // stored record with the old folder.
                            persistence.deleteObject(object);
                            // For previousFolder "a", newFolder "x" and folder "a/b", the suffix
                            // after the first 1 character is "/b", giving "x/b"; folder "a" itself
                            // becomes "x".
                            setValue(object, "folder", newFolder + ((String)getValue(object, "folder")).substring(previousFolder.length()));
                            // The new record is added asynchronously, so it may not be stored yet
                            // when the answer is returned.
                            persistence.addObject_asynchronous(object);
                        } catch (Exception e) {
                            success = false;
                        }
                    }
                    
                    return new InteropResponse(Boolean.valueOf(success));
                } catch (Exception exception) {
                    throw new SerializationException(art.servers.transactionsserver.Shared.getMessage(language,
                            exception.getMessage()), exception);
                }
        }

        /**
         * Writes a field declared directly on the object's class; any failure is only printed, so
         * callers continue as if it had worked.
         */
        private void setValue(Object object, String field, String value) {
            try {
                Field folderField = object.getClass().getDeclaredField(field);
                folderField.set(object, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads a field declared directly on the object's class. On any failure it prints the
         * error and returns a new plain Object, which callers see as non-null and which cannot be
         * cast to String.
         */
        private Object getValue(Object object, String field) {
            try {
                Field folderField = object.getClass().getDeclaredField(field);
                return folderField.get(object);
            } catch (Exception e) {
                e.printStackTrace();
                return new Object();
            }
        }

        /*
         * Duplica las comillas simples para poder incluir el valor dentro de
         * un literal de la consulta.
         */
        private static String escapeQuotes(Object value) {
            // Doubling single quotes keeps a value inside its SQL literal, so "it's" becomes
            // "it''s"; a null value becomes the text "null".
            return String.valueOf(value).replace("'", "''");
        }
}

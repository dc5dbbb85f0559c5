// Stand-in for the maker's library (not served by any registry): reflection helper over alarm classes.
package art.library.model.transactions.alarms;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class Alarms {

    public Alarms() {
    }

    /**
     * Adds to out the fields declared by the named class and by each of its superclasses,
     * the class's own fields first.
     */
    public static void getFields(String className, List<Field> out) throws Exception {
        Class<?> c = Class.forName(className);
        while (c != null && c != Object.class) {
            out.addAll(Arrays.asList(c.getDeclaredFields()));
            c = c.getSuperclass();
        }
    }
}

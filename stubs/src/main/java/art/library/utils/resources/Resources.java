// Stand-in for the maker's library (not served by any registry): files looked up in the working directory first, then on the classpath.
package art.library.utils.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class Resources {

    public Resources() {
    }

    /** The working-directory file when it exists, else the classpath resource; throws when neither. */
    public static InputStream getResourceStream(String name) throws Exception {
        File file = new File(name);
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        InputStream in = loader().getResourceAsStream(classpathName(name));
        if (in == null) {
            throw new FileNotFoundException(name);
        }
        return in;
    }

    /**
     * The working-directory file when it exists, else the classpath resource when it is a plain
     * file, else the (missing) working-directory file, whose lastModified() is 0. Never null.
     */
    public static File getResourceFile(String name) throws Exception {
        File file = new File(name);
        if (file.exists()) {
            return file;
        }
        URL url = loader().getResource(classpathName(name));
        if (url != null && "file".equals(url.getProtocol())) {
            return new File(url.toURI());
        }
        return file;
    }

    /** The bytes of the working-directory file, or an empty array when it is missing. */
    public static byte[] getExternalFileBytes(String name) throws Exception {
        File file = new File(name);
        if (!file.isFile()) {
            return new byte[0];
        }
        return Files.readAllBytes(file.toPath());
    }

    /** The bytes of the classpath resource; throws when it is missing. */
    public static byte[] getResourceBytes(String name) throws Exception {
        try (InputStream in = loader().getResourceAsStream(classpathName(name))) {
            if (in == null) {
                throw new FileNotFoundException(name);
            }
            return in.readAllBytes();
        }
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : Resources.class.getClassLoader();
    }

    private static String classpathName(String name) {
        String n = name.replace('\\', '/');
        while (n.startsWith("/")) {
            n = n.substring(1);
        }
        return n;
    }
}

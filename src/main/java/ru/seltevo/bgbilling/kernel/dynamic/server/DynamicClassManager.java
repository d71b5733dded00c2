/*
 * Loads the classes compiled into dynamic.dir and makes their instances.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Lazily created singleton holding one class loader over the directory; classes loaded through it
 * can use the server's own classes.
 */
public class DynamicClassManager
{
    private static DynamicClassManager instance;

    private final Path directory;
    private final ClassLoader classLoader;

    private DynamicClassManager()
            throws IOException
    {
        // made first, so that its URL names a directory
        directory = Files.createDirectories(Path.of(Setup.getSetup().get("dynamic.dir", "dynamic")));
        // The parent loader is asked first, so a directory class whose name the server already has
        // resolves to the server's copy.
        classLoader = new URLClassLoader(new URL[] { directory.toUri().toURL() }, DynamicClassManager.class.getClassLoader());
    }

    /**
     * Synchronized so that concurrent first calls build one instance. An IOException leaves
     * instance null, and the next call tries again.
     */
    public static synchronized DynamicClassManager getInstance()
            throws IOException
    {
        if (instance == null) {
            instance = new DynamicClassManager();
        }
        return instance;
    }

    public Path getDirectory()
    {
        return directory;
    }

    public Class<?> loadClass(String className)
            throws ClassNotFoundException
    {
        // Every call uses the same loader, so a class once loaded keeps that version even if its
        // class file changes later.
        return classLoader.loadClass(className);
    }

    public <T> T newInstance(Class<T> type, String className)
            throws BGException
    {
        try {
            // The class needs a public no-argument constructor. Failure to load or construct it,
            // or a class not of the given type, becomes BGException.
            return type.cast(loadClass(className).getConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new BGException(e);
        }
    }
}

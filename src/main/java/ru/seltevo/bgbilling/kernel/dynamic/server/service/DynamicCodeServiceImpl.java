/*
 * Lists the classes compiled into dynamic.dir that implement an interface.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server.service;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;

/**
 * Scans every .class file under the dynamic directory, loads each through the manager's loader and
 * keeps the concrete implementations. Any failure is logged and wrapped by tryReturn.
 */
public class DynamicCodeServiceImpl
        extends AbstractService
        implements DynamicCodeService
{
    @Override
    public List<DynamicClass> getDynamicClassesByInterface(String interfaceName)
            throws BGException
    {
        return tryReturn(() -> {
            DynamicClassManager manager = DynamicClassManager.getInstance();
            // Class.forName uses this class's own loader, so the interface must be visible to the
            // server, not only present in the directory.
            Class<?> type = Class.forName(interfaceName);
            List<DynamicClass> result = new ArrayList<>();
            // Files.walk descends into subdirectories. try-with-resources closes the stream and
            // the directory handles it holds.
            try (Stream<Path> files = Files.walk(manager.getDirectory())) {
                for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                    // The relative path becomes a binary name: com/x/Foo.class gives com.x.Foo,
                    // and nested classes such as Foo$Bar are loaded and checked too.
                    Class<?> clazz = manager.loadClass(manager.getDirectory().relativize(file).toString().replaceAll("\\.class$", "").replace(File.separatorChar, '.'));
                    // isAbstract is true for interfaces as well, so abstract classes, the
                    // interface itself and any sub-interfaces are all left out. Results follow the
                    // walk order.
                    if (type.isAssignableFrom(clazz) && !Modifier.isAbstract(clazz.getModifiers())) {
                        result.add(new DynamicClass().setClassName(clazz.getName()));
                    }
                }
            }
            return result;
        });
    }
}

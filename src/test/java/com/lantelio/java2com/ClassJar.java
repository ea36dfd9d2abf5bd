package com.lantelio.java2com;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

/** Test data: compiles empty public classes of the given names and puts them in a jar. */
class ClassJar {
    static File build(File dir, String... classNames) throws Exception {
        File sources = new File(dir, "src");
        File classes = new File(dir, "classes");
        classes.mkdirs();
        String[] args = new String[classNames.length + 2];
        args[0] = "-d";
        args[1] = classes.getPath();
        for (int i = 0; i < classNames.length; i++) {
            int dot = classNames[i].lastIndexOf('.');
            File source = new File(sources, classNames[i].replace('.', '/') + ".java");
            source.getParentFile().mkdirs();
            try (FileWriter out = new FileWriter(source)) {
                out.write("package " + classNames[i].substring(0, dot) + "; public class "
                        + classNames[i].substring(dot + 1) + " { Runnable r = new Runnable() { public void run() {} }; }");
            }
            args[i + 2] = source.getPath();
        }
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args) != 0) {
            throw new IllegalStateException("test classes do not compile");
        }
        File jar = new File(dir, "classes.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : classNames) {
                String entry = name.replace('.', '/');
                out.putNextEntry(new ZipEntry(entry + ".class"));
                out.write(Files.readAllBytes(new File(classes, entry + ".class").toPath()));
                out.putNextEntry(new ZipEntry(entry + "$1.class"));
                out.write(Files.readAllBytes(new File(classes, entry + "$1.class").toPath()));
            }
        }
        return jar;
    }
}

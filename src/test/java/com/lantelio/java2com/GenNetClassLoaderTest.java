package com.lantelio.java2com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenNetClassLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsAClassFromAJarOnThePathThatWasSetAndTheRestFromTheApplication() throws Exception {
        File jar = ClassJar.build(folder.getRoot(), "sample.Wrapped");
        GenNetClassLoader.createClassLoader(new String[0]);
        try {
            GenNetClassLoader.getClassForName("sample.Wrapped");
            fail("found a class that is on no path");
        } catch (ClassNotFoundException expected) {
        }

        GenNetClassLoader.createClassLoader(new String[] {jar.getPath()});
        Class wrapped = GenNetClassLoader.getClassForName("sample.Wrapped");
        assertEquals("sample.Wrapped", wrapped.getName());
        assertNotSame(getClass().getClassLoader(), wrapped.getClassLoader());
        assertEquals(Settings.class, GenNetClassLoader.getClassForName(Settings.class.getName()));
    }
}

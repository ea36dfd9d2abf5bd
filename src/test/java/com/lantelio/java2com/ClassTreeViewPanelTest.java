package com.lantelio.java2com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassTreeViewPanelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheClassesOfAJarByPackageAndHandsBackTheTickedOnes() throws Exception {
        File jar = ClassJar.build(folder.getRoot(), "one.A", "one.B", "two.C");
        ClassTreeViewPanel panel = new ClassTreeViewPanel();
        panel.addJar(jar.getPath(), "the jar");

        CheckableTreeNode entry = (CheckableTreeNode) panel.root.getChildAt(0);
        assertEquals("the jar", entry.toString());
        assertEquals(2, entry.getChildCount());
        CheckableTreeNode one = (CheckableTreeNode) entry.getChildAt(0);
        assertEquals("one", one.toString());
        assertEquals(2, one.getChildCount()); // the inner classes are left out
        assertEquals("A", one.getChildAt(0).toString());
        assertEquals("C", entry.getChildAt(1).getChildAt(0).toString());

        panel.setClassesSelected("one.B, two.C");
        assertEquals("one.B,two.C", panel.getSelectedClassesCommaSeparatedList());
        assertTrue(one.isDirty());
        assertFalse(one.isSelected());

        one.setSelected(true);
        assertEquals("one.A,one.B,two.C", panel.getSelectedClassesCommaSeparatedList());
        assertTrue(entry.isSelected());

        assertArrayEquals(new String[] {jar.getPath()}, panel.getSaneClasspath());
    }
}

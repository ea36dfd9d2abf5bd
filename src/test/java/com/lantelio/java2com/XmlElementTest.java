/*
 * Checks that XmlElement turns XML text into a tree of tagName, text, attributes and children, and
 * that NameMapping takes its settings from that tree by child position. Each test builds its tree
 * with parse.
 */
package com.lantelio.java2com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.PushbackReader;
import java.io.StringReader;

import org.junit.Test;

public class XmlElementTest {
    private static XmlElement parse(String text) throws Exception {
        // A pushback buffer of two characters is handed to XmlElement, so the parser can unread up
        // to two characters while it scans.
        return new XmlElement(new PushbackReader(new StringReader(text), 2));
    }

    @Test
    public void parsesASettingsDocumentIntoTheElementsThatNameMappingReadsByPosition() throws Exception {
        // The XML declaration yields no element, so the root is settings and its children are the
        // six elements after it.
        XmlElement xml = parse("<?xml version=\"1.0\"?>\n<settings>\n"
                + "<classes>a.B,c.D</classes>\n"
                + "<typelib name=\"lib\" dir=\"/tmp/out\" uuid=\"1234\"/>\n"
                + "<save>true</save>\n"
                + "<names></names>\n"
                + "<guids><guid class=\"a.B\" clsid=\"1\" iid=\"2\" event=\"3\"/></guids>\n"
                + "<classpath>/tmp/x.jar</classpath>\n"
                + "</settings>");
        assertEquals("settings", xml.tagName);
        assertEquals(6, xml.children.size());
        // NameMapping picks children by order, not by tag: the first gives sourceElement, the
        // second targetElement (three attributes), the third classesElement (here the save
        // element, hence "true") and the sixth optionalElement. The single guid element gives one
        // entry in memberNameMap.
        NameMapping mapping = new NameMapping(xml);
        assertEquals("a.B,c.D", mapping.sourceElement.text);
        assertEquals("/tmp/out", mapping.targetElement.attributes.get("dir"));
        assertEquals("1234", mapping.targetElement.attributes.get("uuid"));
        assertEquals(3, mapping.targetElement.attributes.size());
        assertEquals("true", mapping.classesElement.text);
        assertEquals("/tmp/x.jar", mapping.optionalElement.text);
        assertEquals(1, mapping.memberNameMap.size());

        // The class path element is optional
        xml = parse("<s><c>x</c><t/><a/><m/><g/></s>");
        // With five children there is no sixth one, so optionalElement stays null instead of
        // failing.
        assertNull(new NameMapping(xml).optionalElement);
    }

    @Test
    public void keepsTheEscapedLessThanAsTextAndReadsOnPastIt() throws Exception {
        // "&;" is the less-than entity while its hidden name stands blank
        XmlElement xml = parse("<s><c>a &; b</c><t/></s>");
        // A count of two shows that the parser went on after the entity and still reached the t
        // element.
        assertEquals(2, xml.children.size());
        assertEquals("a < b", ((XmlElement) xml.children.elementAt(0)).text);
    }
}

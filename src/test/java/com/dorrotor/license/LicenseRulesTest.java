package com.dorrotor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lantelio.spi.License;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class LicenseRulesTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void evaluationLicenceExpiresPastItsDays() {
        JintegraLicenseChecker checker = new JintegraLicenseChecker();
        long now = System.currentTimeMillis();
        assertTrue(checker.isExpired(String.valueOf(now - 31 * DAY), 30));
        assertFalse(checker.isExpired(String.valueOf(now - 29 * DAY), 30));
        // a date that is no number counts as expired
        assertTrue(checker.isExpired("", 30));
    }

    @Test
    public void secureVectorServesOnlyLicenseChecks() {
        JintegraLicenseChecker checker = new JintegraLicenseChecker();
        SecureVector licences = new SecureVector();
        licences.addElement(checker, "licence");
        assertEquals("licence", licences.elementAt(checker, 0));
        try {
            licences.elementAt(new Object(), 0);
            fail("served a caller that is no LicenseCheck");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void parserReadsALicenceDocumentThroughNanoXml() {
        JintegraLicParser parser = new JintegraLicParser();
        try {
            parser.load("license.xml", new ByteArrayInputStream("<document><item>".getBytes()));
            fail("read a document that is not well formed");
        } catch (LicenseException expected) {
        }
        String document = "<?xml version=\"1.0\"?>\n<document>\n  <item name=\"a\">text</item>\n  <group><item/></group>\n</document>\n";
        parser.load("license.xml", new ByteArrayInputStream(document.getBytes()));
        // the licence is parsed once: a later document is not read
        parser.load("license.xml", new ByteArrayInputStream("<document><item>".getBytes()));
    }

    @Test
    public void checkWithNoLicenceFoundEndsInLicenseException() {
        License licence = new ReflectiveLicense();
        try {
            licence.check(true, new StringBuffer(), new StringBuffer());
            fail("checked without a licence");
        } catch (LicenseException expected) {
        }
    }
}

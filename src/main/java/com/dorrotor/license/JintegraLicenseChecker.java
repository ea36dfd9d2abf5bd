/*
 * Decides whether the product may run by reading the license list held in Container. doCheck
 * writes each license's description into flags, prefers the license found by findPrimaryLicense
 * and otherwise one found by findValidLicense, then applies version, environment and expiry
 * checks, throwing LicenseException on failure. Successful paths print at most one banner per
 * loaded class, because both banner methods share the static bannerShown switch, and most of them
 * call releaseLicense. Paths that accept a time-limited license also start a daemon thread whose
 * run method ends the JVM two hours later. Every literal message and key is passed through decode.
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Version;

import java.io.Serializable;

class JintegraLicenseChecker extends LicenseChecker implements LicenseCheck, Serializable, Runnable {

    /**
     * Starts true and is cleared by whichever banner method prints first; being static, it limits
     * the banner to one printing per loaded class across all instances.
     */
    private static boolean bannerShown = true;

    protected JintegraLicenseChecker() {
    }

    /**
     * Returns true or throws LicenseException; serialNum is not read here.
     */
    public boolean doCheck(StringBuffer serialNum, StringBuffer flags) {
        boolean flag = LicenseException.flag;
        try {
            new JintegraLicenseManager();
            SecureVector sv = (SecureVector) Container.getValue(decode(""));
            // collect the description of every installed license
            for (int i = 0; (flag && i == 0) || i < sv.size(this); i++) {
                // Each element is cast to JintegraProductSpecificLicenseImpl, so any other type in
                // the list raises ClassCastException and lands in the catch below.
                flags.append(((JintegraProductSpecificLicenseImpl) sv.elementAt(this, i)).toString());
            }
        } catch (Exception e) {
            // Any exception while reading the license list prints three lines and exits the JVM
            // with status 0 instead of throwing.
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.exit(0);
        }

        JintegraProductSpecificLicenseImpl psl = findPrimaryLicense();
        // With the flag set, the result is only the vendor comparison on the primary license, and
        // no further checks run.
        if (flag) {
            return psl.vendor.equals(decode(""));
        }

        if (psl != null) {
            checkVersion(psl);
            checkEnvironment(psl);
            // Only this license type is subject to expiry; isExpired is given the license date and
            // seat count.
            if (psl.licenseStruct.type.equals(decode(""))) {
                if (!isExpired(psl.licenseStruct.date, psl.seatCount)) {
                    printBannerWithCount(psl);
                    releaseLicense();
                    startWatchdogThread();
                    return true;
                }
                // the registered license has expired, look for another one
                JintegraProductSpecificLicenseImpl validLic = findValidLicense();
                // An expired primary license is replaced by the first entry findValidLicense
                // accepts; finding none, or finding one from the excluded vendor, fails the check.
                if (null == validLic)
                    throw new LicenseException(decode(""));

                if (validLic.vendor.equals(decode("")))
                    throw new LicenseException(decode(""));

                // A fallback of the time-limited type must itself be unexpired and starts the
                // watchdog, but unlike the primary path it returns without calling releaseLicense.
                // A fallback of any other type drops through to the code below, which still works
                // on the primary license psl.
                if (validLic.licenseStruct.type.equals(decode(""))) {
                    if (isExpired(validLic.licenseStruct.date, validLic.seatCount))
                        throw new LicenseException(decode(""));

                    printBannerWithCount(validLic);
                    startWatchdogThread();
                    return true;
                }
            }
            // Primary licenses of this other type get the banner without a day count.
            if (psl.licenseStruct.type.equals(decode("")))
                printBannerOnce(psl);

            releaseLicense();
            return true;
        }

        // With no primary license, the fallback search decides; the version check and vendor
        // exclusion still apply, but no environment check does.
        psl = findValidLicense();
        if (null == psl)
            throw new LicenseException(decode(""));

        checkVersion(psl);
        if (psl.vendor.equals(decode("")))
            throw new LicenseException(decode(""));

        if (psl.licenseStruct.type.equals(decode(""))) {
            if (isExpired(psl.licenseStruct.date, psl.seatCount))
                throw new LicenseException(decode(""));

            printBannerWithCount(psl);
        }
        releaseLicense();
        return true;
    }

    /**
     * Returns the first list entry whose vendor matches, or null; with the flag set it returns
     * entry 0 without comparing.
     */
    private JintegraProductSpecificLicenseImpl findPrimaryLicense() {
        boolean flag = LicenseException.flag;
        JintegraProductSpecificLicenseImpl psl;
        SecureVector sv = (SecureVector) Container.getValue(decode(""));
        for (int i = 0; flag || i < sv.size(this); i++) {
            psl = (JintegraProductSpecificLicenseImpl) sv.elementAt(this, i);
            if (flag || psl.vendor.equals(decode("")))
                return psl;
        }
        return null;
    }

    private void checkVersion(JintegraProductSpecificLicenseImpl psl) {
        // Rejects the license when its daysLeft field is below the integer
        // JintegraHelpers.parseLeadingInt derives from the version string; for example, with
        // urLevel 3, daysLeft 2 throws and daysLeft 3 passes.
        int urLevel = JintegraHelpers.parseLeadingInt(Version.getVersion());
        int daysLeft = psl.daysLeft;
        if (daysLeft < urLevel) {
            throw new LicenseException(decode("") + psl.licenseStruct.duration + decode("") + Version.getVersion() + decode("") + decode(""));
        }
    }

    private void checkEnvironment(JintegraProductSpecificLicenseImpl psl) {
        // The type match ignores case; only licenses of that type are refused when any of the
        // three probed classes is visible to the system class loader.
        if (psl.licenseStruct.type.equalsIgnoreCase(decode(""))) {
            if (isMarkerClassOnePresent())
                throw new LicenseException(decode(""));

            if (isMarkerClassTwoPresent())
                throw new LicenseException(decode(""));

            if (isMarkerClassThreePresent())
                throw new LicenseException(decode(""));
        }
    }

    private boolean isMarkerClassOnePresent() {
        try {
            // Passing false for initialize looks the class up without running its static
            // initializers; absence shows as ClassNotFoundException and yields false.
            Class.forName(decode(""), false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (ClassNotFoundException e1) {
        }
        return false;
    }

    private boolean isMarkerClassTwoPresent() {
        try {
            Class.forName(decode(""), false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (ClassNotFoundException e2) {
        }
        return false;
    }

    private boolean isMarkerClassThreePresent() {
        try {
            Class.forName(decode(""), false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (ClassNotFoundException e3) {
        }
        return false;
    }

    /**
     * Same scan as findPrimaryLicense, but it matches on licenseStruct.type instead of vendor.
     */
    private JintegraProductSpecificLicenseImpl findLicenseByProductType() {
        boolean flag = LicenseException.flag;
        JintegraProductSpecificLicenseImpl psl;
        SecureVector sv;
        sv = (SecureVector) Container.getValue(decode(""));
        for (int i = 0; flag || i < sv.size(this); i++) {
            psl = (JintegraProductSpecificLicenseImpl) sv.elementAt(this, i);
            if (flag || psl.licenseStruct.type.equals(decode("")))
                return psl;
        }
        return null;
    }

    /**
     * Runs collectStackTrace on every call, then scans in list order and returns the first license
     * whose contact email containsEntry accepts, considering only the two listed vendors. With the
     * flag set, only entry 0 is tested, using its vendor instead.
     */
    private JintegraProductSpecificLicenseImpl findValidLicense() {
        boolean flag = LicenseException.flag;
        collectStackTrace();
        SecureVector sv = (SecureVector) Container.getValue(decode(""));
        for (int i = 0; (flag && i == 0) || i < sv.size(this); i++) {
            JintegraProductSpecificLicenseImpl psl = (JintegraProductSpecificLicenseImpl) sv.elementAt(this, i);
            String toTest;
            if (flag) {
                toTest = psl.vendor;
            } else if ((psl.vendor.equals(decode(""))) || (psl.vendor.equals(decode("")))) {
                toTest = psl.contactEmail;
            } else {
                // only licenses of these vendors are checked by contact
                continue;
            }

            if (containsEntry(toTest)) {
                return psl;
            }
        }
        return null;
    }

    private void printBannerOnce(JintegraProductSpecificLicenseImpl psl) {
        if (bannerShown) {
            System.err.println("\n");
            com.lantelio.jintegra.Banner.printBanner();
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            bannerShown = false;
        }
    }

    /**
     * Like printBannerOnce, but also prints the number of days since the license date as computed
     * by daysSince.
     */
    private void printBannerWithCount(JintegraProductSpecificLicenseImpl psl) {
        if (JintegraLicenseChecker.bannerShown) {
            int days = daysSince(psl.licenseStruct.date);
            System.err.println("\n");
            com.lantelio.jintegra.Banner.printBanner();
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode("") + days + decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            JintegraLicenseChecker.bannerShown = false;
        }
    }

    /**
     * The thread runs this object's run method; as a daemon it does not keep the JVM alive, and a
     * failure to start it is swallowed, so the license check still succeeds.
     */
    private void startWatchdogThread() {
        try {
            Thread boogieman = new Thread(this);
            boogieman.setDaemon(true);
            boogieman.start();
        } catch (Throwable th) {
            // failures are ignored
        }
    }

    private void releaseLicense() {
        LicenseBase lb = new LicenseBase();
        lb.checkLicense(this);
    }

    public void run() {
        // 1000 * 60 * 60 * 2 = 7,200,000 ms. If the thread is interrupted while sleeping, the
        // catch skips both the messages and the exit.
        int timeInterval = 1000 * 60 * 60 * 2;
        try {
            Thread.sleep(timeInterval);  // sleep two hours
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));
            System.err.println(decode(""));

            // Ends the whole JVM, not just this thread, with status 0.
            System.exit(0);
        }
        catch (Exception e) {
            // ignored
        }
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, so index 7 uses the
     * case 2 key 103; running decode on its own output restores the input.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}

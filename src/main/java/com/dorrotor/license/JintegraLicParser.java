package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.m;
import net.n3.nanoxml.q;

/**
 * Parses the license file.
 */

class JintegraLicParser implements LicenseCheck {
    protected JintegraLicParser() {
    }

    /**
     * Reads a Jintegra license from the given stream. The license is only
     * parsed on the first call.
     *
     * @param path The name handed to the XML reader.
     * @param licenseData A license file.
     */
    protected void load(String path, InputStream licenseData) {
        try {
            if (loaded) {
                parseLicense(path, licenseData);
                loaded = false;
            }
        }
        catch (Exception ex) {
            JintegraHelpers.logError(ex);
            throw new LicenseException(xorDecode(""));
        }
    }



    private JintegraCrypto crypto = null;

    private String seedValue = "";
    private String checkValue = "";


    private void storeEntry(String strName, String strLicenseData) {

                // Cache the product data.
                JintegraCrypto crypto1 = crypto;

                String s1 = crypto1.decrypt(strName);
                String s2 = strLicenseData;
                if (!s2.equals("")) {
                    s2 = crypto.decrypt(strLicenseData);
                }

                LicenseEntry entry = new LicenseEntry();


                // The first token is the provider, the second the qualifier.
                StringTokenizer stringtoken = new StringTokenizer(s1, "");
                int n = 1;
                while (stringtoken.hasMoreTokens()) {
                    String text1 = stringtoken.nextToken();
                    if (n == 1) {
                        entry.provider = text1;

                    } else if (n == 2) {
                        entry.qualifier = text1;
                    }

                    n++;
                }

                entry.licenseData = s2;

                // Store the name/data pair in the cache
                Container.put(xorDecode(""), entry);

        }

    private void initCrypto(String licenseseed) {
		// used for decoding the license
        JintegraConstants constants = new JintegraConstants();
        String secret;
        secret = new StringBuffer()
            .append(constants.getConstant(xorDecode(""), this))
            .append(constants.getConstant(xorDecode(""), this))
            .append(constants.getConstant(xorDecode(""), this))
            .append(constants.getConstant(xorDecode(""), this))
            .append(constants.getConstant(xorDecode(""), this))
            .append(constants.getConstant(xorDecode(""), this))
            .append(constants.getConstant(xorDecode(""), this))
			.append(xorDecode(""))
			.append(licenseseed)
            .toString();
        crypto = new JintegraCrypto(secret);
    }

    private void parseLicense(String string, InputStream inputStream) {

        try {
            net.n3.nanoxml.g xmlparser = q.a();
            xmlparser.a(m.a(string, inputStream));
            net.n3.nanoxml.e node = (net.n3.nanoxml.e)xmlparser.e();

            Enumeration e1 = node.e();

            while (e1.hasMoreElements()) {
                net.n3.nanoxml.e e = (net.n3.nanoxml.e)e1.nextElement();

                if (e.c().equals(xorDecode(""))) {
                    this.seedValue = e.o();
                    initCrypto(seedValue);

                }

                if (e.c().equals(xorDecode(""))){
                	this.checkValue = e.o();
                	JintegraHelpers.register(checkValue);
                    }

                if (e.c().equals(xorDecode(""))){

                    Enumeration e2 = e.e();
                    while (e2.hasMoreElements()) {

                        net.n3.nanoxml.e e4 = (net.n3.nanoxml.e)e2.nextElement();

                        if (e4.c().equals(xorDecode(""))){
                            String productName = e4.o();

                            storeEntry(productName, e4.e(xorDecode(""), ""));

                        }

                        if (e4.c().equals(xorDecode(""))) {
                            JintegraHelpers.serializedData = com.dorrotor.license.Acme.Crypto.a.a(com.dorrotor.license.Acme.Crypto.a.b(crypto.decrypt(e4.o())));
                        }

                        if (e4.c().equals(xorDecode(""))) {
                            parseProducts(e4);
                        }
                    }


                }

            }

        } catch (Exception e) {
            JintegraHelpers.logError(e);
            throw new LicenseException(xorDecode(""));
        }

    }

	private void parseProducts(net.n3.nanoxml.e node) {
    	try
        {
            Enumeration products = node.e();

            SecureVector list = new SecureVector();
            for (;products.hasMoreElements();)
            {
                Object obj = products.nextElement();
                net.n3.nanoxml.e product = (net.n3.nanoxml.e)obj;
                if (product.c().equals(xorDecode("")))
                {

                    JintegraProductSpecificLicenseImpl impl = new JintegraProductSpecificLicenseImpl();
                    impl.licenseSeed = seedValue;
                    impl.checkValue = checkValue;

                    readIdentity(product, impl);
                    readDescription(product, impl);
                    readExtras(product, impl);

                    list.addElement(this, impl);
                }
            }
            Container.put(xorDecode(""), list);
        }
        catch (Exception r)
        {
            JintegraHelpers.logError(r);
            throw (new LicenseException(xorDecode("")));
        }
    }




	private void readIdentity(net.n3.nanoxml.e node, JintegraProductSpecificLicenseImpl product) {
            String name = node.e(xorDecode(""), "");
            String type = node.e(xorDecode(""), "");

            product.productName = name;
            product.productType = type;
    }


	private void readDescription(net.n3.nanoxml.e item, JintegraProductSpecificLicenseImpl product) {
            Enumeration e = item.e();
            while (e.hasMoreElements()) {

                            net.n3.nanoxml.e e4 = (net.n3.nanoxml.e)e.nextElement();
                            if  (e4.c().equals(xorDecode(""))) {
                                    String s2 = crypto.decrypt(e4.o());
                                    product.parseLicense(s2);
                            }



            }
    }



	private void readExtras(net.n3.nanoxml.e item, JintegraProductSpecificLicenseImpl product) {
            Enumeration e = item.e();
            while (e.hasMoreElements()) {
                    net.n3.nanoxml.e e2 = (net.n3.nanoxml.e)e.nextElement();

                    if (e2.c().equals(xorDecode(""))) {
                    	product.primaryValue = crypto.decrypt(e2.o());
                    }

                    if (e2.c().equals(xorDecode(""))) {
                    	product.secondaryValue = crypto.decrypt(e2.o());
                    }
            }
    }


    // Decodes a string obfuscated with a repeating five-character XOR key.
    private static String xorDecode(String s) {
        char []b = s.toCharArray();
        char []a = b;

        for (int i = 0, l = a.length; i < l; ++i)
            a[i]^="\42^1[\33".charAt(i % 5);

        return new String(b);
    }

    private static boolean loaded = true;


}

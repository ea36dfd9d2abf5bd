/*
 * Reads an XML license from a stream once per class load and turns it into cached license data.
 * Root children are handled in document order: one element supplies a seed that builds the shared
 * JintegraCrypto key, another is registered as a check value, and a third holds product entries,
 * encrypted serialized data and a product list. Most element contents are decrypted with that key
 * before being stored in Container or JintegraHelpers, so the seed element must come before
 * anything that decrypts. Any failure is logged and rethrown as a LicenseException.
 */
package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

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
            // The static flag starts true and is cleared only after a parse returns without an
            // exception, so the parse runs at most once across every instance; a failed parse
            // leaves it set, and a later call tries again.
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



    /**
     * Stays null until initCrypto runs, so decrypting before the seed element has been read throws
     * a NullPointerException, which surfaces as a LicenseException.
     */
    private JintegraCrypto crypto = null;

    /**
     * Both values are copied into every product built by parseProducts, so they must be read
     * before the product list element.
     */
    private String seedValue = "";
    private String checkValue = "";


    private void storeEntry(String strName, String strLicenseData) {

                // Cache the product data.
                JintegraCrypto crypto1 = crypto;

                String s1 = crypto1.decrypt(strName);
                String s2 = strLicenseData;
                // An empty attribute is stored as an empty string rather than being decrypted.
                if (!s2.equals("")) {
                    s2 = crypto.decrypt(strLicenseData);
                }

                LicenseEntry entry = new LicenseEntry();


                // The first token is the provider, the second the qualifier.
                StringTokenizer stringtoken = new StringTokenizer(s1, "");
                // Counts tokens from one, so the first token goes to provider and the second to
                // qualifier; any later tokens are read but dropped.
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
        // The key is seven constants, then one fixed decoded string, then the seed, joined in this
        // order; changing the order or any part gives a different key, and the license contents
        // will no longer decrypt.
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
        // Each seed element found replaces the key, so later elements are decrypted with the last
        // seed seen.
        crypto = new JintegraCrypto(secret);
    }

    private void parseLicense(String string, InputStream inputStream) {

        try {
            IXMLParser xmlparser = XMLParserFactory.createDefaultXMLParser();
            StdXMLReader reader = new StdXMLReader(inputStream);
            reader.setSystemID(string);
            xmlparser.setReader(reader);
            IXMLElement node = (IXMLElement)xmlparser.parse();

            Enumeration e1 = node.enumerateChildren();

            while (e1.hasMoreElements()) {
                IXMLElement e = (IXMLElement)e1.nextElement();

                if (e.getName().equals(xorDecode(""))) {
                    this.seedValue = e.getContent();
                    initCrypto(seedValue);

                }

                if (e.getName().equals(xorDecode(""))){
                	this.checkValue = e.getContent();
                	JintegraHelpers.register(checkValue);
                    }

                if (e.getName().equals(xorDecode(""))){

                    Enumeration e2 = e.enumerateChildren();
                    while (e2.hasMoreElements()) {

                        IXMLElement e4 = (IXMLElement)e2.nextElement();

                        if (e4.getName().equals(xorDecode(""))){
                            String productName = e4.getContent();

                            storeEntry(productName, e4.getAttribute(xorDecode(""), ""));

                        }

                        if (e4.getName().equals(xorDecode(""))) {
                            // Content is decrypted, passed through b and then a, and the result
                            // replaces the static serializedData on JintegraHelpers.
                            JintegraHelpers.serializedData = com.dorrotor.license.Acme.Crypto.a.a(com.dorrotor.license.Acme.Crypto.a.b(crypto.decrypt(e4.getContent())));
                        }

                        if (e4.getName().equals(xorDecode(""))) {
                            // Runs inside the same loop, so a product list placed before the seed
                            // or check value elements gets empty seed and key fields.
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

	private void parseProducts(IXMLElement node) {
    	try
        {
            Enumeration products = node.enumerateChildren();

            // Container receives the list only after the loop finishes, so an exception partway
            // through stores nothing.
            SecureVector list = new SecureVector();
            for (;products.hasMoreElements();)
            {
                Object obj = products.nextElement();
                IXMLElement product = (IXMLElement)obj;
                if (product.getName().equals(xorDecode("")))
                {

                    JintegraProductSpecificLicenseImpl impl = new JintegraProductSpecificLicenseImpl();
                    impl.licenseSeed = seedValue;
                    impl.licenseKey = checkValue;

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




	private void readIdentity(IXMLElement node, JintegraProductSpecificLicenseImpl product) {
            // Missing attributes default to an empty string instead of null.
            String name = node.getAttribute(xorDecode(""), "");
            String type = node.getAttribute(xorDecode(""), "");

            product.productName = name;
            product.productVersion = type;
    }


	private void readDescription(IXMLElement item, JintegraProductSpecificLicenseImpl product) {
            Enumeration e = item.enumerateChildren();
            while (e.hasMoreElements()) {

                            IXMLElement e4 = (IXMLElement)e.nextElement();
                            // Every matching child is decrypted and passed to parseLicense, so
                            // several matches each update the same product in turn.
                            if  (e4.getName().equals(xorDecode(""))) {
                                    String s2 = crypto.decrypt(e4.getContent());
                                    product.parseLicense(s2);
                            }



            }
    }



	private void readExtras(IXMLElement item, JintegraProductSpecificLicenseImpl product) {
            Enumeration e = item.enumerateChildren();
            while (e.hasMoreElements()) {
                    IXMLElement e2 = (IXMLElement)e.nextElement();

                    // When a name occurs more than once, the last matching child sets the field.
                    if (e2.getName().equals(xorDecode(""))) {
                    	product.vendor = crypto.decrypt(e2.getContent());
                    }

                    if (e2.getName().equals(xorDecode(""))) {
                    	product.contactEmail = crypto.decrypt(e2.getContent());
                    }
            }
    }


    // Decodes a string obfuscated with a repeating five-character XOR key.
    private static String xorDecode(String s) {
        char []b = s.toCharArray();
        char []a = b;

        // The key index wraps with i modulo 5, so a seven-character input uses key positions 0, 1,
        // 2, 3, 4, 0, 1; a and b are the same array, so b holds the decoded characters, and
        // toCharArray leaves the input string unchanged.
        for (int i = 0, l = a.length; i < l; ++i)
            a[i]^="\42^1[\33".charAt(i % 5);

        return new String(b);
    }

    /**
     * Shared by all instances: true means no parse has yet finished without an exception.
     */
    private static boolean loaded = true;


}

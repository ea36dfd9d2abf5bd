/*
 * A Dispatch subclass whose static initializer builds a description of a collection interface,
 * with five members and their parameter descriptors. It then registers that description by uuid in
 * InterfaceDesc.interfaceDescs and through registerInterface. findCollectionable tries each class
 * named in classNames in order: it instantiates the class and asks canHandle whether it accepts
 * the object. wrapEnumeration takes the Enumeration from the first accepting handler and returns
 * it as a dispatch Variant around an EnumerationWrapper.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;

public class _CollectionProxy extends Dispatch {
    // Decodes an obfuscated string literal.
    private static final String decrypt(String s) {
        // Keys cycle 40, 120, 2, 58, 65 by position mod 5; index 4 uses 65.
        char[] chars = s.toCharArray();

        for(int i = 0; i < chars.length; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 65;
            }

            chars[i] = (char)(c ^ key);
        }

        return new String(chars);
    }

    /**
     * Loaded once in the static initializer, through targetClassCache.
     */
    public static final Class targetClass;
    /*
    This array is a list of classes that will be used to search for
    Collectionable implementations.
     */
    private static final String[] classNames;
    /**
     * Built and registered during class initialization, so it exists before any instance is
     * created.
     */
    static InterfaceDesc collectionDesc;
    /**
     * These caches keep a Class after its first classForName lookup, so repeated references in the
     * initializer reuse it.
     */
    static Class targetClassCache;
    static Class interfaceClassCache;
    static Class valueClassCache;

    /**
     * Returns the first handler whose canHandle accepts the object, or null if none does, so the
     * order of classNames decides which one wins.
     */
    static Collectionable findCollectionable(Object object) {
        int index = 0;
        // With controlFlag 0, a bounds check comes before each attempt; for example, with two
        // names and no match, index reaches 2 and null is returned.
        boolean checkBounds = Dispatch.controlFlag == 0;

        while(true) {
            if (!checkBounds) {
                try {
                    // Each named class needs an accessible no-arg constructor; a missing class, a
                    // failed instantiation or a failed cast is swallowed and the next name is
                    // tried.
                    Collectionable collectionable = (Collectionable)Class.forName(classNames[index]).newInstance();
                    if (collectionable.canHandle(object)) {
                        return collectionable;
                    }
                } catch (Throwable e) {
                }

                // The index moves on after a rejection or a failure, and the bounds check runs
                // next.
                ++index;
                checkBounds = true;
            } else {
                if (index >= classNames.length) {
                    return null;
                }

                checkBounds = false;
            }
        }
    }

    static Variant wrapEnumeration(Object e) throws IOException {
        Collectionable collectionable = findCollectionable(e);
        if (collectionable != null) {
            // The Enumeration comes from the matching Collectionable instance through _NewEnum.
            Enumeration enumerator = collectionable._NewEnum();
            // The wrapper is tagged VT_DISPATCH, so it travels as a dispatch object.
            return new Variant(decrypt(""), Variant.VT_DISPATCH, new EnumerationWrapper(enumerator));
        } else {
            // Null tells callers that no handler accepted the object.
            return null;
        }
    }

    /**
     * Reports the version string held in MessageStrings.CONFIG_VERSION.
     */
    protected String getJintegraVersion() {
        return MessageStrings.CONFIG_VERSION;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // Filled before anything else in the initializer, so the list is ready before
        // findCollectionable can run.
        classNames = new String[]{decrypt(""), decrypt("")};
        // A missing class becomes NoClassDefFoundError via classForName, and that fails
        // initialization of this class.
        targetClass = targetClassCache == null ? (targetClassCache = classForName(decrypt(""))) : targetClassCache;
        // Five members are described, taking 1, 4, 0, 1 and 0 Java classes and 2, 5, 1, 2 and 1
        // Param entries; the second and fourth members end with an unnamed Param.
        collectionDesc = new InterfaceDesc(new Uuid(decrypt("")),
                interfaceClassCache == null ? (interfaceClassCache = classForName(decrypt(""))) : interfaceClassCache,
                null,
                7,
                new MemberDesc[]{
                        new MemberDesc(decrypt(""),
                                new Class[]{valueClassCache == null ? (valueClassCache = classForName(decrypt(""))) : valueClassCache},
                                new Param[]{
                                        new Param(decrypt(""),
                                                16396,
                                                2,
                                                8,
                                                null,
                                                null),
                                        new Param(decrypt(""),
                                                12,
                                                20,
                                                8,
                                                null,
                                                null)}),
                        new MemberDesc(decrypt(""),
                                new Class[]{valueClassCache == null ? (valueClassCache = classForName(decrypt(""))) : valueClassCache,
                                        valueClassCache == null ? (valueClassCache = classForName(decrypt(""))) : valueClassCache,
                                        valueClassCache == null ? (valueClassCache = classForName(decrypt(""))) : valueClassCache,
                                        valueClassCache == null ? (valueClassCache = classForName(decrypt(""))) : valueClassCache},
                                new Param[]{
                                        new Param(decrypt(""),
                                                16396,
                                                2,
                                                8,
                                                null,
                                                null),
                                        new Param(decrypt(""),
                                                16396,
                                                10,
                                                8,
                                                null,
                                                null),
                                        new Param(decrypt(""),
                                                16396,
                                                10,
                                                8,
                                                null,
                                                null),
                                        new Param(decrypt(""),
                                                16396,
                                                10,
                                                8,
                                                null,
                                                null),
                                        new Param("",
                                                24,
                                                8,
                                                -842150451,
                                                null,
                                                null)}),
                        new MemberDesc(decrypt(""),
                                new Class[0],
                                new Param[]{new Param(decrypt(""), 3, 20, 8, null, null)}),
                        new MemberDesc(decrypt(""),
                                new Class[]{valueClassCache == null ? (valueClassCache = classForName(decrypt(""))) : valueClassCache},
                                new Param[]{
                                        new Param(decrypt(""), 16396, 2, 8, null, null),
                                        new Param("", 24, 8, -842150451, null, null)}),
                        new MemberDesc(decrypt(""),
                                new Class[0],
                                new Param[]{
                                        new Param(decrypt(""),
                                                13,
                                                20,
                                                8,
                                                null,
                                                null)})});
        // Putting the description in the table first means it can be found by uuid when
        // registerInterface is called with that same uuid.
        InterfaceDesc.interfaceDescs.put(collectionDesc.uuid, collectionDesc);
        InterfaceDesc.registerInterface(collectionDesc.uuid);
    }
}

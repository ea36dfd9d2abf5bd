package com.lantelio.jintegra;

/**
 * Holds message strings, each decoded once when the class is initialized.
 */
class MessageStrings
{
    static Class classRef;
    public static String _1218L = decodeString("");
    public static String _1219L = decodeString("");
    public static String _1220L = decodeString("");
    public static String _1221L = decodeString("");
    public static String _1222L = decodeString("");
    public static String _1223L = decodeString("");

    public static String _1225L = decodeString("");
    public static String _1226L = decodeString("");
    public static String _1228L = decodeString("");
    public static String _1229L = decodeString("");

    public static String _1230L = decodeString("");
    public static String _1231L = decodeString("");

    public static String _1232L = decodeString("");
    public static String _1233L = decodeString("");
    public static String _1234L = decodeString("");
    public static String _1235L = decodeString("");

    public static String _1236L = decodeString("");
    public static String _1237L = decodeString("");

    public static String _1238L = decodeString("");

    public static String _1239L = decodeString("");

    public static String _1240L = decodeString("");
    public static String _1241L = decodeString("");
    public static String _1242L = decodeString("");
    public static String _1243L = decodeString("");

    public static String _1244L = decodeString("");
    public static String _1245L = decodeString("");

    public static String _1300L = decodeString("");
    public static String _1301L = decodeString("");
    public static String _1302L = decodeString("");
    public static String _1303L = decodeString("");
    public static String _1304L = decodeString("");
    public static String _1305L = decodeString("");


    public static String _1306L = decodeString("");
    public static String _1307L = decodeString("");
    public static String _1308L = decodeString("");
    public static String _1309L = decodeString("");
    public static String _1310L = decodeString("");
    public static String _1311L = decodeString("");
    public static String _1312L = decodeString("");
    public static String _1313L = decodeString("");
    public static String _1314L = decodeString("");
    public static String _1315L = decodeString("");
    public static String _1316L = decodeString("");
    public static String _1317L = decodeString("");

    public static String _1318L = decodeString("");
    public static String _1319L = decodeString("");
    public static String _1320L = decodeString("");
    public static String _1321L = decodeString("");
    public static String _1322L = decodeString("");
    public static String _1323L = decodeString("");
    public static String _1324L = decodeString("");
    public static String _1325L = decodeString("");

    public static String _1326L = decodeString("");
    public static String _1327L = decodeString("");
    public static String _1328L = decodeString("");
    public static String _1329L = decodeString("");
    public static String _1330L = decodeString("");


    public static String _1331L = decodeString("");
    public static String _1332L = decodeString("");
    public static String _1333L = decodeString("");
    public static String _1334L = decodeString("");
    public static String _1335L = decodeString("");
    public static String _1336L = decodeString("");
    public static String _1337L = decodeString("");
    public static String _1338L = decodeString("");

    public static String _1340L = decodeString("");

    public static String _1341L = decodeString("");
    public static String _1342L = decodeString("");
    public static String _1343L = decodeString("");
    public static String _1344L = decodeString("");

    public static String _1345L = decodeString("");
    public static String _1346L = decodeString("");

    public static String _1347L = decodeString("");

    public static String _1348L = decodeString("");
    public static String _1349L = decodeString("");
    public static String _1350L = decodeString("");

}

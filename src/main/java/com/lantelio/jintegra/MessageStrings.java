/*
 * Holds the program's message and version texts in public static String fields, each set at class
 * initialisation by passing a literal through decodeString, which XORs each character with a key
 * chosen by its position modulo five. Field initialisers run in written order; then the static
 * block assigns the fields declared without one and asks Manager for a Translate service. If a
 * service is returned, reflection replaces each declared field holding a String with textOf(field
 * name, current text). The translate overloads only fill MessageFormat placeholders, and loadClass
 * turns a missing class into NoClassDefFoundError.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

// Static message and version strings, each set by decoding a string.
class MessageStrings
{
  static Class classRef ;
  
  /**
   * Field initialisers run top to bottom when the class is first initialised, so this one runs
   * before the two version fields below it. The decoded text set here may later be replaced by the
   * static block, which passes the name ROOT_VERSION to the translator.
   */
  public static String ROOT_VERSION = decodeString( "" ) ;
  /**
   * Unlike its neighbours this value is a plain literal, not passed through decodeString. It is
   * still a non-null String, so the translation loop in the static block treats it like every
   * other text field.
   */
  public static String SB_VERSION = "" ;
  /**
   * Built once from the two fields above, at the moment this initialiser runs. The translation
   * loop later handles this field, ROOT_VERSION and SB_VERSION separately, so a translated
   * ROOT_VERSION does not flow into this value. Because the names are qualified, this line would
   * still compile if moved above those two fields, but it would then read their default nulls and
   * hold the text null null.
   */
  public static String CONFIG_VERSION = MessageStrings.ROOT_VERSION+" "+MessageStrings.SB_VERSION ;
  
  /**
   * Every text field here is public, static and not final, because the static block writes new
   * values into them with Field.set. If a static final field were given a String value, that call
   * would throw, and the catch would turn the failure into a failed class initialisation.
   */
  public static String EXCEPTION_REJECTING_CALL = decodeString( "" ) ;
  public static String OBJECT_EXPORT_BANNED = decodeString( "" ) ;
  public static String OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED = decodeString( "" ) ;

  /**
   * Each decodeString call in an initialiser runs once, during class initialisation. Later reads
   * of these fields do no decoding and see the same object until something assigns the field.
   */
  public static String NO_SPI_SOCKET_MANAGER = decodeString( "" ) ;
  public static String NO_SPI_DES = decodeString( "" ) ;
  public static String NO_SPI_LICENSE = decodeString( "" ) ;
  public static String NO_SPI_THREAD_MANAGER = decodeString( "" ) ;
  
  /**
   * Reading any of these fields from another class is a first active use that initialises the
   * whole class. That runs every decodeString call in the class and the translation loop before
   * the read completes.
   */
  public static String NO_LICENSE = decodeString( "" ) ;
  public static String BAD_LICENSE = decodeString( "" ) ;
  public static String EXPIRED_LICENSE = decodeString( "" ) ;
  
  /**
   * This text is the prefix of the RuntimeException message thrown when the translation loop
   * fails, which is why the static block assigns it again before that loop starts.
   */
  public static String INTERNAL_ERROR_TRANSLATING = decodeString( "" ) ;
  public static String RPC_LISTENER_STARTED = decodeString( "" ) ;
  public static String REM_OR_TS = decodeString( "" ) ;	  
    
  /**
   * The name of each field is the first argument the static block passes to Translate.textOf for
   * it. Renaming a field therefore changes what the translator receives for that text.
   */
  public static String LOGGER_THREAD_DESC = decodeString( "" ) ;
  public static String NATIVE_INIT_THREAD_DESC = decodeString( "" ) ;
  public static String PONG_THREAD_DESC = decodeString( "" ) ;
  public static String CID_RH_THREAD_DESC = decodeString( "" ) ;
  public static String RH_THREAD_DESC = decodeString( "" ) ;
  
// MESSAGE constants start here
  public static String _5L = decodeString( "" ) ;
  /**
   * Names beginning with an underscore and ending in L are ordinary String fields, not long
   * constants. The trailing L is part of the identifier, and so part of the textOf key.
   */
  public static String _12L = decodeString( "" ) ;
  public static String _14L = decodeString( "" ) ;
  public static String _32L = decodeString( "" ) ;
  public static String _33L = decodeString( "" ) ;
  public static String _58L = decodeString( "" ) ;
  public static String _59L = decodeString( "" ) ;
  public static String _64L = decodeString( "" ) ;
  public static String _65L = decodeString( "" ) ;
  public static String _67L = decodeString( "" ) ;
  public static String _68L = decodeString( "" ) ;
  public static String _69L = decodeString( "" ) ;
  public static String _70L = decodeString( "" ) ;
  public static String _71L = decodeString( "" ) ;
  public static String _86L = decodeString( "" ) ;
  public static String _89L = decodeString( "" ) ;
  public static String _100L = decodeString( "" ) ;	
  public static String _101L = decodeString( "" ) ;	
  public static String _102L = decodeString( "" ) ;		
  public static String _103L = decodeString( "" ) ;
  public static String _109L = decodeString( "" ) ;
  public static String _111L = decodeString( "" ) ;
  
  /**
   * Gaps in the numbering of these names have no effect on this class. Nothing here walks fields
   * by number; the translation loop finds them only through getDeclaredFields.
   */
  public static String _230L = decodeString( "" ) ;
  public static String _231L = decodeString( "" ) ;
  public static String _232L = decodeString( "" ) ;
  public static String _233L = decodeString( "" ) ;
  public static String _234L = decodeString( "" ) ;
  
  public static String _240L = decodeString( "" ) ;
  
  /**
   * None of these initialisers reads another field, so each can be moved or removed on its own.
   * Only CONFIG_VERSION, near the top, depends on fields declared before it.
   */
  public static String _995L = decodeString( "" ) ;
  public static String _996L = decodeString( "" ) ;
  public static String _997L = decodeString( "" ) ;
  public static String _998L = decodeString( "" ) ;
  public static String _1001L = decodeString( "" ) ;
  public static String _1056L = decodeString( "" ) ;
  public static String _1057L = decodeString( "" ) ;
  public static String _1058L = decodeString( "" ) ;
  public static String _1059L = decodeString( "" ) ;
  public static String _1060L = decodeString( "" ) ;
  public static String _1061L = decodeString( "" ) ;
  public static String _1062L = decodeString( "" ) ;
  public static String _1064L = decodeString( "" ) ;
  public static String _1067L = decodeString( "" ) ;
  public static String _1069L = decodeString( "" ) ;
  public static String _1070L = decodeString( "" ) ;
  public static String _1114L = decodeString( "" ) ;
  public static String _1115L = decodeString( "" ) ;
  public static String _1150L = decodeString( "" ) ;
  public static String _1151L = decodeString( "" ) ;
  public static String _1152L = decodeString( "" ) ;
  public static String _1153L = decodeString( "" ) ;
  public static String _1154L = decodeString( "" ) ;
  public static String _2202L = decodeString( "" ) ;
  public static String _2250L = decodeString( "" ) ;
  public static String _2401L = decodeString( "" ) ;
  public static String _2402L = decodeString( "" ) ;
  public static String _2404L = decodeString( "" ) ;
  
  /**
   * The JVM runs class initialisation under a lock, so a thread reading these fields after
   * initialisation sees the decoded or translated values. Later assignments from outside, possible
   * because the fields are public and not final, carry no such guarantee.
   */
  public static String _1200L = decodeString( "" ) ;
  public static String _1201L = decodeString( "" ) ;
  public static String _1203L = decodeString( "" ) ;
  public static String _1204L = decodeString( "" ) ;
  public static String _1205L = decodeString( "" ) ;
  public static String _1206L = decodeString( "" ) ;
  public static String _1209L = decodeString( "" ) ;
  public static String _1210L = decodeString( "" ) ;
  public static String _1211L = decodeString( "" ) ;
  public static String _1212L = decodeString( "" ) ;
  public static String _1213L = decodeString( "" ) ;
  public static String _1214L = decodeString( "" ) ;
  public static String _1216L = decodeString( "" ) ;
  public static String _1217L = decodeString( "" ) ;
  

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

    /**
     * If the translator throws for any field, the catch rethrows and the class fails to
     * initialise. In that case none of these decoded values is ever seen by a caller.
     */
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



	// Message texts, decoded when the class is initialised
	public static String message1351 = decodeString("");
	/**
	 * Any of these texts passed to a translate overload is parsed as a MessageFormat pattern,
	 * where a single apostrophe starts quoted text. In can't {0} the apostrophe is dropped and {0}
	 * is printed as-is; writing can''t {0} gets the argument substituted.
	 */
	public static String message1352 = decodeString("");
	public static String message1353 = decodeString("");
	public static String message1354 = decodeString("");
	public static String message1355 = decodeString("");
	public static String message1356 = decodeString("");
	public static String message1357 = decodeString("");
	public static String message1358 = decodeString("");
	public static String message1359 = decodeString("");
	public static String message1360 = decodeString("");
	public static String message1361 = decodeString("");
	public static String message1362 = decodeString("");
	public static String message1363 = decodeString("");
	public static String message1364 = decodeString("");
	public static String message1365 = decodeString("");
	public static String message1366 = decodeString("");
	public static String message1367 = decodeString("");
	public static String message1368 = decodeString("");
	public static String message1369 = decodeString("");
	public static String message1370 = decodeString("");
	public static String message1371 = decodeString("");
	public static String message1372 = decodeString("");
	public static String message1373 = decodeString("");
	public static String message1374 = decodeString("");
	public static String message1375 = decodeString("");
	public static String message1376 = decodeString("");
	public static String message1377 = decodeString("");
	public static String message1378 = decodeString("");
	public static String message1379 = decodeString("");
	public static String message1380 = decodeString("");
	public static String message1381 = decodeString("");
	public static String message1382 = decodeString("");
	public static String message1383 = decodeString("");
	public static String message1384 = decodeString("");
	public static String message1385 = decodeString("");
	public static String message1386 = decodeString("");
	public static String message1387 = decodeString("");
	public static String message1388 = decodeString("");
	public static String message1389 = decodeString("");
	public static String message1390 = decodeString("");
	public static String message1391 = decodeString("");
	public static String message1392 = decodeString("");
	public static String message1393 = decodeString("");
	public static String message1394 = decodeString("");
	public static String message1395 = decodeString("");
	public static String message1459 = decodeString("");
	public static String message1460 = decodeString("");
	public static String message1700 = decodeString("");
	public static String message1701 = decodeString("");
	public static String message1702 = decodeString("");
	public static String message1703 = decodeString("");
	public static String message1704 = decodeString("");
	public static String message1705 = decodeString("");
	public static String message1706 = decodeString("");
	public static String message1707 = decodeString("");
	public static String message1708 = decodeString("");
	public static String message1709 = decodeString("");
	public static String message1710 = decodeString("");
	public static String message1711 = decodeString("");
	public static String message1712 = decodeString("");
	public static String message1713 = decodeString("");
	public static String message1714 = decodeString("");
	public static String message1715 = decodeString("");
	public static String message1716 = decodeString("");
	public static String message1717 = decodeString("");
	public static String message1718 = decodeString("");
	public static String message1719 = decodeString("");
	public static String message1720 = decodeString("");
	public static String message1721 = decodeString("");
	public static String message1722 = decodeString("");
	public static String message1723 = decodeString("");
	public static String message1724 = decodeString("");
	public static String message1725 = decodeString("");
	public static String message1726 = decodeString("");
	public static String message1727 = decodeString("");
	public static String message1728 = decodeString("");
	public static String message1730 = decodeString("");
	public static String message1732 = decodeString("");
	public static String message1733 = decodeString("");
	public static String message1734 = decodeString("");
	public static String message1735 = decodeString("");


  /**
   * decodeString never returns null for a non-null argument. So when a translator is present,
   * every field in this group passes the instanceof test in the loop and reaches textOf.
   */
  public static String stringConstant1736 = decodeString("");
  public static String stringConstant1737 = decodeString("");
  public static String stringConstant1739 = decodeString("");
  public static String stringConstant1740 = decodeString("");
  public static String stringConstant1741 = decodeString("");
  public static String stringConstant1742 = decodeString("");
  public static String stringConstant1743 = decodeString("");
  public static String stringConstant1744 = decodeString("");
  public static String stringConstant1745 = decodeString("");
  public static String stringConstant1746 = decodeString("");
  public static String stringConstant1747 = decodeString("");
  public static String stringConstant1748 = decodeString("");
  public static String stringConstant1749 = decodeString("");
  public static String stringConstant1750 = decodeString("");
  public static String stringConstant1751 = decodeString("");
  public static String stringConstant1752 = decodeString("");
  public static String stringConstant1753 = decodeString("");
  public static String stringConstant1754 = decodeString("");
  public static String stringConstant1755 = decodeString("");
  public static String stringConstant1756 = decodeString("");
  public static String stringConstant1757 = decodeString("");
  public static String stringConstant1758 = decodeString("");
  public static String stringConstant1759 = decodeString("");
  public static String stringConstant1760 = decodeString("");
  public static String stringConstant1761 = decodeString("");
  public static String stringConstant1762 = decodeString("");
  public static String stringConstant1763 = decodeString("");
  public static String stringConstant1764 = decodeString("");
  public static String stringConstant1765 = decodeString("");
  public static String stringConstant1766 = decodeString("");
  public static String stringConstant1767 = decodeString("");
  public static String stringConstant1768 = decodeString("");
  public static String stringConstant1769 = decodeString("");
  public static String stringConstant1770 = decodeString("");
  public static String stringConstant1771 = decodeString("");
  public static String stringConstant1772 = decodeString("");
  public static String stringConstant1773 = decodeString("");
  public static String stringConstant1774 = decodeString("");
  public static String stringConstant1775 = decodeString("");
  public static String stringConstant1777 = decodeString("");
  public static String stringConstant1778 = decodeString("");
  public static String stringConstant1779 = decodeString("");
  public static String stringConstant1780 = decodeString("");
  public static String stringConstant1781 = decodeString("");
  public static String stringConstant1782 = decodeString("");
  public static String stringConstant1783 = decodeString("");
  public static String stringConstant1784 = decodeString("");
  public static String stringConstant1785 = decodeString("");
  public static String stringConstant1786 = decodeString("");
  public static String stringConstant1787 = decodeString("");
  public static String stringConstant1788 = decodeString("");
  public static String stringConstant1789 = decodeString("");
  public static String stringConstant1790 = decodeString("");
  public static String stringConstant1791 = decodeString("");
  public static String stringConstant1792 = decodeString("");
  public static String stringConstant1793 = decodeString("");
  public static String stringConstant1794 = decodeString("");
  public static String stringConstant1795 = decodeString("");
  public static String stringConstant1796 = decodeString("");
  public static String stringConstant1797 = decodeString("");
  public static String stringConstant1798 = decodeString("");
  public static String stringConstant1799 = decodeString("");
  public static String stringConstant1800 = decodeString("");
  public static String stringConstant1801 = decodeString("");
  public static String stringConstant1802 = decodeString("");
  public static String stringConstant1803 = decodeString("");
  public static String stringConstant1804 = decodeString("");
  public static String stringConstant1805 = decodeString("");
  public static String stringConstant1806 = decodeString("");
  public static String stringConstant1807 = decodeString("");
  public static String stringConstant1808 = decodeString("");
  public static String stringConstant1809 = decodeString("");
  public static String stringConstant1810 = decodeString("");
  public static String stringConstant1811 = decodeString("");
  public static String stringConstant1812 = decodeString("");
  public static String stringConstant1813 = decodeString("");
  public static String stringConstant1814 = decodeString("");
  public static String stringConstant1815 = decodeString("");
  public static String stringConstant1816 = decodeString("");
  public static String stringConstant1817 = decodeString("");
  public static String stringConstant1818 = decodeString("");
  public static String stringConstant1819 = decodeString("");
  public static String stringConstant1820 = decodeString("");
  public static String stringConstant1821 = decodeString("");
  public static String stringConstant1822 = decodeString("");
  public static String stringConstant1823 = decodeString("");
  public static String stringConstant1824 = decodeString("");
  public static String stringConstant1825 = decodeString("");
  public static String stringConstant1826 = decodeString("");
  public static String stringConstant1827 = decodeString("");
  public static String stringConstant1828 = decodeString("");
  public static String stringConstant1829 = decodeString("");
  public static String stringConstant1830 = decodeString("");
  public static String stringConstant1831 = decodeString("");
  public static String stringConstant1832 = decodeString("");
  public static String stringConstant1898 = decodeString("");
  public static String stringConstant1899 = decodeString("");


  // Message texts keyed by error or HRESULT code, decoded when the class loads
  public static String _1900L = decodeString("");
  public static String _1901L = decodeString("");
  public static String _1902L = decodeString("");
  public static String _1903L = decodeString("");
  public static String _1904L = decodeString("");
  public static String _1905L = decodeString("");
  public static String _1906L = decodeString("");
  public static String _1907L = decodeString("");
  public static String _1908L = decodeString("");
  public static String _1909L = decodeString("");
  public static String _1910L = decodeString("");
  public static String _1911L = decodeString("");
  public static String _1912L = decodeString("");
  public static String _1913L = decodeString("");
  public static String _6118L = decodeString("");
  /**
   * Names with a hexadecimal look are still plain identifiers to the loop. The key textOf receives
   * is the identifier text itself, uppercase digits included, never a numeric value; a name
   * spelled with lowercase digits would be a different field and a different key.
   */
  public static String _0X8000FFFFL = decodeString("");
  public static String _0X80004001L = decodeString("");
  public static String _0X8007000EL = decodeString("");
  public static String _0X80070057L = decodeString("");
  public static String _0X80004002L = decodeString("");
  public static String _0X80004003L = decodeString("");
  public static String _0X80070006L = decodeString("");
  public static String _0X80004004L = decodeString("");
  public static String _0X80004005L = decodeString("");
  public static String _0X80070005L = decodeString("");
  public static String _0X80000001L = decodeString("");
  public static String _0X80000002L = decodeString("");
  public static String _0X80000003L = decodeString("");
  public static String _0X80000004L = decodeString("");
  public static String _0X80000005L = decodeString("");
  public static String _0X80000006L = decodeString("");
  public static String _0X80000007L = decodeString("");
  public static String _0X80000008L = decodeString("");
  public static String _0X80000009L = decodeString("");
  public static String _0X8000000AL = decodeString("");
  public static String _0X80004006L = decodeString("");
  public static String _0X80004007L = decodeString("");
  public static String _0X80004008L = decodeString("");
  public static String _0X80004009L = decodeString("");
  public static String _0X8000400AL = decodeString("");
  public static String _0X8000400BL = decodeString("");
  public static String _0X8000400CL = decodeString("");
  public static String _0X8000400DL = decodeString("");
  public static String _0X8000400EL = decodeString("");
  public static String _0X8000400FL = decodeString("");
  public static String _0X80004010L = decodeString("");
  public static String _0X80004011L = decodeString("");
  public static String _0X80004012L = decodeString("");
  public static String _0X80004013L = decodeString("");
  public static String _0X80004014L = decodeString("");
  public static String _0X80004015L = decodeString("");
  public static String _0X80004016L = decodeString("");
  public static String _0X80004017L = decodeString("");
  public static String _0X80004018L = decodeString("");
  public static String _0X80004019L = decodeString("");
  public static String _0X8000401AL = decodeString("");
  public static String _0X8000401BL = decodeString("");
  public static String _0X8000401CL = decodeString("");
  public static String _0X8000401DL = decodeString("");
  public static String _0X8000401EL = decodeString("");
  public static String _0X8000401FL = decodeString("");
  public static String _0X80004020L = decodeString("");
  public static String _0X80004021L = decodeString("");
  public static String _0X80040000L = decodeString("");
  public static String _0X80040001L = decodeString("");
  public static String _0X80040002L = decodeString("");
  public static String _0X80040003L = decodeString("");
  public static String _0X80040004L = decodeString("");
  public static String _0X80040005L = decodeString("");
  public static String _0X80040006L = decodeString("");
  public static String _0X80040007L = decodeString("");
  public static String _0X80040008L = decodeString("");
  public static String _0X80040009L = decodeString("");
  public static String _0X8004000AL = decodeString("");
  public static String _0X8004000BL = decodeString("");
  public static String _0X8004000CL = decodeString("");
  public static String _0X8004000DL = decodeString("");
  public static String _0X8004000EL = decodeString("");
  public static String _0X8004000FL = decodeString("");
  public static String _0X80040010L = decodeString("");
  public static String _0X80040011L = decodeString("");
  public static String _0X80040012L = decodeString("");
  public static String _0X80040064L = decodeString("");
  public static String _0X80040065L = decodeString("");
  public static String _0X80040066L = decodeString("");
  public static String _0X80040067L = decodeString("");
  public static String _0X80040068L = decodeString("");
  public static String _0X80040069L = decodeString("");
  public static String _0X8004006AL = decodeString("");
  public static String _0X8004006BL = decodeString("");
  public static String _0X8004006CL = decodeString("");
  public static String _0X8004006DL = decodeString("");
  public static String _0X80040110L = decodeString("");
  public static String _0X80040111L = decodeString("");
  public static String _0X80040140L = decodeString("");
  public static String _0X80040150L = decodeString("");
  public static String _0X80040151L = decodeString("");
  public static String _0X80040152L = decodeString("");
  public static String _0X80040153L = decodeString("");
  public static String _0X80040154L = decodeString("");
  public static String _0X80040155L = decodeString("");
  public static String _0X80040170L = decodeString("");
  public static String _0X80040180L = decodeString("");
  public static String _0X80040181L = decodeString("");
  public static String _0X800401A0L = decodeString("");
  public static String _0X800401A1L = decodeString("");
  public static String _0X800401C0L = decodeString("");
  public static String _0X800401C1L = decodeString("");


    // Texts keyed by HRESULT value
    public static String _0X800401C2L = decodeString("");
    public static String _0X800401C3L = decodeString("");
    public static String _0X800401C4L = decodeString("");
    public static String _0X800401C5L = decodeString("");
    public static String _0X800401D0L = decodeString("");
    public static String _0X800401D1L = decodeString("");
    public static String _0X800401D2L = decodeString("");
    public static String _0X800401D3L = decodeString("");
    public static String _0X800401D4L = decodeString("");
    public static String _0X800401E0L = decodeString("");
    public static String _0X800401E1L = decodeString("");
    public static String _0X800401E2L = decodeString("");
    public static String _0X800401E3L = decodeString("");
    public static String _0X800401E4L = decodeString("");
    public static String _0X800401E5L = decodeString("");
    public static String _0X800401E6L = decodeString("");
    public static String _0X800401E7L = decodeString("");
    public static String _0X800401E8L = decodeString("");
    public static String _0X800401E9L = decodeString("");
    public static String _0X800401EAL = decodeString("");
    public static String _0X800401EBL = decodeString("");
    public static String _0X800401ECL = decodeString("");
    public static String _0X800401EDL = decodeString("");
    public static String _0X800401EEL = decodeString("");
    public static String _0X800401EFL = decodeString("");
    public static String _0X800401F0L = decodeString("");
    public static String _0X800401F1L = decodeString("");
    public static String _0X800401F2L = decodeString("");
    public static String _0X800401F3L = decodeString("");
    public static String _0X800401F4L = decodeString("");
    public static String _0X800401F5L = decodeString("");
    public static String _0X800401F6L = decodeString("");
    public static String _0X800401F7L = decodeString("");
    public static String _0X800401F8L = decodeString("");
    public static String _0X800401F9L = decodeString("");
    public static String _0X800401FAL = decodeString("");
    public static String _0X800401FBL = decodeString("");
    public static String _0X800401FCL = decodeString("");
    public static String _0X800401FDL = decodeString("");
    public static String _0X800401FEL = decodeString("");
    public static String _0X800401FFL = decodeString("");
    public static String _0X00040000L = decodeString("");
    public static String _0X00040001L = decodeString("");
    public static String _0X00040002L = decodeString("");
    public static String _0X00040100L = decodeString("");
    public static String _0X00040101L = decodeString("");
    public static String _0X00040102L = decodeString("");
    public static String _0X00040130L = decodeString("");
    public static String _0X00040140L = decodeString("");
    public static String _0X00040170L = decodeString("");
    public static String _0X00040171L = decodeString("");
    public static String _0X00040172L = decodeString("");
    public static String _0X00040180L = decodeString("");
    public static String _0X00040181L = decodeString("");
    public static String _0X00040182L = decodeString("");
    public static String _0X000401A0L = decodeString("");
    public static String _0X000401C0L = decodeString("");
    public static String _0X000401E2L = decodeString("");
    public static String _0X000401E4L = decodeString("");
    public static String _0X000401E5L = decodeString("");
    public static String _0X000401E6L = decodeString("");
    public static String _0X000401E7L = decodeString("");
    public static String _0X80080001L = decodeString("");
    public static String _0X80080002L = decodeString("");
    public static String _0X80080003L = decodeString("");
    public static String _0X80080004L = decodeString("");
    public static String _0X80080005L = decodeString("");
    public static String _0X80080006L = decodeString("");
    public static String _0X80080007L = decodeString("");
    public static String _0X80080008L = decodeString("");
    public static String _0X80080009L = decodeString("");
    public static String _0X80080010L = decodeString("");
    public static String _0X80080011L = decodeString("");
    public static String _0X00080012L = decodeString("");
    public static String _0X80020001L = decodeString("");
    public static String _0X80020003L = decodeString("");
    public static String _0X80020004L = decodeString("");
    public static String _0X80020005L = decodeString("");
    public static String _0X80020006L = decodeString("");
    public static String _0X80020007L = decodeString("");
    public static String _0X80020008L = decodeString("");
    public static String _0X80020009L = decodeString("");
    public static String _0X8002000AL = decodeString("");
    public static String _0X8002000BL = decodeString("");
    public static String _0X8002000CL = decodeString("");
    public static String _0X8002000DL = decodeString("");
    public static String _0X8002000EL = decodeString("");
    public static String _0X8002000FL = decodeString("");
    public static String _0X80020010L = decodeString("");
    public static String _0X80020011L = decodeString("");
    public static String _0X80028016L = decodeString("");
    public static String _0X80028018L = decodeString("");
    public static String _0X80028019L = decodeString("");
    public static String _0X8002801CL = decodeString("");
    public static String _0X8002801DL = decodeString("");
    public static String _0X80028027L = decodeString("");
    public static String _0X80028028L = decodeString("");
    public static String _0X80028029L = decodeString("");
    public static String _0X8002802AL = decodeString("");
    public static String _0X8002802BL = decodeString("");
    public static String _0X8002802CL = decodeString("");
    public static String _0X8002802DL = decodeString("");
    public static String _0X8002802EL = decodeString("");
    public static String _0X8002802FL = decodeString("");
    public static String _0X800288BDL = decodeString("");
    public static String _0X800288C5L = decodeString("");
    public static String _0X800288C6L = decodeString("");
    public static String _0X800288CFL = decodeString("");
    public static String _0X80028CA0L = decodeString("");
    public static String _0X80028CA1L = decodeString("");
    public static String _0X80028CA2L = decodeString("");
    public static String _0X80028CA3L = decodeString("");
    public static String _0X80029C4AL = decodeString("");
    public static String _0X80029C83L = decodeString("");
    public static String _0X80029C84L = decodeString("");
    public static String _0X80010001L = decodeString("");
    public static String _0X80010002L = decodeString("");
    public static String _0X80010003L = decodeString("");
    public static String _0X80010004L = decodeString("");
    public static String _0X80010005L = decodeString("");
    public static String _0X80010006L = decodeString("");
    public static String _0X80010007L = decodeString("");
    public static String _0X80010008L = decodeString("");
   
		public static String _0X80010009L = decodeString("");
		public static String _0X8001000AL = decodeString("");
		public static String _0X8001000BL = decodeString("");
		public static String _0X8001000CL = decodeString("");
		public static String _0X8001000DL = decodeString("");
		public static String _0X8001000EL = decodeString("");
		public static String _0X8001000FL = decodeString("");
		public static String _0X80010010L = decodeString("");
		public static String _0X80010011L = decodeString("");
		public static String _0X80010012L = decodeString("");
		public static String _0X80010100L = decodeString("");
		public static String _0X80010101L = decodeString("");
		public static String _0X80010102L = decodeString("");
		public static String _0X80010103L = decodeString("");
		public static String _0X80010104L = decodeString("");
		public static String _0X80010105L = decodeString("");
		public static String _0X80010106L = decodeString("");
		public static String _0X80010107L = decodeString("");
		public static String _0X80010108L = decodeString("");
		public static String _0X80010109L = decodeString("");
		public static String _0X8001010AL = decodeString("");
		public static String _0X8001010BL = decodeString("");
		public static String _0X8001010CL = decodeString("");
		public static String _0X8001010DL = decodeString("");
		public static String _0X8001010EL = decodeString("");
		public static String _0X8001010FL = decodeString("");
		public static String _0X80010110L = decodeString("");
		public static String _0X80010111L = decodeString("");
		public static String _0X80010112L = decodeString("");
		public static String _0X80010113L = decodeString("");
		public static String _0X80010114L = decodeString("");
		public static String _0X80010115L = decodeString("");
		public static String _0X80010116L = decodeString("");
		public static String _0X80010117L = decodeString("");
		public static String _0X80010118L = decodeString("");
		public static String _0X80010119L = decodeString("");
		public static String _0X8001011AL = decodeString("");
		public static String _0X8001011BL = decodeString("");
		public static String _0X8001011CL = decodeString("");
		public static String _0X8001011DL = decodeString("");
		public static String _0X8001FFFFL = decodeString("");
		public static String _0X80090001L = decodeString("");
		public static String _0X80090002L = decodeString("");
		public static String _0X80090003L = decodeString("");
		public static String _0X80090004L = decodeString("");
		public static String _0X80090005L = decodeString("");
		public static String _0X80090006L = decodeString("");
		public static String _0X80090007L = decodeString("");
		public static String _0X80090008L = decodeString("");
		public static String _0X80090009L = decodeString("");
		public static String _0X8009000AL = decodeString("");
		public static String _0X8009000BL = decodeString("");
		public static String _0X8009000CL = decodeString("");
		public static String _0X8009000DL = decodeString("");
		public static String _0X8009000EL = decodeString("");
		public static String _0X8009000FL = decodeString("");
		public static String _0X80090010L = decodeString("");
		public static String _0X80090011L = decodeString("");
		public static String _0X80090012L = decodeString("");
		public static String _0X80090013L = decodeString("");
		public static String _0X80090014L = decodeString("");
		public static String _0X80090015L = decodeString("");
		public static String _0X80090016L = decodeString("");
		public static String _0X80090017L = decodeString("");
		public static String _0X80090018L = decodeString("");
		public static String _0X80090019L = decodeString("");
		public static String _0X8009001AL = decodeString("");
		public static String _0X8009001BL = decodeString("");
		public static String _0X8009001CL = decodeString("");
		public static String _0X8009001DL = decodeString("");
		public static String _0X8009001EL = decodeString("");
		public static String _0X8009001FL = decodeString("");
		public static String _0X80090020L = decodeString("");
		public static String _0X80090021L = decodeString("");
		public static String _0X800B0001L = decodeString("");
		public static String _0X800B0002L = decodeString("");
		public static String _0X800B0003L = decodeString("");
		public static String _0X800B0004L = decodeString("");
		public static String _0X800B0005L = decodeString("");
		public static String _0X800B0006L = decodeString("");
		public static String _0X800B0007L = decodeString("");
		public static String _0X800B0008L = decodeString("");
		public static String _0X800B0009L = decodeString("");
		public static String _0X800B000AL = decodeString("");
		public static String _0X800B000BL = decodeString("");
		public static String _0X800B0100L = decodeString("");
		public static String _0X800B0101L = decodeString("");
		public static String _0X800B0102L = decodeString("");
		public static String _0X800B0103L = decodeString("");
		public static String _0X800B0104L = decodeString("");
		public static String _0X800B0105L = decodeString("");

	public static String _0X800B0106L = decodeString("");
	public static String _0X800B0107L = decodeString("");
	public static String _0X800B0108L = decodeString("");
	public static String _0X800B0109L = decodeString("");
	public static String _0X800B010AL = decodeString("");
	public static String ADVISE_ON_AND_GAVE_EXCEPTION = decodeString("");
	public static String AFTER_OBJECT_NOT_FOUND = decodeString("");
	public static String ALL_LOCAL_PORTS_ARE_IN_USE = decodeString("");
	public static String ARGUMENT_NOT_COM_OBJECT = decodeString("");
	public static String ARGUMENT_NOT_REMOTE_OBJECT = decodeString("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED = decodeString("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decodeString("");
	public static String ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED = decodeString("");
	public static String ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY = decodeString("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_ERROR = decodeString("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_EXCEPTION = decodeString("");
	public static String ATTEMPT_TO_CONVERT_DISPATCH_TO = decodeString("");
	public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ = decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_ALL_OBJS_RELEASED = decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_RELEASED = decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_BEFORE_VISIBLE = decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY = decodeString("");
	public static String ATTEMPT_TO_INVOKE_RPC_ON_A_RELEASED_OBJ = decodeString("");
	public static String ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD = decodeString("");
	public static String ATTEMPT_TO_MARK_CONNECTION_HANDLER = decodeString("");
	public static String ATTEMPT_TO_QUERY_INTERFACE_ON_A_RELEASED_OBJ = decodeString("");
	public static String ATTEMPT_TO_RELEASE_ALL_TWICE = decodeString("");
	public static String ATTEMPT_TO_RELEASE_A_RELEASED_OBJECT = decodeString("");
	public static String ATTEMPT_TO_RELEASE_NON_EXISTENT = decodeString("");
	public static String ATTEMPT_TO_RELEASE_TOO_MANY_TIMES = decodeString("");
	public static String ATTEMPT_TO_SEND_A_REF_TO_A_RELEASED_OBJ = decodeString("");
	public static String ATTEMPT_TO_SET_NATIVE_MODE = decodeString("");
	public static String ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER = decodeString("");
	public static String ATTEMPT_TO_USE_ACTIVEX_IN_NON_NATIVE_MODE = decodeString("");
	public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE = decodeString("");
	public static String BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED = decodeString("");
	public static String BEFORE_OBJECT_NOT_FOUND = decodeString("");
	public static String CALL_METHOD_ON_NONEXISTANT_IPID = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_BIG_DEC = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_DATE = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_VT_TO = decodeString("");
	public static String CANNOT_CREATE_INTERNAL_LOG_FILE = decodeString("");
	public static String CANNOT_CREATE_LOG_FILE = decodeString("");
	public static String CANNOT_CREATE_VARIANT_FOR = decodeString("");
	public static String CANNOT_DISPLAY_THIS_OBJECT = decodeString("");
	public static String CANNOT_FIND_CLASS_TO_BUILD_RETURNED_ARRAY = decodeString("");
	public static String CANNOT_FIND_CONTEXT_FOR_IID = decodeString("");
	public static String CANNOT_FIND_INTERFACE_DESC_FOR_THUNK = decodeString("");
	public static String CANNOT_FIND_OBJECT_PROXY = decodeString("");
	public static String CANNOT_FIND_PROXY = decodeString("");
	public static String CANNOT_FIND_PROXY_EXCEPTION = decodeString("");
	public static String CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS = decodeString("");
	public static String CANNOT_GET_JVM_VERSION_INFO = decodeString("");
	public static String CANNOT_GET_LOCAL_HOST = decodeString("");
	public static String CANNOT_GET_LOCAL_HOST_ADDRESSES = decodeString("");
	public static String CANNOT_HANDLE_COM_TYPE = decodeString("");
	public static String CANNOT_HANDLE_GETTING_VARIANT_ERROR = decodeString("");
	public static String CANNOT_HANDLE_GETTING_VARIANT_EXCEPTION = decodeString("");
	public static String CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS = decodeString("");
	public static String CANNOT_MAP_MEMID_TO_MEMBER = decodeString("");
	public static String CANNOT_READ_OBJREFS = decodeString("");
	public static String CANNOT_READ_OBJREFS_LOG_MESSAGE = decodeString("");
	public static String CANNOT_READ_VT = decodeString("");
	public static String CANNOT_RECEIVE_CALLS = decodeString("");
	public static String CANNOT_SEND_WITH = decodeString("");
	public static String CANNOT_SUBSCRIBE_TO_EVENTS = decodeString("");
	public static String CANNOT_USE_COM_OBJS = decodeString("");
	public static String CANNOT_USE_NATIVE_CODE_AS_INIT_FAILED = decodeString("");
	public static String CAN_ONLY_CONVERT_SINGLE_ELEMENT_STR_TO_CHARACTER = decodeString("");
	public static String CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO = decodeString("");
	public static String COM_INTERFACE_NOT_SUPPORTED = decodeString("");
	public static String COM_OBJ_REFERENCE_VIA_IID = decodeString("");
	public static String COM_VERSION_NOT_INITIALIZED = decodeString("");

  public static String COM_VERSION_NOT_INITIALIZED_IN_RPC = decodeString("");
  public static String CONFIG_BANNER = decodeString(""); 
  public static String CONNECTION_LISTENER_REJECTED_CONNECTION = decodeString(""); 
  public static String CONNECTION_POINT_CONTAINER_NOT_DEFINED = decodeString(""); 
  public static String COOKIE_NOT_DEFINED = decodeString(""); 
  public static String CREATE_INSTANCE_FAILED = decodeString(""); 
  public static String CREATE_INSTANCE_EXCEPTION = decodeString(""); 
  public static String CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID = decodeString(""); 
  public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_SEND = decodeString(""); 
  public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE = decodeString(""); 
  public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE_2 = decodeString(""); 
  public static String DELIBERATE_EXCEPTION = decodeString("");
  public static String DELIBERATE_EXCEPTION_TO_PRINT_STACK_TRACE = decodeString("");
  public static String DO_NOT_KNOW_HOW_TO_MARSHAL = decodeString(""); 
  public static String DOMAIN_USER_PASSWORD_INCORRECT = decodeString(""); 
  public static String ELEMENT_IN_DATE_ARRAY_IS_NULL = decodeString(""); 
  public static String ERROR_ACTIVATING = decodeString(""); 
  public static String ERROR_ATTEMPTING_TO_REM_ADD_REF = decodeString(""); 
  public static String ERROR_CALLING_INITIALIZE_COM = decodeString(""); 
  public static String ERROR_CLOSING_ALL_CONNECTIONS = decodeString(""); 
  public static String ERROR_GETTING_PARAMETERS = decodeString(""); 
  public static String ERROR_INITIALISING_NATIVE_AUTH_SERVICES = decodeString(""); 
  public static String ERROR_PERFORMING_INITIAL_COMPLEX_PING = decodeString(""); 
  public static String ERROR_PERFORMING_SIMPLE_PING = decodeString(""); 
  public static String ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING = decodeString(""); 
  public static String ERROR_READING_CUSTOM_MARSHALLED_IRECORDINFO = decodeString(""); 
  public static String ERROR_RELEASING_ALL_OBJ_REFS = decodeString(""); 
  public static String ERROR_RELEASING_BATCHED_OBJ_REFS = decodeString(""); 
  public static String ERROR_USING_INTROSPECTION_ON = decodeString(""); 
  public static String EXCEPTION_INVOKING_MEMBER = decodeString(""); 
  public static String EXCEPTION_RELEASING_NATIVE_OBJ_REF = decodeString(""); 
  public static String EXCEPTION_START_OXID_RESOLVER = decodeString(""); 
  public static String EXPECTED_ACCEPTANCE_BUT_GOT = decodeString(""); 
  public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT = decodeString(""); 
  public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT_WHEN_CHANGING_CONTEXT = decodeString(""); 
  public static String EXPECTED_BIND_BUT_GOT = decodeString(""); 
  public static String EXPECTED_BIND_ACK_BUT_GOT = decodeString(""); 
  public static String EXPECTED_BIND_ACK_BUT_RECEIVED_PDU = decodeString(""); 
  public static String EXPECTED_REQUEST_BUT_GOT = decodeString(""); 
  public static String EXPECTED_RESPONSE_BUT_GOT = decodeString(""); 
  public static String EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT = decodeString(""); 
  public static String FAILED_TO_CONNECT_TO_HOST = decodeString(""); 
  public static String FAILED_TO_GET_DRAWING_SURFACE_INFO = decodeString(""); 
  public static String FAILED_TO_INITIALIZE_NATIVE_CODE_INVOCATION = decodeString(""); 
  public static String FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY = decodeString(""); 
  public static String FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY = decodeString(""); 
  public static String FAILED_TO_RELEASE = decodeString(""); 
  public static String FIELD_NOT_FOUND_IN_STRUCT_CLASS = decodeString(""); 
  public static String FIND_CONNECTION_POINT_FAILED_ON = decodeString(""); 
  public static String FORWARD_DECLARED_ALL_TYPES_DEFINED = decodeString("");
  public static String GET_NONEXISTENT_PORT_FROM_STRING_BINDING = decodeString(""); 
  public static String HOST_NAME_AND_PORT_NUMBER_MISSING = decodeString(""); 
  public static String HOST_UNRECOGNIZED = decodeString(""); 
  public static String ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED = decodeString(""); 
  public static String ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED = decodeString(""); 
  public static String ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED = decodeString(""); 
  public static String IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED = decodeString(""); 
  public static String IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER = decodeString(""); 
  public static String IDISPATCH_INVOKE_ATTEMPT_ON_INVALID_MEMID = decodeString(""); 
  public static String IDISPATCH_INVOKE_ERROR_IN_RESPONSE = decodeString(""); 
  public static String IDISPATCH_INVOKE_FOR_AN_EVENT = decodeString(""); 
  public static String IDISPATCH_INVOKE_GOT_ATTEMPT_TO_INVOKE_MEMBER = decodeString(""); 
  public static String IDISPATCH_INVOKE_MEMBER_NOT_FOUND = decodeString(""); 
  public static String IDISPATCH_INVOKE_NO_MEMBER_WITH_ID = decodeString(""); 
  public static String IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED = decodeString(""); 
  public static String IF_JAVA_VER_1_4_PUT_JRE_BIN_ON_SYS_PATH = decodeString(""); 
  public static String IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED = decodeString(""); 
  public static String IOXID_RESOLVER_NO_DUAL_STRING_ARRAY = decodeString(""); 
  public static String IREM_UNKNOWN_IID_NOT_SUPPORTED = decodeString(""); 
 

    static Class cachedClass;

    /**
     * Initialisers run in the order written even when declarations without one sit between them.
     * All of them finish before the static block at the end of the field list starts.
     */
    public static String IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID = decodeString("");

    public static String IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID = decodeString("");

    public static String ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED = decodeString("");

    public static String ITYPE_INFO_METHOD_NOT_IMPLEMENTED = decodeString("");

    public static String INCOMPATIBLE_VERSIONS_FOR_DISPATCH = decodeString("");

    public static String INITIALIZE_FAILED = decodeString("");

    public static String INITIALIZING_AUTH_EXCEPTION = decodeString("");

    public static String INSTANCIATE_CLASS_IN_UNREGISTERED_JVM = decodeString("");

    public static String INTERFACE_DESC_EXCEPTION = decodeString("");

    public static String INTERFACE_DESC_ERROR_RESOLVING_TARGET_CLASS = decodeString("");

    public static String INTERFACE_DESC_ERROR_RESOLVING_WRAPPER_CLASS = decodeString("");

    public static String INTERFACE_DESC_INTERNAL_ERROR = decodeString("");

    public static String INTERFACE_IS_NULL = decodeString("");

    public static String INTERFACE_NOT_SUPPORTED = decodeString("");

    public static String INTERNAL_ERROR_ON = decodeString("");

    public static String INTERNAL_VERSION = decodeString("");

    public static String INVALID_LICENSE = decodeString("");

    public static String INVALID_NAME = decodeString("");

    public static String INVALID_RESPONSE_TO_NEGOTIATE_REQUEST = decodeString("");

    public static String INVALID_USE_OF_NULL_AUTH = decodeString("");

    public static String INVOKE = decodeString("");

    public static String INVOKING_METHOD_ON_OBJECT_OF_TYPE = decodeString("");

    public static String IO_EXCEPTION_READING_FROM_SOCKET = decodeString("");

    public static String IS = decodeString("");

    public static String JAVA_CLASS_NOT_SPECIFIED = decodeString("");

    public static String KEY_CANNOT_BE_SPECIFIED = decodeString("");

    public static String LICENSE = decodeString("");

    public static String LOG_IMMEDIATELY_INVALID_LOG_LEVEL = decodeString("");

    public static String MARSHALLER_CANNOT_GET_FIELD = decodeString("");

    public static String MARSHALLER_CANNOT_SET_FIELD = decodeString("");

    public static String MARSHALLER_CANNOT_SET_VALUE = decodeString("");

    public static String METHOD_CANNOT_USE_IN_DCOM_MODE = decodeString("");

    public static String MISMATCH_GETTING_VT = decodeString("");

    public static String MISMATCH_GETTING_VT_VARIANT = decodeString("");

    public static String MULTI_DIMENSIONAL_ARRAYS_NOT_SUPPORTED = decodeString("");

    public static String NATIVE_OBJECT_REF_VIA_IID = decodeString("");

    public static String NBT_SESSION_REQUEST_FAILED = decodeString("");

    public static String NEGOTIATE_REQUEST_FAILED = decodeString("");

    public static String NO_AUTHENTICATION = decodeString("");

    public static String NON_DISPATCH_METHOD_INVOKED = decodeString("");

    public static String NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER = decodeString("");

    public static String NO_PPCP_IN_RESPONSE = decodeString("");

    public static String NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS = decodeString("");

    public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT = decodeString("");

    public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT = decodeString("");

    public static String NO_QI_RESULT = decodeString("");

    public static String NO_QI_RESULTS_IN_RESPONSE = decodeString("");

    public static String NO_SUCH_METHOD = decodeString("");

    public static String NO_SUCH_PROPERTY = decodeString("");

    public static String NOT_ENOUGH_DATA_IN_PDU = decodeString("");

    public static String OBJECT_EXPORTER_IPID_IS = decodeString("");

    public static String OBJECT_IS_NOT_REMOTE_OBJECT = decodeString("");

    public static String OBJECT_NOT_FOUND = decodeString("");

    public static String OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT = decodeString("");

    public static String OBJ_REF_MEOW_NOT_FOUND = decodeString("");

    public static String OBJREF_SIG_NOT_FOUND = decodeString("");

    public static String PARAMETER_IS_NULL = decodeString("");

    public static String PARAMETER_MUST_BE_ONE_ELEMENT_ARRAY = decodeString("");

    public static String PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY = decodeString("");

    public static String PARAMETER_NOT_A_NUMBER = decodeString("");

    public static String PARAMETER_SHOULD_NOT_BE_NULL = decodeString("");

    public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED = decodeString("");

    public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED_WITH_VT = decodeString("");

    public static String PDU_FRAGMENT_SMALLER_THAN_STANDARD_RPC_HEADER = decodeString("");

    public static String PDU_HEADER_LARGER_THAN_BODY = decodeString("");

    public static String PING_CHECKER_HAS_DIED = decodeString("");

    public static String PRODUCT_NAME = decodeString("");

    public static String PRODUCT_VERSION_IS = decodeString("");

    public static String PROXY_NOT_FOUND_OR_NOT_CREATED = decodeString("");

    public static String RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID = decodeString("");

    public static String RECEIVED_A_REQUEST_WITH_NO_IPID = decodeString("");

    public static String RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD = decodeString("");

    public static String RECEIVED_ON = decodeString("");

    public static String REDUCED_LOGGING = decodeString("");

    public static String RELEASER_GOT_EXCEPTION = decodeString("");

    public static String REM_OBJECT_EXPORTER_TO_STRING = decodeString("");

    public static String REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER = decodeString("");

    public static String REM_OXID_RESOLVER_TO_STRING = decodeString("");

    public static String REQUEST_HANDLER_THREAD_CREATED_FOR_CID = decodeString("");

    static Class translateClass;
    /**
     * Fields from here on have no initialiser and hold null until the static block assigns them. A
     * field added here but not assigned in the block stays null; the translation loop then skips
     * it, because null fails instanceof String, and callers read null.
     */
    public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE;
    public static String STRUCTURE_NULL_ON_SECOND_PASS;
    public static String TOO_MANY_SECURITY_BINDINGS;
    public static String TOO_MANY_STRING_BINDINGS;
    public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED;
    public static String UNABLE_TO_CREATE_LOG_FILE;
    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION;
    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM;
    public static String UNABLE_TO_RECEIVE_CALLS;
    public static String UNEXPECTED;
    public static String UNEXPECTED_INVOKING;
    public static String UNEXPECTED_USING;
    public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED;
    public static String UNIMPLEMENTED;
    public static String UNKNOWN_STRUCT_CLASS;
    public static String UNKNOWN_STRUCT_UUID;
    
    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR;
    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION;
    
    public static String TERMINATING_WITH_EXCEPTION;
    public static String WRAPPER_AROUND;

    public static String UNEXPECTED_ERROR_AT_STAGE;
    public static String UNEXPECTED_ERROR_INVOKING;
    public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL;

    public static String UNIMPLEMENTED_INVOCATION;

    /**
     * Holds the Translate service found in the static block, or null when Manager supplies none.
     * It is declared in this class, so the loop reads it too, but skips it because it is not a
     * String.
     */
    private static Translate translator;

    public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED;

    public static String UNCLAIMED_POINTER_IDS;

    public static String RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID;

    public static String RESPONSE_STATUS_NOT_OK;

    public static String RESPONSE_LENGTH_WAS_NOT_ONE;

    public static String EXECUTOR_UNEXPECTED_ERROR;

    public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU;

    public static String RPC_PROTOCOL_ERROR;

    public static String VARIANT_NOT_SUPPORTED;

    public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER;

    public static String RPC_BIND_ERROR;

    public static String RPC_BIND_PROTOCOL_ERROR;

    public static String RPC_EXPECTED_BIND_BUT_GOT;

    public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED;

    public static String TKIND_NOT_SUPPORTED;

    public static String RPC_CONNECTION_HANDLER_SEND_FAILED;

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED;

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED;

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED;

    public static String RPC_FAULT_RECEIVED;

    public static String UNKNOWN_ALIGNMENT_FOR;

    public static String REQUEST_RECEIVED_FOR_UNKNOWN_OXID;

    public static String REQUEST_RECEIVED_ON_UNKNOWN_SET;

    public static String REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT;

    public static String SECURITY_EXCEPTION_OPENING_SOCKET;

    public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT;

    public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST;

    public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS;

    public static String TOO_MANY_DIMENSIONS;

    public static String UNABLE_TO_ESTABLISH_PURE_AUTH;

    public static String THREW_NULL_POINTER_EXCEPTION;
    
    public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY;

    public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED;

   public static String UNKNOWN_COM_INTERFACE;
   
   public static String UNADVISE_ON_AND_GAVE_ERROR;

/**
 * This is the last field declared before the static block. A field with an initialiser declared
 * after that block would be set only after the translation loop had finished, and would keep its
 * untranslated text.
 */
public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION;

    static {
        // This field already has a value from its own initialiser. Assigning it again first thing
        // in the block gives the catch below this decoded text, unless the loop has replaced it
        // with a translation by the time an exception occurs.
        INTERNAL_ERROR_TRANSLATING = decodeString("");
        // decodeString keeps no state between calls, so the order of these assignments changes no
        // result. Each assignment only has to come before the translation loop, so that the loop
        // sees a String rather than null.
        SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = decodeString("");
        STRUCTURE_NULL_ON_SECOND_PASS = decodeString("");
        UNKNOWN_STRUCT_CLASS = decodeString("");
        UNKNOWN_STRUCT_UUID = decodeString("");
        TOO_MANY_SECURITY_BINDINGS = decodeString("");
        TOO_MANY_STRING_BINDINGS = decodeString("");
        TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = decodeString("");
        UNABLE_TO_CREATE_LOG_FILE = decodeString("");
        UNABLE_TO_ESTABLISH_RPC_CONNECTION = decodeString("");
        UNABLE_TO_RECEIVE_CALLS = decodeString("");
        UNEXPECTED = decodeString("");
        UNEXPECTED_INVOKING = decodeString("");
        UNEXPECTED_USING = decodeString("");
        UNEXPECTED_USING_AND_CHECK_IF_COMPILED = decodeString("");
        UNIMPLEMENTED = decodeString("");
        SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decodeString("");
        SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = decodeString("");
        TERMINATING_WITH_EXCEPTION = decodeString("");
        WRAPPER_AROUND = decodeString("");

        UNEXPECTED_ERROR_AT_STAGE = decodeString("");
        UNEXPECTED_ERROR_INVOKING = decodeString("");
        UNHANDLED_ENUM_CONNECTION_POINTS_CALL = decodeString("");

        UNIMPLEMENTED_INVOCATION = decodeString("");
        TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = decodeString("");
        UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = decodeString("");
        UNCLAIMED_POINTER_IDS = decodeString("");
        RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID = decodeString("");
        RESPONSE_STATUS_NOT_OK = decodeString("");
        RESPONSE_LENGTH_WAS_NOT_ONE = decodeString("");
        EXECUTOR_UNEXPECTED_ERROR = decodeString("");
        UNEXPECTED_MESSAGE_TYPE_IN_SPDU = decodeString("");
        RPC_PROTOCOL_ERROR = decodeString("");
        VARIANT_NOT_SUPPORTED = decodeString("");
        VARIANT_NOT_SUPPORTED_FOR_PARAMETER = decodeString("");
        RPC_BIND_ERROR = decodeString("");
        RPC_BIND_PROTOCOL_ERROR = decodeString("");
        RPC_EXPECTED_BIND_BUT_GOT = decodeString("");
        SANITY_CHECK_ON_AUTH_TYPE_FAILED = decodeString("");
        TKIND_NOT_SUPPORTED = decodeString("");
        RPC_CONNECTION_HANDLER_SEND_FAILED = decodeString("");
        RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = decodeString("");
        RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = decodeString("");
        RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = decodeString("");
        RPC_FAULT_RECEIVED = decodeString("");
        UNKNOWN_ALIGNMENT_FOR = decodeString("");
        REQUEST_RECEIVED_FOR_UNKNOWN_OXID = decodeString("");
        REQUEST_RECEIVED_ON_UNKNOWN_SET = decodeString("");
        REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT = decodeString("");
        SECURITY_EXCEPTION_OPENING_SOCKET = decodeString("");
        SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = decodeString("");
        UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = decodeString("");
        TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = decodeString("");
        TOO_MANY_DIMENSIONS = decodeString("");
        UNABLE_TO_ESTABLISH_PURE_AUTH = decodeString("");
        THREW_NULL_POINTER_EXCEPTION = decodeString("");
        THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = decodeString("");
        UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = decodeString("");
        UNKNOWN_COM_INTERFACE = decodeString("");
        UNADVISE_ON_AND_GAVE_ERROR = decodeString("");
        UNREFERENCED_NOTIFIER_GOT_EXCEPTION = decodeString("");

        // Asks Manager for a Translate implementation tied to this class. The cast is outside the
        // try, so an object of another type would raise ClassCastException without the
        // INTERNAL_ERROR_TRANSLATING prefix, still failing class initialisation.
        translator = (Translate) Manager.get(MessageStrings.class, Translate.class);
        // With no translator, every field keeps the text decodeString produced, or the literal
        // SB_VERSION holds.
        if (translator != null) { 
            // Use translated strings
            try {
                Class c = MessageStrings.class;
                // getDeclaredFields returns this class's own fields at every access level,
                // including the private translator and the Class fields, but none inherited. The
                // order is unspecified, so the textOf calls below may come in any sequence.
                Field[] fields = c.getDeclaredFields(); 
                for (int i = 0; i < fields.length; i++) {
                    // Despite the variable's name, this holds the field's name, for example
                    // ROOT_VERSION, and it is the key handed to textOf.
                    String className = fields[i].getName();
                    // get(null) reads a static field, and works here only because every field
                    // declared in this class is static. An instance field added to the class would
                    // make this throw NullPointerException, which the catch turns into a failed
                    // initialisation. No setAccessible call is needed, since the access comes from
                    // this class itself.
                    Object obj = fields[i].get(null);
                    // Skips fields holding null and values that are not Strings, such as
                    // translator and the Class fields. Only texts that already exist are offered
                    // for translation.
                    if (obj instanceof String) {
                        String s = (String)obj;
                        // Whatever textOf returns becomes the field's new value, including null.
                        fields[i].set(null, translator.textOf(className, s));
                    }
                }
            } catch (Exception e) {
                // A RuntimeException escaping a static initialiser makes the JVM throw
                // ExceptionInInitializerError at the first use of the class, and later uses get
                // NoClassDefFoundError. The message is INTERNAL_ERROR_TRANSLATING followed by the
                // caught exception's toString, that is, its class name and detail message.
                throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
            }
        }
    }

    /**
     * Fills {0} in message with arg, using MessageFormat with the default locale. A caller whose
     * argument is statically typed Object[] reaches the Object[] overload instead, where the
     * elements fill {0}, {1} and so on in turn.
     */
    public static String translate(String message, Object arg) {
        try {
            return MessageFormat.format(message, new Object[] { arg });
        } catch (Exception e) {
            // If formatting throws, for instance because arg's toString throws, the format is
            // retried with a new empty String as the only argument. A failure that does not depend
            // on arg, such as an unmatched brace in message, happens again, and this second call
            // throws it to the caller.
            Object[] args = {new String("")};
            return MessageFormat.format(message, args);
        }
    }
    
    /**
     * Boxes the flag so that a plain {0} prints true or false. A {0,choice,...} placeholder needs
     * a Number, so with this overload it throws IllegalArgumentException, and there is no fallback
     * here.
     */
    public static String translate(String message, boolean arg) {
        return MessageFormat.format(message, new Object[] { new Boolean(arg) });
    }

    /**
     * Boxes to Integer, which MessageFormat formats with the default locale's number format. With
     * an English locale, 12345 appears in a plain {0} as 12,345, while {0,number,#} gives 12345.
     */
    public static String translate(String message, int arg) {
        return MessageFormat.format(message, new Object[] { new Integer(arg) });
    }

    /**
     * Fills {0} with arg1 and {1} with arg2, both formatted as numbers in the same way as the
     * one-int overload. For the pattern {0} of {1} with arguments 3 and 10, the result is 3 of 10.
     */
    public static String translate(String message, int arg1, int arg2) {
        return MessageFormat.format(message, new Object[] { new Integer(arg1), new Integer(arg2) });
    }

    /**
     * Fills {0} and {1} with any two objects. Unlike the one-Object overload, it has no fallback,
     * so an exception from formatting reaches the caller.
     */
    public static String translate(String message, Object arg1, Object arg2) {
        return MessageFormat.format(message, new Object[] { arg1, arg2 });
    }

    /**
     * Element i of args fills {i}. A placeholder whose index is past the end of the array, or any
     * placeholder when args is null, is copied to the output unchanged: with args holding only a,
     * the pattern {0}-{1} yields a-{1}.
     */
    public static String translate(String message, Object[] args) {
        return MessageFormat.format(message, args);
    }

    /**
     * Looks up a class by fully qualified name with Class.forName. That uses the loader that
     * defined MessageStrings and runs the class's static initialisation if it has not run yet.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            // ClassNotFoundException is checked, so rethrowing its message as
            // NoClassDefFoundError, an unchecked Error, lets callers use this method without a
            // throws clause. Only the message is carried over; the original exception is not
            // attached as the cause.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    
    /**
     * Returns a string of the same length in which each character is XORed with a key chosen by
     * its index modulo five. Because XOR with the same key undoes itself, applying decodeString
     * twice to any string returns the original text. A null argument throws NullPointerException
     * at toCharArray.
     */
    private static String decodeString(String s) {
        // toCharArray returns a new array, so the XOR below works on a copy and the argument
        // string is left unchanged.
        char[] c = s.toCharArray();
        int i, len;
        for (i = 0, len = c.length; i < len; i++) {
            // This starting value is the key used when i % 5 is 4, the one remainder that none of
            // the tests below matches. For example, index 9 gives 9 % 5 = 4 and keeps this key.
            char key = 3;
            // These are separate if statements rather than an else-if chain, but i % 5 has exactly
            // one value per pass, so at most one of them assigns key. Index 7 gives 7 % 5 = 2 and
            // takes the key set by the third test.
            if (i % 5 == 0) {
                key = 72;
            }
            if (i % 5 == 1) {
                key = 46;
            }
            if (i % 5 == 2) {
                key = 84;
            }
            if (i % 5 == 3) {
                key = 104;
            }
            // XOR of two chars yields an int, hence the cast back. Every key is below 128, so only
            // the low seven bits of a character can change: a character below 128 stays below 128,
            // and one at or above 128 stays at or above it.
            c[i] = (char)(key ^ c[i]);
        }
        // Builds the result from the modified copy. The key cycle restarts on every call, so a
        // character's key depends only on its index within this one string.
        return new String(c);
    }
}

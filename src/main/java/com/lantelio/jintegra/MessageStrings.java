package com.lantelio.jintegra;

// Static message and version strings, each set by decoding a string.
class MessageStrings
{
  static Class classRef ;
  
  public static String ROOT_VERSION = decodeString( "" ) ;
  public static String SB_VERSION = "" ;
  public static String CONFIG_VERSION = MessageStrings.ROOT_VERSION+" "+MessageStrings.SB_VERSION ;
  
  public static String EXCEPTION_REJECTING_CALL = decodeString( "" ) ;
  public static String OBJECT_EXPORT_BANNED = decodeString( "" ) ;
  public static String OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED = decodeString( "" ) ;

  public static String NO_SPI_SOCKET_MANAGER = decodeString( "" ) ;
  public static String NO_SPI_DES = decodeString( "" ) ;
  public static String NO_SPI_LICENSE = decodeString( "" ) ;
  public static String NO_SPI_THREAD_MANAGER = decodeString( "" ) ;
  
  public static String NO_LICENSE = decodeString( "" ) ;
  public static String BAD_LICENSE = decodeString( "" ) ;
  public static String EXPIRED_LICENSE = decodeString( "" ) ;
  
  public static String INTERNAL_ERROR_TRANSLATING = decodeString( "" ) ;
  public static String RPC_LISTENER_STARTED = decodeString( "" ) ;
  public static String REM_OR_TS = decodeString( "" ) ;	  
    
  public static String LOGGER_THREAD_DESC = decodeString( "" ) ;
  public static String NATIVE_INIT_THREAD_DESC = decodeString( "" ) ;
  public static String PONG_THREAD_DESC = decodeString( "" ) ;
  public static String CID_RH_THREAD_DESC = decodeString( "" ) ;
  public static String RH_THREAD_DESC = decodeString( "" ) ;
  
// MESSAGE constants start here
  public static String _5L = decodeString( "" ) ;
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
  
  public static String _230L = decodeString( "" ) ;
  public static String _231L = decodeString( "" ) ;
  public static String _232L = decodeString( "" ) ;
  public static String _233L = decodeString( "" ) ;
  public static String _234L = decodeString( "" ) ;
  
  public static String _240L = decodeString( "" ) ;
  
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
  
}

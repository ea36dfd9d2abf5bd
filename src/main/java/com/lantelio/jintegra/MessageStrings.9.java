package com.lantelio.jintegra;

// A run of static message string constants, each built by the decodeString helper,
// plus a shared class reference field.
class MessageStrings
{
  static Class             classRef;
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
 
}

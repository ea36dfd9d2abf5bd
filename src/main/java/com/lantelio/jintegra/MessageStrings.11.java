package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

class MessageStrings {
    static Class classRef;
    static Class translateClass;
    public static String INTERNAL_ERROR_TRANSLATING;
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

public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION;

    static {
        INTERNAL_ERROR_TRANSLATING = decodeString("");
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

        translator = (Translate) Manager.get(classRef == null ? (classRef = loadClass(decodeString("")))
            : classRef, translateClass == null ? (translateClass = loadClass(decodeString(""))) : translateClass);
        if (translator != null) { 
            // Use translated strings
            try {
                Class c = classRef == null ? (classRef = loadClass(decodeString(""))) : classRef;
                Field[] fields = c.getDeclaredFields(); 
                for (int i = 0; i < fields.length; i++) {
                    String className = fields[i].getName();
                    Object obj = fields[i].get(null);
                    if (obj instanceof String) {
                        String s = (String)obj;
                        fields[i].set(null, translator.textOf(className, s));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
            }
        }
    }

    public static String translate(String message, Object arg) {
        try {
            return MessageFormat.format(message, new Object[] { arg });
        } catch (Exception e) {
            Object[] args = {new String("")};
            return MessageFormat.format(message, args);
        }
    }
    
    public static String translate(String message, boolean arg) {
        return MessageFormat.format(message, new Object[] { new Boolean(arg) });
    }

    public static String translate(String message, int arg) {
        return MessageFormat.format(message, new Object[] { new Integer(arg) });
    }

    public static String translate(String message, int arg1, int arg2) {
        return MessageFormat.format(message, new Object[] { new Integer(arg1), new Integer(arg2) });
    }

    public static String translate(String message, Object arg1, Object arg2) {
        return MessageFormat.format(message, new Object[] { arg1, arg2 });
    }

    public static String translate(String message, Object[] args) {
        return MessageFormat.format(message, args);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    
    private static String decodeString(String s) {
        char[] c = s.toCharArray();
        int i, len;
        for (i = 0, len = c.length; i < len; i++) {
            char key = 3;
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
            c[i] = (char)(key ^ c[i]);
        }
        return new String(c);
    }
}

/*
 * Holds the tool's user-visible texts as public static String fields, each set at class
 * initialization by passing a literal through decryptString. After all field initializers have
 * run, the static block asks Manager for a Translate service for this class. If one exists, it
 * rewrites every String field by reflection with translator.textOf(fieldName, currentText), so
 * each field's name is its lookup key. The translate overloads then fill MessageFormat
 * placeholders in these texts and box primitive arguments. The fields are non-final, so callers
 * that read them directly see translated text once Messages has initialized.
 */
package com.lantelio.java2com;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * Message strings for Java2COM, replaced by the installed Translate service when one is available.
 */
class Messages {
	public static String PRODUCT_VERSION = decryptString("");
	public static String ABOUT = decryptString("");
	public static String ABOUT_COPYRIGHT_1 = decryptString("");
	public static String ABOUT_COPYRIGHT_2 = decryptString("");	
	public static String ABOUT_DIALOG_TITLE = decryptString("");
	public static String ABOUT_PRODUCT_NAME = decryptString("");
	public static String ABOUT_TOOL_NAME = decryptString("");
	public static String ADD = decryptString("");
	public static String ADD_CLASS_NAME_MAP = decryptString("");
	public static String ADD_MEMBER_NAME_MAP = decryptString("");
	public static String ADDING_TYPE = decryptString("");
	public static String ANALYZING_CLASS = decryptString("");
	public static String AUTO_SAVE_SETTINGS_ON_EXIT = decryptString("");
	public static String CANCEL = decryptString("");
	public static String CANNOT_FIND_WRAPPER_FOR = decryptString("");
	public static String CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE = decryptString("");
	public static String CHAR_EXPECTED = decryptString("");
	public static String CLASS_DIALOG_TITLE = decryptString("");
	public static String CLOSE = decryptString("");
	public static String CLOSE_TAG_NAME_NOT_MATCHED = decryptString("");
	public static String COM_NAME = decryptString("");
	public static String COMPANY = decryptString("");
	public static String CONTACT_EMAIL = decryptString("");
	public static String CREATING_TYPE_LIB = decryptString("");
	public static String CREATING_WRAPPER_FOR = decryptString("");
	public static String DUMP_ANALYSIS = decryptString("");
	public static String EXISTING_CLASSES_INTERFACES = decryptString("");
	public static String EXISTING_NAME_CHANGES = decryptString("");
	public static String GENERATE = decryptString("");
	public static String GENERATED_WRAPPERS_WILL_NOT_COMPILE = decryptString("");
	public static String INTERNAL_ERROR_TRANSLATING = decryptString("");
	public static String JAVA_CLASS_INTERFACE = decryptString("");
	public static String JAVA_CLASSES_AND_INTERFACES = decryptString("");
	public static String LICENSE_CODE = decryptString("");
	public static String LICENSE_INFORMATION = decryptString("");
	public static String LOAD = decryptString("");
	public static String LOAD_LICENSE_DIALOG_TITLE = decryptString("");
	public static String LOAD_SETTINGS = decryptString("");
	public static String LOAD_SETTINGS_DIALOG_TITLE = decryptString("");
	public static String MAIN_DIALOG_TITLE = decryptString("");
	public static String MAIN_HELP_MESSAGE = decryptString("");
	public static String MEMBER = decryptString("");
	public static String METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD = decryptString("");
	public static String METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC = decryptString("");
	public static String NAME_EXPECTED = decryptString("");
	public static String NAME_OF_GENERATED_IDL_FILE = decryptString("");
	public static String NAMES = decryptString("");
	public static String NAMES_DIALOG_TITLE = decryptString("");
	public static String NEW_NAME = decryptString("");
	public static String OK = decryptString("");
	public static String OUTPUT_DIRECTORY = decryptString("");
	public static String OUTPUT_DIRECTORY_DIALOG_TITLE = decryptString("");
	public static String REMOVE = decryptString("");
	public static String REMOVE_SELECTED = decryptString("");
	public static String SAVE = decryptString("");
	public static String SAVE_LICENSE_DIALOG_TITLE = decryptString("");
	public static String SAVE_SETTINGS = decryptString("");
	public static String SAVE_SETTINGS_DIALOG_TITLE = decryptString("");
	public static String SETTINGS_FILE_NOT_EXIST = decryptString("");
	public static String SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED = decryptString("");
	public static String SETTINGS_LOADED_FROM = decryptString("");
	public static String SETTINGS_SAVED_TO = decryptString("");
	public static String THERE_WERE_WARNINGS = decryptString("");
	public static String TYPE_LIBRARY_NAME_NOT_SPECIFIED = decryptString("");
	public static String TYPE_LIBRARY_NAME_NO_WHITESPACE = decryptString("");	
	public static String UNEXPECTED_EXCEPTION = decryptString("");
	public static String UNEXPECTED_EXCEPTION_TEXT = decryptString("");
	public static String UNKNOWN_TH = decryptString("");
	public static String WAS_GENERATED_BY_COM2JAVA = decryptString("");
	public static String YES = decryptString("");
	
	/**
	 * Declared after all message fields, so by textual order of static initialization every field
	 * already holds its decoded text when the static block below reads it.
	 */
	private static Translate translator;
	static {
		// Manager.get receives this class and the wanted service interface; a null result leaves
		// every field with its decoded default.
		translator = (Translate) Manager.get(
			Messages.class,
			Translate.class);
		if (translator != null) {
			try {
				// The returned fields include translator itself, whose value is a Translate rather
				// than a String and is skipped; a String field holding null is skipped too,
				// because null fails instanceof.
				Field[] fields=Messages.class.getDeclaredFields();
				for (int i=0;i < fields.length;i++) {
					String key=fields[i].getName();
					// Passing null works because every field here is static, and no setAccessible
					// call is needed since the access happens inside Messages.
					Object value=fields[i].get(null);
					if ( value instanceof String ) {
						String string = (String)value;
						// The current text is handed to textOf together with the key, and whatever
						// textOf returns replaces the field's value.
						fields[i].set(null,translator.textOf(key,string));
					}
				}
			} catch (Exception ex) {
				// Any reflection or translator failure aborts class initialization; if it happens
				// on a later field, INTERNAL_ERROR_TRANSLATING may already hold its translated
				// text.
				throw new RuntimeException( INTERNAL_ERROR_TRANSLATING + ex );
			}
		}
	}
	
	/**
	 * The single argument becomes placeholder {0}, so a pattern "{0} classes" with arg1 set to 3
	 * gives "3 classes".
	 */
	public static String translate(String message, Object arg1) {
		return MessageFormat.format(message,new Object[] {arg1});
	}

	public static String translate(String message, boolean arg1) {
		// The boolean is boxed so MessageFormat can render it, giving for example "true" for {0}.
		return MessageFormat.format(message,new Object[] {new Boolean(arg1)});
	}

	public static String translate(String message, int arg1) {
		// A boxed Integer is formatted with the default locale's number format, so 1234 may appear
		// with a grouping separator such as "1,234".
		return MessageFormat.format(message,new Object[] {new Integer(arg1)});
	}

	/**
	 * The two ints fill {0} and {1} in argument order.
	 */
	public static String translate(String message, int arg1, int arg2) {
		return MessageFormat.format(message,new Object[] {new Integer(arg1),new Integer(arg2)});
	}

	public static String translate(String message, Object arg1, Object arg2) {
		return MessageFormat.format(message,new Object[] {arg1,arg2});
	}
	
	/**
	 * The caller's array is passed straight through; a placeholder whose index has no element is
	 * left in the output as written, such as "{2}".
	 */
	public static String translate(String message, Object[] args) {
		return MessageFormat.format(message, args);
	}

	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error,
	 * keeping the message but not the cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException notfound) {
			throw new NoClassDefFoundError(notfound.getMessage());
		}
	}

	/**
	 * XORs each character with one of five keys chosen by its index modulo 5; applying the same
	 * method twice returns the original string.
	 */
	private static String decryptString(String string) {
	  	char[] chars=string.toCharArray();
	  	int nchar=0;
	  	int len=chars.length;
	  	while (nchar < len) {
	  		int key;
	  		// For example, the character at index 7 uses the case 2 key, because 7 % 5 is 2.
	  		switch (nchar % 5) {
	  			case 0: key = 3; break;
	  			case 1: key = 7; break;
	  			case 2: key = 105; break;
	  			case 3: key = 91; break;
	  			default: key = 114; break;
	  		}
		  	chars[nchar]=(char)(chars[nchar] ^ key);
		  		nchar++;
	  	}
	  	return new String(chars);
	}
}

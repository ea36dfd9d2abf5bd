/*
 * Parses a small XML subset from a PushbackReader by recursion: each constructor call consumes one
 * element, from its opening '<' to its matching end tag, and builds each child by recursing on the
 * same reader. Leading '<?...>' instructions are skipped, attribute values must be double-quoted,
 * text between tags is appended to text, and a single named entity is decoded to '<'. All input
 * passes through readChar, and the helpers unread the first character they do not consume. The
 * child branch unreads two characters, so the reader needs pushback room for at least two.
 */
package com.lantelio.java2com;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class which knows how to read simple XML.
 */
class XmlElement {
    String tagName = "";

    String text = "";

    Hashtable attributes = new Hashtable();

    Vector children = new Vector();

    /**
     * Shared with every child element, each of which continues reading from where its parent
     * stopped.
     */
    PushbackReader reader;

    /**
     * Holds the last character read, after entity decoding; most helpers inspect it and then
     * unread it.
     */
    char current;

    // true when current was decoded from an entity: it is text, never markup
    boolean fromEntity;

    /**
     * End of input at any point raises EOFException, so an unclosed document never yields a
     * partial tree.
     */
    void readChar() throws IOException {
        int next = reader.read();
        if (next == -1)
            throw new EOFException();

        current = (char) next;
        // An '&' starts an entity, and fromEntity stays true for the decoded character so the text
        // loop keeps a decoded '<' as text.
        fromEntity = current == '&';
        if (fromEntity)
            readEntity();
    }

    /**
     * Collects characters up to ';' as the entity name; one name is decoded to '<', and any other
     * name throws with the UNKNOWN_TH message.
     */
    void readEntity() throws IOException {
        String name = "";
        int next = reader.read();
        if (next == -1)
            throw new EOFException();
        current = (char) next;
        while (current != ';') {
            name += current;
            next = reader.read();
            if (next == -1)
                throw new EOFException();
            current = (char) next;
        }
        if (name.equals(decryptString("")))
            current = '<';
        else
            throw new RuntimeException(Messages.translate(Messages.UNKNOWN_TH, name));
    }

    /**
     * Construct an XMLElement subtree starting at the opening '<'.
     */
    XmlElement(PushbackReader reader) throws IOException {
        this.reader = reader;
        skipDeclaration();
        readAttributes();
        // readAttributes has pushed back the character that stopped it, so this reads either the
        // '/' of a self-closing tag or '>'.
        readChar();
        if (current == '/') {
            // It's a <tag/>
            expect('>');
            return;
        } else {
            reader.unread(current); // Not a '/' so push it back.
            expect('>');
            while (true) {
                readChar();
                // Text accumulates until a real '<', which includes whitespace between child
                // elements.
                while (current != '<' || fromEntity) {
                    text += current;
                    readChar();
                }
                // Whitespace is allowed between '<' and the name or '/', so "< /tag>" is accepted
                // as an end tag.
                skipWhitespace();
                readChar();
                if (current != '/') {
                    // A nested child
                    reader.unread(current); // push back char after '<'
                    // Both characters go back so the child constructor sees its own opening '<';
                    // this is the two-character pushback the reader must support.
                    reader.unread('<');
                    children.addElement(new XmlElement(reader));
                } else {
                    // end tag
                    readEndTag();
                    return;
                }
            }
        }
    }

    /**
     * Each recursion skips one '<?' instruction, after which the next construct must again begin
     * with '<'.
     */
    private void skipDeclaration() throws IOException {
        expect('<');
        readChar();
        if (current == '?') {
            // Stops at the first '>', so the instruction ends there even if more text was
            // intended.
            while (current != '>')
                readChar();
            skipDeclaration();
            return;
        }
        reader.unread(current);
        tagName = readName();
        skipWhitespace();
    }

    private void readAttributes() throws IOException {
        skipWhitespace();
        readChar();
        // Stop reading attributes when we read an unquoted '/' or '>'.
        while (current != '/' && current != '>') {
            reader.unread(current);
            String name = readName();
            String value = "";
            // An attribute without '=' or without an opening double quote throws from expect.
            expect('=');
            expect('"');
            readChar();
            // The value ends at the next '"'; entities inside are decoded by readChar, but there
            // is no way to include a literal quote.
            while (current != '"') {
                value += current;
                readChar();
            }
            // A repeated attribute name keeps its last value.
            attributes.put(name, value);
            skipWhitespace();
            readChar();
        }
        // Leaves the '/' or '>' for the constructor to read.
        reader.unread(current);
    }

    void readEndTag() throws IOException {
        String name = readName();
        // A mismatch such as <a>...</b> throws with both names, b first and then a.
        if (!name.equals(tagName))
            throw new RuntimeException(Messages.translate(Messages.CLOSE_TAG_NAME_NOT_MATCHED, name, tagName));
        expect('>');
    }

    String readName() throws IOException {
        String name = "";
        readChar();
        // Names are made of letters, digits and '_' only, so a hyphen or colon ends the name.
        while (Character.isLetterOrDigit(current) || current == '_') {
            name += current;
            readChar();
        }
        if (current == -1)
            throw new EOFException();
        // pushback first char that doesn't belong in the name
        reader.unread(current);
        if (name.length() == 0)
            throw new RuntimeException(Messages.NAME_EXPECTED);
        return name;
    }

    void skipWhitespace() throws IOException {
        readChar();
        // Exactly one character is always pushed back, so callers resume at the first
        // non-whitespace character.
        while (current != -1 && Character.isWhitespace(current))
            readChar();
        // pushback first char that doesn't belong in the whitespace
        reader.unread(current);
    }

    /**
     * Leading whitespace is skipped, so name = "v" with spaces around '=' is accepted.
     */
    void expect(char ch) throws IOException {
        skipWhitespace();
        readChar();
        if (current != ch)
            throw new RuntimeException(Messages.translate(Messages.CHAR_EXPECTED, new Character(ch)));
    }

  /**
   * Uses the same position-modulo-5 XOR scheme as the other classes, with its own five keys.
   */
  private static String decryptString(String string) {
  	char[] chars=string.toCharArray();
  	int nchar=0;
  	int len=chars.length;
  	while (nchar < len) {
  		int key;
  		switch (nchar % 5) {
  			case 0: key = 8; break;
  			case 1: key = 1; break;
  			case 2: key = 39; break;
  			case 3: key = 82; break;
  			default: key = 51; break;
  		}
	  	chars[nchar]=(char)(chars[nchar] ^ key);
	  		nchar++;
  	}
  	return new String(chars);
  }
}

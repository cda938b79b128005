/*
 * Collects the text of each XML element during a SAX parse and passes it, with the element's local
 * name, to the callback when the element closes. startDocument creates the buffer, so it must run
 * before any text or start tag is handled.
 */
package com.talvalio.http;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParseHandler extends DefaultHandler {
    private StringBuffer accumulator;
    private ParseCallback callback;

    public XMLParseHandler(ParseCallback callback) {
        this.callback = callback;
    }

    public void characters(char[] ch, int start, int length) {
        // One text node may arrive in several chunks, so chunks are appended rather than replacing
        // the buffer.
        accumulator.append(ch, start, length);
    }

    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        callback.onParse(localName, accumulator.toString());
    }

    public void startDocument() throws SAXException {
        super.startDocument();
        accumulator = new StringBuffer();
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        accumulator.setLength(0);
    }

    public interface ParseCallback {
        public void onParse(String tag, String value);
    }

}

/*
 * Small replacement for the maker's com.caldazo.xml library, written from
 * this code's calls: parses a document with the JDK's SAX parser.
 */
package com.caldazo.xml.sax;

import com.caldazo.xml.common.ParsingException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML documents, handing their elements to the broker of its
 * {@link #handler}.
 */
public class GenericSAXParser {

    protected final Handler handler = new Handler();

    public void parse(InputStream in) throws ParsingException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (SAXException e) {
            Exception cause = e.getException();
            if (cause instanceof ParsingException) {
                throw (ParsingException) cause;
            }
            throw new ParsingException(e);
        } catch (Exception e) {
            throw new ParsingException(e);
        }
    }

    /**
     * SAX handler that gathers each element's text and sends the events to
     * the broker.
     */
    public static class Handler extends DefaultHandler {

        private GenericSAXBroker broker;
        private final Deque<StringBuilder> texts = new ArrayDeque<>();

        public GenericSAXBroker getGenericSAXBroker() {
            return broker;
        }

        public void setGenericSAXBroker(GenericSAXBroker broker) throws ParsingException {
            if (broker == null) {
                throw new ParsingException("The broker is null.");
            }
            this.broker = broker;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            texts.push(new StringBuilder());
            try {
                broker.startElement(qName, attributes);
            } catch (ParsingException e) {
                throw new SAXException(e);
            }
        }

        public void characters(char[] ch, int start, int length) {
            if (!texts.isEmpty()) {
                texts.peek().append(ch, start, length);
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            try {
                broker.endElement(qName, texts.pop().toString().trim());
            } catch (ParsingException e) {
                throw new SAXException(e);
            }
        }
    }
}

/*
 * Runs a SAX parse of a file and passes each parse event to a ContentHandler that the caller
 * supplies, so the caller sees only SAX and I/O exceptions.
 */
package xml.reader;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DefaultXMLReader {

	/**
	 * Parses the file with a namespace aware SAX parser, handing its events to handler.
	 */
	public static void read(File f, ContentHandler handler) throws SAXException, IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(f.toURI().toString()));
		} catch (ParserConfigurationException e) {
			// Parser setup failures are wrapped so that the method throws only SAXException and
			// IOException.
			throw new SAXException(e);
		}
	}
}

/*
 * Parses event XML once into a DOM, then reads and edits elements by tag name on that document.
 */
package Services;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An event as XML text, e.g.
 * <pre>
 * &lt;event&gt;
 *   &lt;id&gt;CTRL_STATE&lt;/id&gt;
 *   &lt;messageClass&gt;1&lt;/messageClass&gt;
 *   &lt;params&gt;&lt;param&gt;0&lt;/param&gt;&lt;param&gt;Degraded&lt;/param&gt;&lt;/params&gt;
 * &lt;/event&gt;
 * </pre>
 * A tag is looked up by name anywhere in the event; the first element with that name counts.
 */
public class LogXMLParser {

	/**
	 * The parsed document holds all state. Every getter and setter searches it again.
	 */
	private Document document;

	/**
	 * Text that is not well-formed XML throws SAXException.
	 */
	public LogXMLParser(String xml) throws ParserConfigurationException, SAXException, IOException {
		// Parsing happens in the constructor, so a parser object always holds a complete document.
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * The text of the first element named tag, or null when there is none.
	 */
	public String getTagValue(String tag) {
		NodeList nodes = document.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return null;
		}
		// getTextContent joins the text of all descendants: for the example above,
		// getTagValue("params") returns "0Degraded".
		return nodes.item(0).getTextContent();
	}

	/**
	 * Sets the text of the first element named tag, or adds the element to the event when absent.
	 */
	public void setTagValue(String tag, String value) {
		NodeList nodes = document.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			Element element = document.createElement(tag);
			element.setTextContent(value);
			// An absent tag is added as the last child of the root element, so a later getTagValue
			// finds it.
			document.getDocumentElement().appendChild(element);
		} else {
			nodes.item(0).setTextContent(value);
		}
	}

	/**
	 * The text of every param element, in document order.
	 */
	public String[] getParams() {
		// The search covers the whole document, so param elements outside params also count. A
		// missing params element gives an empty array, not null.
		NodeList nodes = document.getElementsByTagName("param");
		String[] params = new String[nodes.getLength()];
		for (int i = 0; i < params.length; i++) {
			params[i] = nodes.item(i).getTextContent();
		}
		return params;
	}

	/**
	 * The messageClass element as an int; an event without one throws NullPointerException.
	 */
	public int getMessageClass() {
		// Surrounding whitespace is trimmed before parsing, and text that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(getTagValue("messageClass").trim());
	}
}

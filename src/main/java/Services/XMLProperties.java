/*
 * Loads key and value pairs from an XML file into a map once, in the constructor. Afterwards the
 * only access is a lookup by key.
 */
package Services;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Key to text pairs read from an XML file whose root element rootName holds blockName entries,
 * each with a key element and a value element, e.g.
 * <pre>
 * &lt;StringVARsList&gt;
 *   &lt;StringVars&gt;&lt;key&gt;CTRL&lt;/key&gt;&lt;value&gt;Controller&lt;/value&gt;&lt;/StringVars&gt;
 * &lt;/StringVARsList&gt;
 * </pre>
 * Keys and values are taken as written, whitespace included. A file that is missing, is not XML
 * or has another root element throws IllegalArgumentException, since Localization has no other
 * set to use once it has fallen back to "en".
 */
public class XMLProperties {

	private HashMap<String, String> properties = new HashMap<String, String>();

	/**
	 * Any parse or I/O failure becomes an IllegalArgumentException that names the file.
	 */
	public XMLProperties(String fileName, String rootName, String blockName) {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read " + fileName, e);
		}
		Element root = document.getDocumentElement();
		if (!root.getTagName().equals(rootName)) {
			throw new IllegalArgumentException(fileName + ": root element is not " + rootName);
		}
		// The search covers blocks at any depth under the root, not just its children.
		NodeList blocks = root.getElementsByTagName(blockName);
		for (int i = 0; i < blocks.getLength(); i++) {
			Element block = (Element) blocks.item(i);
			// Each block takes its first key and first value element. A block that lacks either
			// throws NullPointerException. When keys repeat, the later block wins.
			properties.put(block.getElementsByTagName("key").item(0).getTextContent(),
					block.getElementsByTagName("value").item(0).getTextContent());
		}
	}

	/**
	 * The result is null for a key the file does not define.
	 */
	public String getProperty(String key) {
		return properties.get(key);
	}
}

package com.SoldeBex.Tools;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML documents with the JDK DOM: make, read, write, walk.
 */
public class Tools_XML
{
	/** @return a new empty document */
	public static Document createDocument() throws Exception
	{
		return builder().newDocument();
	}

	/** Reads the XML file at the path. */
	public static Document readDocument(String path) throws Exception
	{
		return builder().parse(new File(path));
	}

	/** Reads a document from XML text. */
	public static Document readDocumentFromString(String xml) throws Exception
	{
		return builder().parse(new InputSource(new StringReader(xml)));
	}

	/** Writes the document, indented, to the file at the path (UTF-8). */
	public static void writeDocumentToFile(Document document, String path) throws Exception
	{
		Transformer t = transformer(true);
		t.transform(new DOMSource(document), new StreamResult(new File(path)));
	}

	/** @return the document as XML text */
	public static String writeDocumentToString(Document document) throws Exception
	{
		StringWriter writer = new StringWriter();
		transformer(false).transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/** @return the direct child elements of the element with this tag name, in order */
	public static ArrayList<Element> getChildListWithTagName(Element element, String tagName)
	{
		ArrayList<Element> result = new ArrayList<Element>();
		if (element == null)
		{
			return result;
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tagName))
			{
				result.add((Element) child);
			}
		}
		return result;
	}

	/** Appends a comment holding the text to the element. */
	public static void addBlockComment(Element element, String text)
	{
		String body = (text == null) ? "" : text;
		// "--" may not stand inside an XML comment, nor may it end with "-"
		while (body.contains("--"))
		{
			body = body.replace("--", "- -");
		}
		element.appendChild(element.getOwnerDocument().createComment(" " + body + " "));
	}

	//--------------------------------------------------------------------------

	protected static DocumentBuilder builder() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setExpandEntityReferences(false);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		return factory.newDocumentBuilder();
	}

	protected static Transformer transformer(boolean indent) throws Exception
	{
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		Transformer t = factory.newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		if (indent)
		{
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		}
		return t;
	}
}

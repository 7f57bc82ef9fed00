package app.lorvirio

import java.io.ByteArrayInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.xml.sax.SAXException

/** Read access to the files of an IDE config dir or settings export, by relative name. */
interface FileTree {
    /** The names of the `.xml` files directly in [dir], sorted. */
    fun listXmlFileNames(dir: String): List<String>

    /** A relative file's bytes, or null when it is missing or refused. */
    fun readFile(name: String): ByteArray?
}

/** The root element of the XML file [name], or null when it is missing or not well-formed. */
fun FileTree.readXml(name: String): Element? = try {
    readFile(name)?.let { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ByteArrayInputStream(it)).documentElement }
} catch (e: SAXException) {
    null
}

fun Element.children(tag: String): List<Element> =
    (0 until childNodes.length).map(childNodes::item).filterIsInstance<Element>().filter { it.tagName == tag }

/** The attribute's value, or null when it is absent. */
fun Element.attr(name: String): String? = getAttributeNode(name)?.value

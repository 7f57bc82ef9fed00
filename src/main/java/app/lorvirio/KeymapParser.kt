package app.lorvirio

import com.altatix.client.response.ide.IdeKeymapActionResponse
import com.altatix.client.response.ide.IdeKeymapResponse
import com.altatix.idesettings.IdeOs
import com.altatix.idesettings.ParsedKeymap
import org.w3c.dom.Element

/** Parses the keymaps of a JetBrains config dir or settings export and marks the active one. */
class KeymapParser(private val os: IdeOs, private val desktop: String?) {
    /** Each keymap file of [tree], then the active keymap if no file holds it (a bundled one). */
    fun parse(tree: FileTree, sourceIde: String, installed: Boolean): List<IdeKeymapResponse> {
        val active = activeKeymap(tree)
        val keymaps = tree.listXmlFileNames("keymaps").mapNotNull { parseKeymap(tree.readXml("keymaps/$it")) }
        val bundled = ParsedKeymap(active, null, emptyList()).takeIf { keymaps.none { it.name == active } }
        return (keymaps + listOfNotNull(bundled)).map {
            IdeKeymapResponse(it.name, it.parent, sourceIde, installed, active = it.name == active, it.actions)
        }
    }

    /** Null for a file that is missing, refused, not well-formed or not a keymap. */
    private fun parseKeymap(root: Element?): ParsedKeymap? {
        if (root?.tagName != "keymap") return null
        val actions = root.children("action").map { action ->
            IdeKeymapActionResponse(action.getAttribute("id"), action.children("keyboard-shortcut").map {
                listOfNotNull(it.attr("first-keystroke"), it.attr("second-keystroke")).joinToString(", ")
            })
        }
        return ParsedKeymap(root.getAttribute("name"), root.attr("parent"), actions)
    }

    /** Current IDEs keep the active keymap per OS, older ones in options/keymap.xml; else it is the stock one. */
    private fun activeKeymap(tree: FileTree): String =
        listOf("options/${os.folder}/keymap.xml", "options/keymap.xml").firstNotNullOfOrNull {
            (tree.readXml(it)?.getElementsByTagName("active_keymap")?.item(0) as Element?)?.attr("name")
        } ?: os.stockKeymap(desktop)
}

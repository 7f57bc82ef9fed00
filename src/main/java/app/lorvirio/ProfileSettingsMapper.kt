package app.lorvirio

/** Maps a JetBrains tree's `options` XML files to settings: "component.option" → value. */
object ProfileSettingsMapper {
    /** The editor files are always read; the IDE's other options files only when [includeIdeSettings]. */
    fun map(tree: FileTree, includeIdeSettings: Boolean): Map<String, String> =
        tree.listXmlFileNames("options").filter { includeIdeSettings || it.startsWith("editor") }
            .mapNotNull { tree.readXml("options/$it") }
            .flatMap { it.children("component") }
            .flatMap { component ->
                component.children("option").mapNotNull { option ->
                    option.attr("value")?.let { "${component.getAttribute("name")}.${option.getAttribute("name")}" to it }
                }
            }.toMap()
}

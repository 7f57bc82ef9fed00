package app.lorvirio

import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.name

/** A [FileTree] over a real IDE config directory, capped at 500 `.xml` names per listing and a 2 MB read per file. */
class RootedFileTree(private val root: Path) : FileTree {
    override fun listXmlFileNames(dir: String): List<String> {
        val target = root.resolve(dir)
        if (!Files.isDirectory(target)) return emptyList()
        return Files.list(target).use { files ->
            files.filter { it.isXmlFile() }.map { it.name }.sorted().limit(500).toList()
        }
    }

    /** Reads a relative file under the root, refusing anything that escapes it or is over 2 MB. */
    override fun readFile(name: String): ByteArray? {
        // Normalizing first collapses ".." segments, so the startsWith check sees the real target.
        val target = root.resolve(name).normalize()
        // Escaping paths, non-files and files over 2 MB all return null, not an exception.
        if (!target.startsWith(root) || !Files.isRegularFile(target) || Files.size(target) > 2 * 1024 * 1024) return null
        return Files.readAllBytes(target)
    }

    private fun Path.isXmlFile(): Boolean = Files.isRegularFile(this) &&
        name.endsWith(".xml", ignoreCase = true)
}

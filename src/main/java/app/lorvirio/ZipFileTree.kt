package app.lorvirio

import java.io.Closeable
import java.nio.file.Path
import java.util.zip.ZipException
import java.util.zip.ZipFile
import kotlin.io.path.name

/** A [FileTree] over an uploaded settings zip, capped at 500 `.xml` names per listing and a 2 MB read per file. */
class ZipFileTree private constructor(private val zip: ZipFile) : FileTree, Closeable {
    override fun listXmlFileNames(dir: String): List<String> = zip.stream()
        .filter { !it.isDirectory && it.name.startsWith("$dir/") }
        .map { it.name.substring(dir.length + 1) }
        .filter { '/' !in it && it.endsWith(".xml", ignoreCase = true) }
        .sorted().limit(500).toList()

    override fun readFile(name: String): ByteArray? {
        val entry = zip.getEntry(name)?.takeIf { !it.isDirectory && it.size <= 2 * 1024 * 1024 } ?: return null
        return zip.getInputStream(entry).use { it.readAllBytes() }
    }

    override fun close() = zip.close()

    companion object {
        /** A file that is not a zip is refused with a 400. */
        fun open(path: Path): ZipFileTree = try {
            ZipFileTree(ZipFile(path.toFile()))
        } catch (e: ZipException) {
            throw ApiException(400, "“${path.name}” is not a zip file and cannot be read as JetBrains settings.")
        }
    }
}

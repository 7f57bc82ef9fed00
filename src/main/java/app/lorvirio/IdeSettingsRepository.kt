package app.lorvirio

import com.altatix.client.response.ide.IdeKeymapsResponse
import com.altatix.client.response.ide.IdeProfileResponse
import com.altatix.client.response.ide.IdeProfilesResponse
import com.altatix.idesettings.IdeConfigFolders
import com.altatix.idesettings.IdeOs
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

/**
 * [IdeSettingsApi] backed by the local IDE/editor configuration on disk.
 *
 * All file I/O is blocking, so it runs on [Dispatchers.IO] via `runInterruptible`,
 * which also lets it be cancelled.
 */
class IdeSettingsRepository(
    private val folders: IdeConfigFolders,
    os: IdeOs,
    desktop: String?,
) : IdeSettingsApi {

    /** Builds a repository for the current user's home directory, OS and desktop environment. */
    companion object Factory {
        fun create(): IdeSettingsRepository {
            val os = IdeOs.fromOsName()
            return IdeSettingsRepository(
                folders = IdeConfigFolders(Path.of(System.getProperty("user.home")), os, System::getenv),
                os = os,
                desktop = System.getenv("XDG_CURRENT_DESKTOP")
            )
        }
    }

    /**
     * Built once from the OS and desktop and reused for every call on this repository.
     */
    private val parser = KeymapParser(os, desktop)

    override suspend fun getKeymaps(): IdeKeymapsResponse =
        runInterruptible(Dispatchers.IO) { collectKeymaps() }

    override suspend fun importKeymap(path: Path, name: String): IdeKeymapsResponse =
        runInterruptible(Dispatchers.IO) { readKeymapFile(path, name) }

    override suspend fun getProfiles(): IdeProfilesResponse =
        runInterruptible(Dispatchers.IO) { collectProfiles() }

    override suspend fun importProfile(path: Path, name: String): IdeProfileResponse =
        runInterruptible(Dispatchers.IO) { readProfileFile(name, path) }

    /** Parses the keymaps of every installed JetBrains config dir. */
    private fun collectKeymaps(): IdeKeymapsResponse {
        // Keymaps from all config dirs are concatenated in folder order; no folders gives an empty
        // list.
        val parsed = folders.getIdeFolders().flatMap { folder ->
            parser.parse(RootedFileTree(folder.path), folder.label, installed = true)
        }
        return IdeKeymapsResponse(keymaps = parsed)
    }

    /**
     * Parses the keymaps of one uploaded file, as not installed.
     */
    private fun readKeymapFile(path: Path, label: String): IdeKeymapsResponse =
        ZipFileTree.open(path).use { tree ->
            IdeKeymapsResponse(keymaps = parser.parse(tree, sourceIde = label, installed = false))
        }

    /**
     * Profiles = JetBrains config dirs + VS Code flavors. Each JetBrains config dir
     * maps its settings via [ProfileSettingsMapper] and its keymaps via [parser].
     * VS Code settings are mapped by [VsCodeSettingsMapper].
     */
    private fun collectProfiles(): IdeProfilesResponse {
        // Read once and applied to every JetBrains folder in this call.
        val includeIdeSettings = folders.shouldIncludeIdeSettings()
        val jetbrains = folders.getIdeFolders().map { folder ->
            // The same tree is shared by both the settings mapping and keymap parsing.
            val tree = RootedFileTree(folder.path)
            IdeProfileResponse(
                id = "jetbrains:${folder.label}",
                name = folder.label,
                ide = "jetbrains",
                settings = ProfileSettingsMapper.map(tree, includeIdeSettings),
                keymaps = parser.parse(tree, sourceIde = folder.label, installed = true)
            )
        }
        val vscode = folders.getVsCodeFolders().map { folder -> VsCodeSettingsMapper.toProfile(folder) }
        // JetBrains profiles always come before VS Code ones.
        return IdeProfilesResponse(profiles = jetbrains + vscode)
    }

    /**
     * Imports an uploaded backup as a profile: a [ZipFileTree] unless the [name] ends in
     * `.json` or `.jsonc`, else the VS Code settings file.
     */
    private fun readProfileFile(name: String, path: Path): IdeProfileResponse {
        // Any name not ending in .json or .jsonc, including one with no extension, is opened as a
        // zip.
        if (!name.endsWith(".json", ignoreCase = true) && !name.endsWith(".jsonc", ignoreCase = true)) {
            // use closes the zip when the block ends, so settings and keymaps must both be read
            // inside it.
            return ZipFileTree.open(path).use { zipTree ->
                IdeProfileResponse(
                    id = "jetbrains:upload:$name",
                    name = name,
                    ide = "jetbrains",
                    settings = ProfileSettingsMapper.map(zipTree, includeIdeSettings = false),
                    keymaps = parser.parse(zipTree, sourceIde = name, installed = false)
                )
            }
        }

        // The limit is 2 × 1024 × 1024 = 2,097,152 bytes. Larger files are rejected with a 400
        // before readAllBytes loads them into memory.
        if (Files.size(path) > 2 * 1024 * 1024) {
            throw ApiException(400, "“$name” is larger than 2 MB and cannot be read as a VS Code settings file.")
        }
        return VsCodeSettingsMapper.toProfile(Files.readAllBytes(path), name)
    }
}

package com.altatix.idesettings

import java.nio.file.Path
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name

/** Finds the installed JetBrains IDEs' and VS Code flavors' config dirs under the user's config base. */
class IdeConfigFolders(private val home: Path, os: IdeOs, private val env: (String) -> String?) {
    private val base: Path = when (os) {
        IdeOs.LINUX -> env("XDG_CONFIG_HOME")?.let(Path::of) ?: home.resolve(".config")
        IdeOs.MAC -> home.resolve("Library/Application Support")
        IdeOs.WINDOWS -> env("APPDATA")?.let(Path::of) ?: home.resolve("AppData/Roaming")
    }

    /** The dirs in `<base>/JetBrains` named with a release version (IntelliJIdea2024.1), sorted. */
    fun getIdeFolders(): List<IdeConfigFolder> = base.resolve("JetBrains").takeIf { it.isDirectory() }?.listDirectoryEntries()
        .orEmpty().filter { it.isDirectory() && it.name.matches(Regex(".*\\d{4}\\.\\d+")) }.sorted().map { IdeConfigFolder(it.name, it) }

    /** VS Code, VS Code Insiders and VSCodium, in that order, where their User dir exists. */
    fun getVsCodeFolders(): List<VsCodeConfigFolder> = listOf(
        VsCodeConfigFolder("VS Code", base.resolve("Code/User"), home.resolve(".vscode/extensions")),
        VsCodeConfigFolder("VS Code Insiders", base.resolve("Code - Insiders/User"), home.resolve(".vscode-insiders/extensions")),
        VsCodeConfigFolder("VSCodium", base.resolve("VSCodium/User"), home.resolve(".vscode-oss/extensions")),
    ).filter { it.userDir.isDirectory() }

    /** Whether INCLUDE_IDE_SETTINGS is "true" (any case): profiles then carry all IDE settings. */
    fun shouldIncludeIdeSettings(): Boolean = env("INCLUDE_IDE_SETTINGS").equals("true", ignoreCase = true)
}

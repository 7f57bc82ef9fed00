package com.altatix.idesettings

import java.nio.file.Path

/** An installed VS Code flavor's config dirs: the user settings dir and the installed extensions dir. */
data class VsCodeConfigFolder(val label: String, val userDir: Path, val extensionsDir: Path)

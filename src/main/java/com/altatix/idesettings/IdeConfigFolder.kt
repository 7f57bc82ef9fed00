package com.altatix.idesettings

import java.nio.file.Path

/** An installed JetBrains IDE's config dir; [label] is the folder's name, e.g. IntelliJIdea2024.1. */
data class IdeConfigFolder(val label: String, val path: Path)

package com.altatix.idesettings

/** OS family, with its folder name and the name of its stock keymap. */
enum class IdeOs(val folder: String) {
    MAC("mac"),
    WINDOWS("windows"),
    LINUX("linux");

    fun stockKeymap(desktop: String?): String = when (this) {
        MAC -> "Mac OS X 10.5+"
        // The dollar is escaped, so this is the literal text "$default", not a string template.
        WINDOWS -> "\$default"
        // KDE is checked before GNOME, so a desktop value naming both picks KDE; a null desktop
        // falls through to XWin.
        LINUX -> when {
            desktop.orEmpty().contains("KDE", ignoreCase = true) -> "Default for KDE"
            desktop.orEmpty().contains("GNOME", ignoreCase = true) -> "Default for GNOME"
            else -> "Default for XWin"
        }
    }

    companion object {
        /**
         * Maps a `os.name` system-property value to an [IdeOs]. Defaults to the host OS.
         */
        fun fromOsName(name: String = System.getProperty("os.name") ?: ""): IdeOs = when {
            // Matches "Mac OS X" values as well as any name containing "darwin".
            name.startsWith("Mac", ignoreCase = true) || name.contains("darwin", ignoreCase = true) -> MAC
            name.startsWith("Windows", ignoreCase = true) -> WINDOWS
            else -> LINUX
        }
    }
}

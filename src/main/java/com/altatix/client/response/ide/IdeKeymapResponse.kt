package com.altatix.client.response.ide

/** A keymap of an IDE, whether that IDE is installed, and whether it is the active keymap. */
data class IdeKeymapResponse(
    val name: String,
    val parent: String?,
    val sourceIde: String,
    val installed: Boolean,
    val active: Boolean,
    val actions: List<IdeKeymapActionResponse>,
)

package com.altatix.idesettings

import com.altatix.client.response.ide.IdeKeymapActionResponse

/** A parsed keymap — its name, optional parent keymap, and its actions. */
data class ParsedKeymap(
    val name: String,
    val parent: String?,
    val actions: List<IdeKeymapActionResponse>,
)

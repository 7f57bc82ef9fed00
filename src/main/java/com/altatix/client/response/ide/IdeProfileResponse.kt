package com.altatix.client.response.ide

/** An IDE's settings, as "key" to its value, and its keymaps. */
data class IdeProfileResponse(
    val id: String,
    val name: String,
    val ide: String,
    val settings: Map<String, String>,
    val keymaps: List<IdeKeymapResponse> = emptyList(),
)

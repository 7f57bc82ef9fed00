package com.altatix.client.response.ide

/** The keymaps found. */
data class IdeKeymapsResponse(val keymaps: List<IdeKeymapResponse>)

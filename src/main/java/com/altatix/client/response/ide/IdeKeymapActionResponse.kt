package com.altatix.client.response.ide

/** An action and its keyboard shortcuts, e.g. "ctrl C" or "ctrl K, ctrl C". */
data class IdeKeymapActionResponse(val id: String, val shortcuts: List<String>)

package com.altatix.client.response.ide

/** The profiles found. */
data class IdeProfilesResponse(val profiles: List<IdeProfileResponse>)

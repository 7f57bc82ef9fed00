package app.lorvirio

import com.altatix.client.response.ide.IdeProfileResponse
import com.altatix.idesettings.VsCodeConfigFolder
import java.nio.file.Files
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Maps VS Code settings, which may hold comments and trailing commas, to a "vscode" profile. */
object VsCodeSettingsMapper {
    @OptIn(ExperimentalSerializationApi::class)
    private val json = Json { allowComments = true; allowTrailingComma = true }

    /** An installed flavor's profile, from its `settings.json`; none when that file is missing. */
    fun toProfile(folder: VsCodeConfigFolder): IdeProfileResponse {
        val file = folder.userDir.resolve("settings.json")
        val settings = if (Files.isRegularFile(file)) settingsOf(Files.readAllBytes(file), "settings.json") else emptyMap()
        return IdeProfileResponse("vscode:${folder.label}", folder.label, "vscode", settings)
    }

    fun toProfile(bytes: ByteArray, name: String): IdeProfileResponse =
        IdeProfileResponse("vscode:upload:$name", name, "vscode", settingsOf(bytes, name))

    /** Each top-level key → a string's own text, else the value's JSON text. */
    private fun settingsOf(bytes: ByteArray, name: String): Map<String, String> {
        val root = try { json.parseToJsonElement(bytes.decodeToString()) } catch (e: SerializationException) { null }
        if (root !is JsonObject) throw ApiException(400, "“$name” is not a JSON object and cannot be read as a VS Code settings file.")
        return root.mapValues { (_, value) -> if (value is JsonPrimitive && value.isString) value.content else value.toString() }
    }
}

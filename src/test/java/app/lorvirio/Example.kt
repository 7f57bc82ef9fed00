package app.lorvirio

import java.nio.file.Path
import kotlinx.coroutines.runBlocking

/** Prints this user's keymaps and profiles, then what each file named on the command line imports. */
fun main(args: Array<String>) = runBlocking {
    val api: IdeSettingsApi = IdeSettingsRepository.create()
    println(api.getKeymaps())
    println(api.getProfiles())
    for (path in args.map(Path::of)) {
        val name = path.fileName.toString()
        try {
            if (!Regex("(?i).*\\.jsonc?").matches(name)) println(api.importKeymap(path, name))
            println(api.importProfile(path, name))
        } catch (e: ApiException) {
            println("${e.statusCode}: ${e.message}")
        }
    }
}

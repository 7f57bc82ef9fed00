/*
 * Tests the settings API on Linux with a KDE desktop by writing JetBrains and VS Code config files
 * under a temporary home dir, or into an uploaded zip. Each test creates its files through write
 * and zip, then calls an API built by api, whose env map answers IdeConfigFolders' environment
 * lookups. The expected values follow the parsers: keymap files plus a stock active keymap,
 * settings keyed "component.option", and VS Code values kept as text.
 */
package app.lorvirio

import com.altatix.client.response.ide.IdeKeymapActionResponse
import com.altatix.client.response.ide.IdeKeymapResponse
import com.altatix.idesettings.IdeConfigFolders
import com.altatix.idesettings.IdeOs
import com.altatix.idesettings.IdeOs.*
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.createDirectories
import kotlin.io.path.outputStream
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir

/**
 * Only keyboard-shortcut children are read, so the mouse shortcut is dropped and the two
 * keystrokes join as "ctrl K, ctrl C"; Cut has no shortcuts, so its list is empty.
 */
private const val KEYMAP = """<keymap name="Mine" parent="P"><action id="Copy"><keyboard-shortcut first-keystroke="ctrl K"
second-keystroke="ctrl C"/><mouse-shortcut keystroke="b"/></action><action id="Cut"/></keymap>"""
/**
 * activeKeymap searches all descendants with getElementsByTagName, so the nesting depth does not
 * matter.
 */
private const val ACTIVE = """<a><b><active_keymap name="Mine"/></b></a>"""
/**
 * The folder name ends in 2024.1, so it matches the versioned-folder regex.
 */
private const val IDE = ".config/JetBrains/Idea2024.1"
private val ACTIONS = listOf(IdeKeymapActionResponse("Copy", listOf("ctrl K, ctrl C")), IdeKeymapActionResponse("Cut", emptyList()))

class IdeSettingsRepositoryTest {
    @TempDir
    lateinit var home: Path

    // With no XDG_CONFIG_HOME in env, the base dir is home/.config, where IDE lies.
    private fun api(env: Map<String, String> = emptyMap()): IdeSettingsApi =
        IdeSettingsRepository(IdeConfigFolders(home, LINUX, env::get), LINUX, "KDE")

    private fun write(name: String, text: String) = home.resolve(name).also { it.parent.createDirectories(); it.writeText(text) }

    // Every call writes home/up.zip, so a second call in the same test overwrites the first.
    private fun zip(vararg entries: Pair<String, String>) = home.resolve("up.zip").also { file ->
        ZipOutputStream(file.outputStream()).use { out -> entries.forEach { out.putNextEntry(ZipEntry(it.first)); out.write(it.second.toByteArray()) } }
    }

    @Test
    fun getKeymapsListsEachIdesKeymapsAndTheActiveOne() = runBlocking {
        write("$IDE/keymaps/Mine.xml", KEYMAP)
        write("$IDE/options/linux/keymap.xml", ACTIVE)
        // Py2023.3 has neither keymap files nor an active setting, so its only keymap is the stock
        // one for KDE, with no parent and no actions, marked active.
        home.resolve(".config/JetBrains/Py2023.3").createDirectories()
        val stock = IdeKeymapResponse("Default for KDE", null, "Py2023.3", installed = true, active = true, emptyList())
        assertEquals(listOf(IdeKeymapResponse("Mine", "P", "Idea2024.1", true, true, ACTIONS), stock), api().getKeymaps().keymaps)
    }

    @Test
    fun importKeymapReadsAZipAndRefusesAnythingElse() = runBlocking {
        // a.xml's root is not a keymap, so it is dropped; options/keymap.xml is the older place
        // for the active keymap.
        val zip = zip("keymaps/Mine.xml" to KEYMAP, "keymaps/a.xml" to "<a/>", "options/keymap.xml" to ACTIVE)
        assertEquals(listOf(IdeKeymapResponse("Mine", "P", "up", false, true, ACTIONS)), api().importKeymap(zip, "up").keymaps)
        assertEquals(400, assertFailsWith<ApiException> { api().importKeymap(write("x", "x"), "x") }.statusCode)
    }

    @Test
    fun getProfilesListsJetBrainsThenVsCodeSettings() = runBlocking {
        // Option b has no value and is skipped; only editor files are read unless
        // INCLUDE_IDE_SETTINGS is set, which matches "TRUE" because case is ignored.
        write("$IDE/options/editor.xml", """<a><component name="E"><option name="n" value="1"/><option name="b"/></component></a>""")
        write("$IDE/options/ide.xml", """<a><component name="I"><option name="n" value="2"/></component></a>""")
        // The comment and the trailing comma are accepted; 14 keeps its JSON text, and "c" gives
        // its content without quotes.
        write(".config/Code/User/settings.json", "{\n // c\n \"a\": 14, \"b\": \"c\",\n}")
        val profiles = api().getProfiles().profiles
        assertEquals("jetbrains:Idea2024.1 {E.n=1}, vscode:VS Code {a=14, b=c}", profiles.joinToString { "${it.id} ${it.settings}" })
        assertEquals(mapOf("E.n" to "1", "I.n" to "2"), api(mapOf("INCLUDE_IDE_SETTINGS" to "TRUE")).getProfiles().profiles[0].settings)
    }

    @Test
    fun importProfileReadsAZipOrAVsCodeFileAndRefusesMistakes() = runBlocking {
        assertEquals(ACTIONS, api().importProfile(zip("keymaps/Mine.xml" to KEYMAP), "up").keymaps[0].actions)
        // A non-string value such as an array is kept as its JSON text.
        assertEquals("vscode {a=[1]}", api().importProfile(write("s.jsonc", "{\"a\": [1], // c\n}"), "s.jsonc").run { "$ide $settings" })
        // One byte over 2 MB, and text that is not JSON: both must be refused with 400.
        for ((name, text) in listOf("big.json" to " ".repeat(2 * 1024 * 1024 + 1), "bad.json" to "x")) {
            assertEquals(400, assertFailsWith<ApiException> { api().importProfile(write(name, text), name) }.statusCode)
        }
    }

    @Test
    fun osRulesPickTheOsAndItsStockKeymap() {
        assertEquals(listOf(MAC, MAC, WINDOWS, LINUX), listOf("Mac OS X", "darwin", "Windows 11", "Linux").map { IdeOs.fromOsName(it) })
        val cases = listOf(MAC to null, WINDOWS to null, LINUX to "GNOME:KDE", LINUX to "GNOME", LINUX to null)
        assertEquals("Mac OS X 10.5+ \$default KDE GNOME XWin", cases.joinToString(" ") { it.first.stockKeymap(it.second).removePrefix("Default for ") })
    }

    @Test
    fun getIdeFoldersReadsEachOsBaseAndKeepsVersionedFolders() {
        // Each case gets its own dir named os.name + env; cases without a variable map the empty
        // key, so the real lookup returns null and the home-based default is used.
        for ((os, base, env) in listOf(Triple(LINUX, ".config", ""), Triple(LINUX, "x", "XDG_CONFIG_HOME"), Triple(MAC, "Library/Application Support", ""), Triple(WINDOWS, "w", "APPDATA"))) {
            val dir = home.resolve(os.name + env)
            listOf("Web2024.2", "Idea2024.1", "consentOptions").forEach { dir.resolve("$base/JetBrains/$it").createDirectories() }
            val folders = IdeConfigFolders(dir, os, mapOf(env to "$dir/$base")::get).getIdeFolders()
            assertEquals("Idea2024.1 Web2024.2", folders.joinToString(" ") { it.label }, "$os $env")
        }
    }

    @Test
    fun rootedFileTreeRefusesANameThatEscapesItsRoot() {
        write("s", "s")
        // "../s" would resolve to the existing home/s, yet it must be refused.
        assertEquals(null, RootedFileTree(home.resolve("root")).readFile("../s"))
    }
}

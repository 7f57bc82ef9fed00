/*
 * Declares suspending calls, in Kotlin's continuation-passing form, that read IDE keymaps and
 * profiles and import them from file paths.
 */
package app.lorvirio;

import com.altatix.client.response.ide.IdeKeymapsResponse;
import com.altatix.client.response.ide.IdeProfileResponse;
import com.altatix.client.response.ide.IdeProfilesResponse;

import java.nio.file.Path;

import kotlin.coroutines.Continuation;

/**
 * Suspending access to IDE keymap and profile settings.
 */
public interface IdeSettingsApi {
    /**
     * Returns the response directly or the coroutine suspension marker, in which case the result
     * arrives later through cont.
     */
    Object getKeymaps(Continuation<? super IdeKeymapsResponse> cont);

    Object importKeymap(Path keymapPath, String name, Continuation<? super IdeKeymapsResponse> cont);

    Object getProfiles(Continuation<? super IdeProfilesResponse> cont);

    /**
     * Answers with an IdeProfileResponse, not the IdeProfilesResponse type that getProfiles uses.
     */
    Object importProfile(Path profilePath, String profileName, Continuation<? super IdeProfileResponse> cont);
}

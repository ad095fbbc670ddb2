/*
 * Reads the list of offered languages and one language file. It launches the app without
 * registering and waits for the registration screen. Each call's answer is collected in its own
 * AtomicReference and polled until it is set. The language list must start with "de". For "en" the
 * success body is a file path, and that file must hold the English language string.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;

import ish.de.ibm.com.bluepostboxsdk.client.LanguageFileCallback;
import ish.de.ibm.com.bluepostboxsdk.client.LanguagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apphost.AppHost;

/** The languages the service offers, and a language file from the static files host the setting names. */
@RunWith(RobolectricTestRunner.class)
public class LanguagesJobTest {

    @Test
    public void availableLanguagesAndALanguageFile() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // Waits up to 30 s for the registration screen. Unlike RegisteredApp, the test never
        // completes a registration here.
        host.runUntilScreen(RegisterActv.class, 30_000);
        BluePostBoxSDK sdk = BluePostBoxSDK.getInstance();
        AtomicReference<Object> languages = new AtomicReference<>();
        sdk.getAvailableLanguages(new LanguagesCallback() {
            public void onSuccess(Response<List<Language>> response) { languages.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { languages.set(error); }
        });
        host.runUntil("the languages", 20_000, () -> languages.get() != null);
        // If an error was stored instead of a list, this cast throws and the test fails.
        @SuppressWarnings("unchecked") List<Language> list = (List<Language>) languages.get();
        assertEquals("de", list.get(0).getLanguageISO());

        AtomicReference<Object> file = new AtomicReference<>();
        sdk.getLanguageFile("en", new LanguageFileCallback() {
            public void onSuccess(Response<String> response) { file.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { file.set(error); }
        });
        host.runUntil("the language file", 20_000, () -> file.get() != null);
        // The success body is a path to a local file, which is read as UTF-8. An error stored in
        // its place makes the String cast throw.
        String content = new String(Files.readAllBytes(new File((String) file.get()).toPath()), "UTF-8");
        assertTrue(content, content.contains("<string name=\"language\">English</string>"));
    }
}

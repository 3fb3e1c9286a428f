/*
 * Checks Localization's message expansion against the en files under ../Common/Languages, the
 * fallback to those files for a language without a directory, and that a language with a country
 * reads the directory named language-country.
 */
package plugins;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Template rules, on the shipped files in ../Common/Languages/en. */
class LocalizationTest {

	String expand(String language, String id, String... args) {
		return new Localization(language).getLocalizedStringWithoutUnicodeConversion(id, args);
	}

	@Test
	void templates() {
		// $MESSAGE_TEXT, string variables, %n and a "$" argument; %3 ends the message
		assertEquals("Virtual drive state changed - virtual drive 1 on controller 0 is now Degraded",
				expand("en", "VD_STATE_CHANGE", "0", "1", "$DEGRADED"));
		// an unknown "$" argument and a missing one are empty
		assertEquals("Virtual drive state changed - virtual drive  on controller 0 is now ",
				expand("en", "VD_STATE_CHANGE", "0", "$NONE"));
		// $MESSAGE_TEXT ends the message
		assertEquals("Slot 4 on controller 0 - Physical drive failed", expand("en", "PD_FAILED", "0", "4"));
		// $$ and %%
		assertEquals("Controller property changed - controller 0 property $RebuildRate set to 30 %",
				expand("en", "CTRL_PROPERTY_CHANGE", "0", "RebuildRate", "30"));
	}

	@Test
	void languageWithoutFilesFallsBackToEnglish() {
		// getLanguage keeps the requested code even though the texts come from the en files.
		Localization localization = new Localization("xx");
		assertEquals("xx", localization.getLanguage());
		assertEquals("Slot 4 on controller 0 - Physical drive failed",
				localization.getLocalizedStringWithoutUnicodeConversion("PD_FAILED", new String[] { "0", "4" }));
	}

	@Test
	void chineseFilesOfEachCountry() throws Exception {
		Path languages = Path.of("..", "Common", "Languages");
		try {
			for (String country : new String[] { "CN", "TW" }) {
				// Each country directory gets copies of the three en files, with the Degraded
				// string variable tagged by the country, so the expanded text shows which
				// directory was read.
				Path dir = Files.createDirectories(languages.resolve("zh-" + country));
				for (String name : new String[] { "alertStrings", "alertStringsSpec", "stringVars" })
					Files.copy(languages.resolve("en").resolve(name + ".xml"), dir.resolve(name + ".xml"));
				Files.writeString(dir.resolve("stringVars.xml"), Files.readString(dir.resolve("stringVars.xml")).replace(">Degraded<", ">Degraded " + country + "<"));
			}
			// The second argument fills the slot number, as "4" does in the earlier test, so
			// $DEGRADED expands there to that country's tagged value.
			assertEquals("Slot Degraded CN on controller 0 - Physical drive failed", new Localization("zh", "CN").getLocalizedStringWithoutUnicodeConversion("PD_FAILED", new String[] { "0", "$DEGRADED" }));
			assertEquals("Slot Degraded TW on controller 0 - Physical drive failed", new Localization("zh", "TW").getLocalizedStringWithoutUnicodeConversion("PD_FAILED", new String[] { "0", "$DEGRADED" }));
		} finally {
			// Runs even on failure, so the zh directories do not stay beside en for later runs.
			for (String country : new String[] { "CN", "TW" }) {
				File dir = languages.resolve("zh-" + country).toFile();
				for (File file : dir.listFiles())
					file.delete();
				dir.delete();
			}
		}
	}
}

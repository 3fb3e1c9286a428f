package plugins;

import static org.junit.jupiter.api.Assertions.*;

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
		Localization localization = new Localization("xx");
		assertEquals("xx", localization.getLanguage());
		assertEquals("Slot 4 on controller 0 - Physical drive failed",
				localization.getLocalizedStringWithoutUnicodeConversion("PD_FAILED", new String[] { "0", "4" }));
	}
}

/*
 * Fixes each LauncherMetadata requirement key to its own qualified name and pins CurrentAPIVersion
 * at 2, so any renaming or version change shows up here.
 */
package mobi.zalrefen.android.content;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LauncherMetadataTest {
	@Test
	public void keysAndApiVersionAreTheOnesLaunchersMatch() {
		assertEquals("LauncherMetadata.Requirements.Scrollable", LauncherMetadata.Requirements.Scrollable);
		assertEquals("LauncherMetadata.Requirements.Animation", LauncherMetadata.Requirements.Animation);
		assertEquals("LauncherMetadata.Requirements.APIVersion", LauncherMetadata.Requirements.APIVersion);
		assertEquals(2, LauncherMetadata.CurrentAPIVersion);
	}
}

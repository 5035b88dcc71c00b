package mobi.zalrefen.android.content;

/**
 * Constant holder for launcher metadata key names and the current API version, which is 2. The
 * keys are plain strings, so changing one changes the name it matches.
 */
public final class LauncherMetadata {	
	/**
	 *	All Metadata keys
	 */
	public static final class Requirements {
		/**
		 * Requires the Scrolling API
		 */
		public static final String Scrollable="LauncherMetadata.Requirements.Scrollable";
		
		/**
		 * Requires the Animation API
		 */
		public static final String Animation="LauncherMetadata.Requirements.Animation";
		
		/**
		 * Required API Version of the launcher
		 */
		public static final String APIVersion="LauncherMetadata.Requirements.APIVersion";
	}
	
	/**
	 * Mark the latest API Version
	 */
	public static final int CurrentAPIVersion=2;
}

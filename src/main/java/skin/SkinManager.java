package skin;

/**
 * Holds the skin type the calling app asks for (the "SkinType" extra).
 */
public class SkinManager {
	/**
	 * Starts empty. setSkinType stores its argument as given, null included.
	 */
	private static String skinType = "";

	public static void setSkinType(String type) {
		skinType = type;
	}
}

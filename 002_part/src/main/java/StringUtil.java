import java.util.Vector;

public final class StringUtil {

	public static String formatPlaceholders(String format, String[] values){
		for( int i = 0; i < values.length; i++ ){
			// Indexed tokens are replaced first, so "%0s" is not caught by the bare "%s" rule
			// below.
			format = replaceAll(format, "%" + i + "s", values[i]);
		}

		return replaceAll(format, "%s", "s");
	}

	public static String replaceAll(String format, String token, String replacement){
		int index;
		// Each search restarts from the beginning, so a replacement that contains the token never
		// finishes. An empty token never finishes either.
		for( ; (index = format.indexOf(token)) != -1; format = format.substring(0, index) + replacement + format.substring(index + token.length())){

		}

		return format;
	}

	// unpacking of 32-bit integer values stored as character pairs
	// argument indices indicate pairs of characters in the string
	public static int charPairToInt(String input, int pairIndex){
		// Each pair is a high char followed by a low char. For example, pairIndex 1 reads chars 2
		// and 3, and the pair 0x0001, 0x0002 gives 0x10002.
		return (input.charAt(pairIndex << 1) << 16) | input.charAt((pairIndex << 1) + 1);
	}

	public static String[] toStringArray(Vector vector){
		String[] a = new String[vector.size()];
		for( int i = 0; i < a.length; i++ ){
			a[i] = (String) vector.elementAt(i);
		}

		return a;
	}

	//-- custom option format helpers

	public static boolean parseBoolean(String s){
		// A null value is false, and the comparison ignores case.
		return s != null && s.toLowerCase().equals("true");
	}
}

package e9;

/**
 * String helper under the name BLUtil calls.
 */
public class a_2 {

    /**
     * @return the text after the first occurrence of separator; "" when separator does not occur,
     * str itself when str is null or empty
     */
    public static String b(String str, String separator) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        if (separator == null) {
            return "";
        }
        int position = str.indexOf(separator);
        if (position == -1) {
            return "";
        }
        return str.substring(position + separator.length());
    }
}

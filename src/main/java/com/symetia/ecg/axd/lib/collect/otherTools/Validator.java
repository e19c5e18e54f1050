/*
 * Static checks for form fields. The required fields (date, username, a 1–20 character text,
 * gender) fail on null. The optional fields (phone, flag, ID card) pass on null or empty input and
 * otherwise check only their length or value.
 */
package com.symetia.ecg.axd.lib.collect.otherTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    /**
     * Return true if and only if the date String is in the format "yyyy-MM-dd".
     */
    public static boolean isValidDate(String date) {
        if(date == null){
            return false;
        }
        // The pattern enforces exactly four, two and two digits. This is needed because
        // SimpleDateFormat.parse ignores trailing text and accepts years with more digits.
        if(!matchesPattern("^\\d{4}-\\d{2}-\\d{2}$", date)){
            return false;
        }
        boolean valid = false;
        // Create the format parsers to check if the string matches the formats.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // Non-lenient parsing rejects impossible values, such as month 13 or day 31 in a
            // 30-day month, instead of rolling them over.
            format.setLenient(false);

            // Try to parse the string into a date object.
            format.parse(date);
            valid = true;
        } catch (ParseException e) {
            // Not a date in format.
        }

        return valid;
    }


    /**
     * Returns true if the whole input matches the given regular expression.
     */
    private static boolean matchesPattern(String regex, String usernameOrPassword) {
        // The regex is compiled again on every call, and matches() requires the whole input to
        // match.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(usernameOrPassword);
        return matcher.matches();
    }

    public static boolean isValidUsername(String username) {
        if (username == null) {
            return false;
        }
        if(username.length() == 0 || username.length() > 20){
            return false;
        }
        // Allows letters, digits and the characters _ + = -. The length check above already bounds
        // the input to 1–20 characters.
        return matchesPattern("^[a-zA-Z0-9_+=-]{1,20}$", username);
    }
    public static boolean isValidLength(String text){
        if(text == null){
            return false;
        }
        // True for 1 to 20 characters, counted as UTF-16 units.
        return !(text.length() == 0 || text.length() > 20);
    }
    public static boolean isValidGender(String gender){
        if(gender == null){
            return false;
        }
        try{
            int g = Integer.parseInt(gender);
            // Only the values 1 and 2 pass. "+1" also parses to 1, while " 1" throws and returns
            // false.
            return g == 1 || g == 2;
        }catch(NumberFormatException e){
            return false;
        }
    }
    public static boolean isValidPhone(String phone){
        if(phone == null){
            return true;
        }
        if(phone.length() == 0){
            return true;
        }
        // Only the length is checked, so any 11 characters pass, digits or not.
        return phone.length() == 11;
    }
    public static boolean isValidFlag(String flag){
        if(flag == null){
            return true;
        }
        if(flag.length() == 0){
            return true;
        }
        try{
            int f = Integer.parseInt(flag);
            // Passes only for -1, 0 or 1.
            return !(f != -1 && f != 0 && f != 1);
        }catch(NumberFormatException e){
            return false;
        }
    }
    public static boolean isValidIdCard(String idCard){
        if(idCard == null){
            return true;
        }
        if(idCard.length() == 0){
            return true;
        }
        // Accepts any 15- or 18-character string. The characters themselves are not checked.
        return idCard.length() == 15 || idCard.length() == 18;
    }

}

package com.valroren.nouneduportal.utils;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SharedMethods {

    // Formats a number with a comma between each group of three digits
    public static String numberString(int numberToConvert){

        String convertedNumber="";
        String numString=numberToConvert+"";

        int digitCount=0;
        // Walks from the rightmost digit so groups of three line up from the ones place.
        for (int i=(numString.length()-1);i>=0;i--){

            // Adds a comma once three digits are placed, so 1234567 gives "1,234,567". A minus
            // sign gets none, so -123456 gives "-123,456".
            if(digitCount!=0&&digitCount%3==0&&numString.charAt(i)!='-'){
                convertedNumber=","+convertedNumber;
            }
            convertedNumber=numString.toCharArray()[i]+convertedNumber;
            digitCount++;
        }
        return convertedNumber;
    }

    /**
     * The form a password is kept in for the offline sign-in check: a new random salt and the
     * PBKDF2 hash of the password with it, as "salt:hash" in hex.
     */
    public static String hashPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return hashPassword(password, String.format("%032x", new BigInteger(1, salt)));
    }

    /** Whether the password gives the stored "salt:hash" again; false for anything else stored. */
    public static boolean passwordMatches(String password, String stored) {
        return stored != null && stored.indexOf(':') > 0
                && stored.equals(hashPassword(password, stored.substring(0, stored.indexOf(':'))));
    }

    private static String hashPassword(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return salt + ":" + String.format("%064x", new BigInteger(1, hash));
        } catch (GeneralSecurityException e) {
            // PBKDF2WithHmacSHA1 is on every Android version.
            throw new IllegalStateException(e);
        }
    }

}

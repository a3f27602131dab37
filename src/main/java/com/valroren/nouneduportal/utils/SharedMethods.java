package com.valroren.nouneduportal.utils;

public class SharedMethods {

    // Formats a number with a comma between each group of three digits
    public static String numberString(int numberToConvert){

        String convertedNumber="";
        String numString=numberToConvert+"";

        int digitCount=0;
        // Walks from the rightmost digit so groups of three line up from the ones place.
        for (int i=(numString.length()-1);i>=0;i--){

            // Adds a comma once three digits are placed, so 1234567 gives "1,234,567".
            if(digitCount!=0&&digitCount%3==0){
                convertedNumber=","+convertedNumber;
            }
            convertedNumber=numString.toCharArray()[i]+convertedNumber;
            digitCount++;
        }
        return convertedNumber;
    }

}

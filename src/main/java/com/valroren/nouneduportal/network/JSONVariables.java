/*
 * Holds two endpoint URLs and two separate email format checks that apply different rules.
 */
package com.valroren.nouneduportal.network;

public class JSONVariables {
	public static String EDU_PORTAL_MOBILE="https://portal.university.example/Mobile/MobileHandler.ashx";
	public static String EDU_PORTAL_DOWNLOAD="https://portal.university.example/Mobile/CourseMatHandler.ashx";

	public static boolean validateEmailIDA(String email) {
		boolean result = false;
		email = email.trim();
		String reverseEmail = new StringBuffer(email).reverse().toString();
		if (email != null && email.length() != 0
				&& email.indexOf("@") != -1) {
			int emailLength = email.length();
			int atPosition = email.indexOf("@");
			int dotPosition = reverseEmail.indexOf(".");
			String beforeAt = email.substring(0, atPosition);
			String afterAt = email.substring(atPosition + 1, emailLength);

			if (beforeAt.length() != 0 && afterAt.length() != 0) {
				for (int i = 0; email.length() - 1 > i; i++) {
					char character1 = email.charAt(i);
					char character2 = email.charAt(i + 1);
					if (character1 == '.' && character2 == '.')
						return result;
				}
				if (email.charAt(atPosition - 1) == '.'
						|| email.charAt(0) == '.' || email.charAt(atPosition + 1) == '.' || (afterAt.indexOf("@") != -1) || dotPosition < 2)
					return result;
				else 
					result = true;
			}
		}
		return result;
	}
	
	/**
	 * Rejects a space, a missing @, empty text on either side of the first @, or a dot beside it.
	 * It then requires a dot in the domain and rejects a second @ there.
	 */
	public static boolean validateEmailIDB(String email) {
 		 boolean result = true;
 			 if (email != null && email.length() != 0 && email.indexOf("@") != -1 && email.indexOf(" ") == -1) {
 		          int emailLength = email.length();
 		          int atPosition = email.indexOf("@");
 		          String beforeAt = email.substring(0, atPosition);
 		          String afterAt = email.substring(atPosition + 1, emailLength);
 		   
 			      if(beforeAt.length() == 0 || afterAt.length() == 0)
 			     result =false;
 			      else {
 			    	  if(email.charAt(atPosition - 1) == '.')
 			    		 result = false;
 			    	  else if(email.charAt(atPosition + 1) == '.')
 			    		 result = false; 
 			    	  else {
 			     if(afterAt.indexOf(".") != -1) {
 			      char temp = 0;
 			      
 			      //Two Dots in row not allowed
 			      for(int i = 0;i< afterAt.length();i++) {
 			       if(afterAt.charAt(i) == '.') {
 			       if(afterAt.charAt(i) == temp){
 			      return false;
 			       }
 			      }     
 			      temp = afterAt.charAt(i);
 			      }
 			      
 			                if (afterAt.indexOf("@") != -1) {
 			      return false;
 			               }
 			              
 			                // find the position of the last dot in the domain
 			                int ind = 0;
 			                // For the domain mail.example.org, the search steps to the dot at 4
 			                // and then 12, then finds none and stops with ind at 12, so temp2
 			                // below is org.
 			                while (true) {
 			      int next = afterAt.indexOf(".", ind + 1);
 			      if (next == ind || next == -1) {
 			                     break;
 			      }
 			      ind = next;
 			                }             
 			               
 			                ind = ind + 1;
 			                String temp2 = afterAt.substring(ind);
 			                
 			                // The ending after the last dot must be 2 to 5 characters long.
 			                if(temp2.length() > 1 && temp2.length() < 6){
 			      
 			       temp = '0';
 			       //2 Dots in row, before domain, not allowed 
 			       for (int i =0; i<beforeAt.length(); i++) {
 			        char temp1 = beforeAt.charAt(i);
 			        // Only ASCII letters, digits, dot, hyphen and underscore are allowed in the
 			        // local part; any other character returns false.
 			        if( (temp1 >= '0' && temp1 <= '9') || (temp1 >= 'A' && temp1 <= 'Z') || (temp1 >= 'a' && temp1 <= 'z') || (temp1 == '.') || (temp1 == '-') || (temp1 == '_')) {
 			         if(temp1 == '.'){
 			          if(temp1 == temp){
 			          return false;
 			          }
 			         }
 			         temp = temp1;
 			        }     // Before @ check End.
 			        else
 			         return false;
 			      }   // for loop End. 
 			      return true;
 			                }    //.root name check(ending)
 			                else
 			     return false;
 			     } // .indexof(".") end.
 			     else
 			      result = false;
 			     }
 			      }
 			     }else
 			   result = false;
 			  return result;
			
			
	}

}

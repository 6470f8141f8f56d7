/*
 * Holds one client's name, IP and MAC, and reads a list of them from router XML text. parseUsers
 * first requires a <user_cnt> value that parses as an integer. It then takes each <user_list>
 * block in turn and hands it to parseUserEntries, which adds one entry per complete <user>
 * element. The two branches differ only in where the block search starts: the first searches the
 * whole text, the second only the text after the count tag.
 */
package com.zennora.set;

import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

public final class UserInfo
{
  String ip;
  public String mac;
  String name;

  private UserInfo(String name, String ip, String mac)
  {
    this.name = name;
    this.ip = ip;
    this.mac = mac;
  }
 
  // Returns null when the user count is missing or not a number
  public static ArrayList<UserInfo> parseUsers(String text)
  {
	    ArrayList<UserInfo> users = null;
    
	     if( UiUtils.isProd6600Mode() ){
    	   String preTag = "<user_cnt>";
    	   String afterTag = "</user_cnt>";
    	   int startIndex = text.indexOf( preTag) ;
    	   // A missing count tag makes indexOf -1, and then there is no count to read.
    	   if (startIndex == -1)
    	       return null;
    	   String afterCount = text.substring(startIndex + preTag.length());
    	   startIndex = afterCount.indexOf(afterTag);
    	   // A missing closing tag makes indexOf return -1, so substring throws and the exception
    	   // reaches the caller.
    	   String str = afterCount.substring(0,startIndex);
    	    
	    if (str.isEmpty()) {
		    return null;
	     }else{
	    	try{
	    	// The number is only checked, not used: "abc" or an empty value gives null, and the
	    	// count does not limit how many entries are read.
	    	Integer.parseInt(str);
	    	}catch(Exception e){
	    		return null;
	    	}
	     }
	    
	   
	    
	    users = new ArrayList<UserInfo>();

	     String nextTag = "<user_list>";
		    String nextAfterTag = "</user_list>";
		    String userListValue = "";
		    int userListStart;
		    while ((userListStart = text.indexOf(nextTag)) != -1) {
		    	
		        // Cutting the text past each opening tag makes the next search find the following
		        // block. A block holding "-1" stops the loop, and any later blocks are ignored.
		        text = text.substring(userListStart + nextTag.length());
		       userListValue = text.substring(0,text.indexOf(nextAfterTag)) ;
		        if ( userListValue.equals("-1"))
		            break; 
		        parseUserEntries(userListValue, users);
		       
		    }
	    	 
	     }else {
		    String preTag = "<user_cnt>";
		    String afterTag = "</user_cnt>";
		    int startIndex = text.indexOf( preTag) ;
		    if (startIndex == -1)
		        return null;
		    text = text.substring(startIndex + preTag.length());
		    startIndex = text.indexOf(afterTag);
		    String str = text.substring(0,startIndex);
		    if (str.isEmpty()) {
			    return null;
		     }else{
		    	try{
		    	Integer.parseInt(str);
		    	}catch(Exception e){
		    		return null;
		    	}
		     }
		    
		   
		    
		    users = new ArrayList<UserInfo>();
	
		    String nextTag = "<user_list>";
		    String nextAfterTag = "</user_list>";
		    String userListValue = "";
		    int userListStart;
		    while ((userListStart = text.indexOf(nextTag)) != -1) {
		    	
		        text = text.substring(userListStart + nextTag.length());
		       userListValue = text.substring(0,text.indexOf(nextAfterTag)) ;
		        if ( userListValue.equals("-1"))
		            break; 
		        parseUserEntries(userListValue, users);
		       
		    }
	    }
	     
	    return users;
  }

  private static void parseUserEntries(String data, ArrayList<UserInfo> paramArrayList) {
		int startIndex;
		String afterTag = "</user>";
		String content ;
		String preTag = "<user>";
	while ((startIndex = data.indexOf(preTag)) != -1) {
		data = data.substring(startIndex + preTag.length());
		// Each user needs a closing tag, otherwise substring throws; extractTag then looks only
		// inside that user's content.
		content = data.substring(0, data.indexOf(afterTag)); 
		
		String name =  extractTag(content, "name");
		String ip =  extractTag(content, "ip");
		String mac =  extractTag(content, "mac");
		UserInfo info = null;
	    // Entries missing a name, IP or MAC are skipped, so the list holds no null element.
	    if ((name != null) && (ip != null) && (mac != null))
	        info = new UserInfo(name, ip, mac);
		       
		       if (info != null) paramArrayList.add(info);
		
	}
  }
  private static String extractTag(String data, String tag) {
    String before = "<" + tag + ">";
    String after = "</" + tag + ">";
    int startIndex = data.indexOf(before);
    int endIndex = data.indexOf(after);
    // Returns null when either tag is missing.
    if (startIndex == -1 || endIndex == -1)
        return null;
    // Takes the first match of each tag; a closing tag that comes before the opening one makes
    // substring throw.
    return data.substring(startIndex + before.length(), endIndex);
  }
}

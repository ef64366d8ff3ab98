/*
 * Looks up device contacts by phone number through the Contacts provider. It uses SQL LIKE
 * patterns with '%' wildcards between digits, so stored numbers containing spaces or dashes still
 * match. One method resolves a single number to a name and contact id, and another resolves many
 * items' numbers in batched OR queries. A third loads a contact photo, falling back to a default
 * picture. Each cursor is closed after its rows are read.
 */
package com.zalvetro.untils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.db.Item;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class ContactUntil {
    private final static String TAG = "ContactUntil";

    public static String[] getContactInfoByPhone(Context context, String phone){
		String[] projection = new String[]{Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.NUMBER}; 
		
		// Default result when nothing matches or the number is "Unknown": a null name and an empty
		// contact id.
		String[] contactInfo=new String[2];
		contactInfo[0]=null;
		contactInfo[1]="";
		
		if(!phone.equals("Unknown")){
			char[] phoneChar=phone.toCharArray();
			StringBuilder buffer = new StringBuilder(); 
			
			int count=phoneChar.length;
			for(int i=0;i<count;i++){
				// Only the characters at positions 1 to 3 get a leading '%'. For example,
				// 0912345678 becomes 0%9%1%2345678, so separators are allowed only among the first
				// four digits.
				if(i>0&&i<=3){
					buffer.append("%"+phoneChar[i]);
				}else{
					buffer.append(phoneChar[i]);
				}
			}
			
		    String qCmd = Phone.NUMBER + " LIKE ?";	
		    Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, qCmd,
		    		new String[]{buffer.toString()}, null); 
		    // Only the first matching row is used.
		    if(cursor!=null&&cursor.getCount()>0){
		    	cursor.moveToPosition(0); 
		    	String name=cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
		    	String contact_id=cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
		    	
		    	contactInfo[0]=name;
		    	contactInfo[1]=contact_id;
		    	cursor.close();
		    }else if(cursor!=null){
		    	cursor.close();
		    }
		}
		
	    return contactInfo; 
	}
	
	public static ArrayList<Map<String, String>> getContactInfoByPhone(Context context, List<Item> items){
		String[] projection = new String[]{Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.NUMBER}; 
		
		ArrayList<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
		
		int counter=0;
		int limitTime=50;
		int itemCount = items.size();
		StringBuilder qCmd = new StringBuilder();
		List<String> qArgs = new ArrayList<String>();
		for (int i = 0; i < itemCount; i++) {
			Item item = items.get(i);
			String phone = item.getPhone();
			
			char[] phoneChar=phone.toCharArray();
			StringBuffer buffer = new StringBuffer(); 
			
			int count=phoneChar.length;
			for(int j=0;j<count;j++){
				// Every character gets a leading '%'; for example, 123 becomes %1%2%3, allowing
				// any text before and between the digits.
				buffer.append("%"+phoneChar[j]);			
			}
		    
	    	phone = buffer.toString();	    		    	  

	    	if(qCmd.length() == 0){
	    		qCmd.append(Phone.NUMBER + " LIKE ?");
	    	}else{
	    		qCmd.append(" OR "+Phone.NUMBER + " LIKE ?");
	    	}
	    	qArgs.add(phone);
	    	
	    	// Before the first query the counter equals i, so the first batch holds items 0 to 50
	    	// (51 patterns); after each reset and increment, later batches hold 50. The last item
	    	// always flushes what remains, and an empty list returns an empty result without
	    	// querying.
	    	if(counter>=limitTime || i+1 == itemCount){
			    Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, qCmd.toString(),
			    		qArgs.toArray(new String[qArgs.size()]), null); 
			    if(cursor!=null&&cursor.getCount()>0){
			    	for(int j=0;j<cursor.getCount();j++){
			    		cursor.moveToPosition(j); 
				    	Map<String,String> map = new HashMap<String, String>();
				    	String name=cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				    	String contact_id=cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID));
				    	String number=cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				    	// Spaces and dashes are removed so the returned number can be compared as
				    	// plain digits. Rows come back in provider order, not item order.
				    	number = number.replaceAll("\\s*", "");
				    	number = number.replaceAll("-", "");
				    	
				    	map.put("number", number);
				    	map.put("name", name);
				    	map.put("contact_id", contact_id);
				    	dataList.add(map);
			    	}
				}
			    if(cursor!=null){
			    	cursor.close();
			    }
			    
				// Clearing the clause and the arguments starts the next batch empty.
				counter = 0;
				qCmd.delete(0, qCmd.length());
				qArgs.clear();
	    	}
	    	counter++;
		}
	    return dataList; 
	}
	
    public static Bitmap getContactBitmapFromURI(Context context, Uri uri) throws FileNotFoundException {
        InputStream input = null; 
        try{
    		// Any failure opening the photo stream is ignored and treated like a contact without a
    		// photo.
    		input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);

        }catch(Exception e){}
        
        if(input == null){
        	return BitmapFactory.decodeResource(context.getResources(),
                	R.drawable.ic_contact_picture);
        }else{
            try{
                // The stream is closed quietly whether or not decoding succeeds.
                return BitmapFactory.decodeStream(input);
            }finally{
                IOUtils.closeQuietly(input);
            }
        }
    }
}

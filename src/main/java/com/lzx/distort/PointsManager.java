/*
 * Keeps one integer points total in Score.txt in the app's private files directory. SavePoints
 * overwrites the file with the number followed by CRLF, and GetPoints parses the first line back.
 * GetPoints uses -1 for any value it cannot get.
 */
package com.lzx.distort;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class PointsManager {
	
	private static String filename = "Score.txt";
	
	public static void SavePoints(Context context, int points){
		
		File Dir = context.getFilesDir();
		
		if (!Dir.exists())  
		{    
		    Dir.mkdirs();  
		}
		File file = new File(Dir.getAbsolutePath() + "/" + filename);
		if(!file.exists()){
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		}

		BufferedWriter writer = null;
		try {
			// Opening without append truncates the file, so it only ever holds the latest value.
			writer = new BufferedWriter(new OutputStreamWriter(
			new FileOutputStream(Dir.getAbsolutePath() + "/" + filename)));
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		}
		try {
			writer.write(String.valueOf(points) + "\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	public static int GetPoints(Context context){
		// Returns -1 when the file does not exist, reading throws an IOException or the first line
		// is no number. Callers see the same -1 in each case.
		int i = -1;
		File Dir = context.getFilesDir();
		
		if (!Dir.exists())  
		{    
		    Dir.mkdirs();  
		}
		File file = new File(Dir.getAbsolutePath() + "/" + filename);
		if(!file.exists()){
			  i = -1;
		}else{
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
			new FileInputStream(Dir.getAbsolutePath() + "/" + filename)));
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		}
		try {
			// On an empty file readLine returns null, and Integer.valueOf then throws
			// NumberFormatException, so that case also gives -1.
			String str = reader.readLine();
			i = Integer.valueOf(str);
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
			i = -1;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		}
		return i;
	}
	
}

/*
 * Writes a script file of random sensor values whose layout depends on the destination code.
 * Accelerometer and compass destinations get amount lines of three comma-separated decimals.
 * Battery, network and charger destinations get one line of amount comma-separated integers taken
 * from fixed level sets. Every call rewrites the file through the shared static writer. When
 * writing ends, or on an I/O error, it calls updateButtons(true,false,false) on the Parsed parent
 * if one is given.
 */
package com.sun.kvem.midp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

public class SensorFiller{
	
	private static int DATA_LENGTH, STRING_LENGTH;
	private static String PATH = "D:\\LGSDK\\Java_Toolkit\\kvem\\build\\win32\\bin\\release\\apps\\accelScript.txt";
	private static String BATTERY_PATH = "D:\\LGSDK\\Java_Toolkit\\kvem\\build\\win32\\bin\\release\\apps\\batteryScript.txt";
	private static BufferedWriter bw;
	private static Random rnd = new Random();
	
	public static void fillScript(Parsed parent,File file,int destination,int amount){
		
	    // Battery picks from these five levels, while network and charger pick from the six in
	    // position.
	    int [] percent = new int[] {0,25,50,75,100};
	    int [] position = new int[] {0,20,40,60,80,100};
	    
	    int [] values = null;     
	    
	    double min;
	    double max;
	    
		try {	
			
			// FileWriter truncates an existing file, so each fill replaces its earlier contents.
			bw = new BufferedWriter(new FileWriter(file));
			
			switch (destination) {
			
			
				case Parsed.ACCEL:
				case Parsed.COMPASS:
					
			        min = -19.6;
			        max = 19.6;
			        DATA_LENGTH = 150;
			        STRING_LENGTH = 3;
					
					// spread is 39.2 and offset 19.6, so Math.random()*39.2-19.6 lies in [-19.6,
					// 19.6).
					double spread = (max + (-min));
					double offset = max;
			
					for (int i = 0; i < amount; i++) {
		
						if(i != 0){
		
							bw.write('\n');
						}
		
						for (int j = 0; j < STRING_LENGTH; j++) {
							Double value = new Double(Math.random() * spread - offset);
						    String s =  value.toString();
							// Keeps the text up to one digit after the point, so -3.4567 is
							// written as -3.4.
							bw.append(s.subSequence(0,s.indexOf('.') + 2));
							
							if(j != 2){
								bw.append(',');
							}
						}
					}
					
			        bw.write(new char[]{'\n'});
			
					bw.close();
					if (parent != null){
						parent.updateButtons(true,false,false);
					}
					return;
							
				case Parsed.BATTERY:
					
					values = percent;
			        // One line whose length comes from amount rather than STRING_LENGTH.
			        DATA_LENGTH = 1;
			        STRING_LENGTH = 100;
					break;

				case Parsed.NETWORK:
				case Parsed.CHARGER:
					
					values = position;
			        DATA_LENGTH = 1;
			        STRING_LENGTH = 100;
					break;
				
				
				default:
					break;
			}

		
		// Destinations 11, 12 and 13 write one line of amount values, each drawn at random from
		// percent or position.
		for (int i = 0; i < DATA_LENGTH; i++) {

			if(i != 0){

				bw.write('\n');
			}


			for (int j = 0; j < amount; j++) {

				// nextInt over the array length draws an index, giving each level an equal chance.
				int itemRandom = rnd.nextInt(values.length);
				bw.append(new Integer(values[itemRandom]).toString());  
				
				// for last element in script we should not print ',' //
				if(j != amount - 1){
					bw.append(',');
				}
			}

		}
		
        bw.write(new char[]{'\n'});

		bw.close();
		if (parent != null){
			parent.updateButtons(true,false,false);
		}
		
		}catch (IOException e) {
			e.printStackTrace();
			// The start and mode buttons come back, so another file can be chosen.
			if (parent != null){
				parent.updateButtons(true,false,false);
			}
		}
		
	}

	public static void fillScript3D(File file, int destination) {
		
		
	}

	
    public static void main(String... args) {

    	
    }

}

/*
 * Serializable holder that bundles a string map, a string list and a list of maps into one object,
 * exposed only through plain getters and setters.
 */
package little.elephant.PublicDataFuction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SerializableMap implements Serializable {

	/**
	 * Starts as null, while both lists start empty.
	 */
	private HashMap<String,String> hashMap;
	private ArrayList<String> arraryString=new ArrayList<String>();
	
	private ArrayList<HashMap> arraryMap=new ArrayList<HashMap>();
	
	public HashMap<String, String> getHashMap() {
	return hashMap;
	}
	public void setHashMap(HashMap<String, String> hashMap) {
	this.hashMap = hashMap;
	}
	
	public ArrayList<String> getArraryString() {
		return arraryString;
	}
	public void setArraryString(ArrayList<String> arraryString) {
		this.arraryString = arraryString;
	}
	
	public ArrayList<HashMap> getArraryMap() {
		return arraryMap;
	}
	public void setArraryMap(ArrayList<HashMap> arraryMap) {
		this.arraryMap = arraryMap;
	}
	
	
    
}

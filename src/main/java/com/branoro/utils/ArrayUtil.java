/*
 * Array helpers for joining strings with commas and for testing membership by equals.
 */
package com.branoro.utils;

public class ArrayUtil {
	
	public static String toString(String[] array){
		// A null or an empty array both give the literal text "null". Otherwise ["a", "b"] gives
		// "a, b", and null elements print as "null".
		if(array == null || array.length == 0){
			return "null";
		}
		
		final int iMax = array.length - 1;
		StringBuilder sb = new StringBuilder(array.length * 7);
		sb.append(array[0]);
		for (int i = 1; i <= iMax; i++) {
			sb.append(", ").append(array[i]);
		}
		return sb.toString();
	}
	
	public static <T> boolean contain(T[] array, T t){
		// A null target returns false even if the array holds null, because matching goes through
		// t.equals.
		if(array == null || t == null){
			return false;
		}
		
		for(int i = 0; i < array.length;i++){
			if(t.equals(array[i])){
				return true;
			}
		}
		
		return false;
	}
}

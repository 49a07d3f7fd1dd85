/*
 * Gson model holding a single is_reset_wheel flag. The field is a primitive boolean, so a missing
 * key reads as false.
 */
package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.SerializedName;

public class ResetTimer {

	@SerializedName("is_reset_wheel")
	private boolean isResetWheel;

	public void setIsResetWheel(boolean isResetWheel){
		this.isResetWheel = isResetWheel;
	}

	/**
	 * The getter's name repeats "is" because it was built from the field name isResetWheel.
	 */
	public boolean isIsResetWheel(){
		return isResetWheel;
	}

	@Override
 	public String toString(){
		return 
			"ResetTimer{" + 
			"is_reset_wheel = '" + isResetWheel + '\'' +
			"}";
		}
}

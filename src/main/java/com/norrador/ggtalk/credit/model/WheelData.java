/*
 * Gson model for a wheel response. Its data object holds a Time block, a FortuneWheel result and a
 * total point value. Gson fills the fields directly through reflection, so JSON values may be
 * fractional or larger than an int. The setters below take int and widen it to the field's long or
 * double type, so code that calls them can only store whole values in int range. All fields are
 * primitives or objects, so a missing number reads as 0 and a missing object as null.
 */
package com.norrador.ggtalk.credit.model;

import com.google.gson.annotations.SerializedName;

public class WheelData{

	@SerializedName("data")
	private Data data;

	public void setData(Data data){
		this.data = data;
	}

	public Data getData(){
		return data;
	}

	/**
	 * The text begins with "Response{" rather than the class name.
	 */
	@Override
 	public String toString(){
		return 
			"Response{" + 
			"data = '" + data + '\'' + 
			"}";
		}


	/**
	 * One wheel result: its number, package code, display name and value.
	 */
	public class FortuneWheel {

		@SerializedName("number")
		private int number;

		@SerializedName("package_code")
		private String packageCode;

		@SerializedName("name")
		private String name;

		@SerializedName("value")
		private double value;

		public void setNumber(int number){
			this.number = number;
		}

		public int getNumber(){
			return number;
		}

		public void setPackageCode(String packageCode){
			this.packageCode = packageCode;
		}

		public String getPackageCode(){
			return packageCode;
		}

		public void setName(String name){
			this.name = name;
		}

		public String getName(){
			return name;
		}

		/**
		 * The int is widened to the double field, so setValue(5) stores 5.0 and getValue returns
		 * 5.0.
		 */
		public void setValue(int value){
			this.value = value;
		}

		public double getValue(){
			return value;
		}

		@Override
		public String toString(){
			return
					"FortuneWheel{" +
							"number = '" + number + '\'' +
							",package_code = '" + packageCode + '\'' +
							",name = '" + name + '\'' +
							",value = '" + value + '\'' +
							"}";
		}
	}


	/**
	 * Timing data for the wheel: a last time and a current time as longs, plus a time difference
	 * as a double. Nothing here says what units they use.
	 */
	public class Time {

		@SerializedName("last_time")
		private long lastTime;

		@SerializedName("time_difference")
		private double timeDifference;

		@SerializedName("current_time")
		private long currentTime;

		/**
		 * The field is a long, but this setter takes an int, so it can only set values within int
		 * range. Gson writes the field directly and has no such limit.
		 */
		public void setLastTime(int lastTime){
			this.lastTime = lastTime;
		}

		public long getLastTime(){
			return lastTime;
		}

		public void setTimeDifference(double timeDifference){
			this.timeDifference = timeDifference;
		}

		public double getTimeDifference(){
			return timeDifference;
		}

		/**
		 * Same as setLastTime: the int argument is widened to the long field.
		 */
		public void setCurrentTime(int currentTime){
			this.currentTime = currentTime;
		}

		public long getCurrentTime(){
			return currentTime;
		}

		@Override
		public String toString(){
			return
					"Time{" +
							"last_time = '" + lastTime + '\'' +
							",time_difference = '" + timeDifference + '\'' +
							",current_time = '" + currentTime + '\'' +
							"}";
		}
	}


	public class Data {

		@SerializedName("time")
		private Time time;

		@SerializedName("fortune_wheel")
		private FortuneWheel fortuneWheel;

		/**
		 * Parsed as a double, so a fractional total in the JSON is kept. setTotalPoint can only
		 * set whole numbers.
		 */
		@SerializedName("total_point")
		private double totalPoint;

		public void setTime(Time time){
			this.time = time;
		}

		public Time getTime(){
			return time;
		}

		public void setFortuneWheel(FortuneWheel fortuneWheel){
			this.fortuneWheel = fortuneWheel;
		}

		public FortuneWheel getFortuneWheel(){
			return fortuneWheel;
		}

		public void setTotalPoint(int totalPoint){
			this.totalPoint = totalPoint;
		}

		public double getTotalPoint(){
			return totalPoint;
		}

		@Override
		public String toString(){
			return
					"Data{" +
							"time = '" + time + '\'' +
							",fortune_wheel = '" + fortuneWheel + '\'' +
							",total_point = '" + totalPoint + '\'' +
							"}";
		}
	}

}

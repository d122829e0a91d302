/*
 * Holds a province, city and region name tree and turns each level into a String array for picker
 * dialogs. getItemCitys remembers the matched province. getItemRegoin searches only that
 * province's cities, so it gives useful results only after getItemCitys. A lookup with no match
 * returns an empty array rather than null.
 */
package com.talberel.service.module;

import java.util.ArrayList;

/**
 * 省市区数据模型，主键为汉字
 */
public class DistrictModel {
	
	/**
	 * Lookup cursors that carry state between calls; getItemCitys sets mCurrentProvince and
	 * getItemRegoin sets mCurrentCity.
	 */
	private City mCurrentCity;
	private Provice mCurrentProvince;

	private ArrayList<Provice> provices = new ArrayList<Provice>();

	public ArrayList<Provice> getProvices() {
		return provices;
	}
	
	/**
	 * Names come out in the same order as the provices list, so an index in the dialog matches an
	 * index in that list.
	 */
	public String[] getItemProvices() {
		String[] result = new String[provices.size()];
		for (int i = 0; i < provices.size(); i++) {
			result[i] = provices.get(i).getName();
		}
		return result;
	}
	
	public String[] getItemCitys(String provice) {
		// Reset before searching, so a failed lookup does not leave the previous province in place
		// for getItemRegoin.
		mCurrentProvince = null;
		for (Provice item : provices) {
			// The first exact name match wins; a later province with the same name is never
			// reached.
			if(item.getName().equals(provice)){
				mCurrentProvince = item;
				break;
			}
		}
		String[] result;
		if(mCurrentProvince == null){
			result = new String[0];
		}else {
			ArrayList<City> citys = mCurrentProvince.getCitys();
			result = new String[citys.size()];
			for (int i = 0; i < citys.size(); i++) {
				result[i] = citys.get(i).getName();
			}
		}
		return result;
	}
	
	public String[] getItemRegoin(String city) {
		String[] result;
		// If getItemCitys was never called or found no match, the result is an empty array
		// whatever city is passed.
		if(mCurrentProvince != null){
			ArrayList<City> citys = mCurrentProvince.getCitys();
			mCurrentCity = null;
			for (City item : citys) {
				  if(item.getName().equals(city)){
					  mCurrentCity = item;
					  break;
				  }
			}
			if(mCurrentCity == null){
				result = new String[0];
			}else {
				ArrayList<Regoin> regoins = mCurrentCity.getRegoin();
				result = new String[regoins.size()];
				for (int i = 0; i < regoins.size(); i++) {
					result[i] = regoins.get(i).getName();
				}
			}
		}else{
			 result = new String[0];
		}
		return result;
	}

	public static class Provice {
		private String name;

		private ArrayList<City> citys = new ArrayList<City>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<City> getCitys() {
			return citys;
		}

		public void setCitys(ArrayList<City> citys) {
			this.citys = citys;
		}

	}

	public static class City {
		private String name;
		private ArrayList<Regoin> regoin = new ArrayList<Regoin>();

		public ArrayList<Regoin> getRegoin() {
			return regoin;
		}

		public void setRegoin(ArrayList<Regoin> regoin) {
			this.regoin = regoin;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	public static class Regoin {
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}

/*
 * Holds one problem category with its id and its names in two languages. The constants name its
 * JSON fields, and a flag chooses which name getName returns.
 */
package com.talberel.service.module;

import java.io.Serializable;

public class ProblemItem implements Serializable{
	private static final long serialVersionUID = -5924062505432262859L;
	public static final String FLAG_PROBLEM_ID = "id";
	public static final String FLAG_PROBLEM_EN_NAME = "questionEnName";
	public static final String FLAG_PROBLEM_NAME = "questionName";
	private String id;
	private String ename;
	private String name;
	private boolean isForign;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getZName() {
		return name;
	}

	public void setZName(String name) {
		this.name = name;
	}
	
	public void setForign(boolean isForign) {
		this.isForign = isForign;
	}

	public String getName() {
		// Returns ename when the flag is set and name otherwise. The flag is false until setForign
		// is called.
		return isForign ? ename : name;
	}

}

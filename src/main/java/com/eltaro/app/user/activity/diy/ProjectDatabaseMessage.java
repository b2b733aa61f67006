/*
 * Holds one shopping-cart record as a plain bean, next to the SQL table and column names it maps
 * to. The nested TABLE class supplies the name strings for queries, while the seven private fields
 * carry one row's values through their getters and setters. Nothing here reads or writes a
 * database itself, and no field is checked or given a starting value beyond Java's zero and null.
 */
package com.eltaro.app.user.activity.diy;

/**
 * 购物车数据库表(一个表)
 * 
 * 
 */
public class ProjectDatabaseMessage {
	/**
	 * Only compile-time String constants live here, which Java allows in an inner class, so they
	 * are read as ProjectDatabaseMessage.TABLE.X without creating any instance.
	 */
	public class TABLE {
		public static final String TABLE_NAME = "shop_car";
		public static final String PROJECT_NAME = "project_name";
		public static final String PROJECT_COUNT = "project_count";
		public static final String PROJECT_PRICE = "project_price";
		public static final String PROJECT_GROUP = "project_group";
		public static final String PROJECT_ID = "project_id";
		public static final String PROJECT_TIME = "project_time";// 时间
		public static final String PROJECT_SYNOPSIS = "project_synopsis";// 简介
		
		
	}
	/**
	 * Each field pairs with the TABLE column constant of the matching name; TABLE_NAME has no
	 * field.
	 */
	private  String projectName;
	private  int projectCount;
	private  float projectPrice;
	private  String projectGroup;
	private  String projectId;
	private  float projectTime;
	private String projectSynopsis;
	public String getProjectSynopsis() {
		return projectSynopsis;
	}

	public void setProjectSynopsis(String projectSynopsis) {
		this.projectSynopsis = projectSynopsis;
	}

	public float getProjectTime() {
		return projectTime;
	}

	public void setProjectTime(float projectTime) {
		this.projectTime = projectTime;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	@Override
	public String toString() {
		return "ProjectDatabaseMessage [projectName=" + projectName
				+ ", projectCount=" + projectCount + ", projectPrice="
				+ projectPrice + ", projectGroup=" + projectGroup
				+ ", projectId=" + projectId + ", projectTime=" + projectTime
				+ ", projectSynopsis=" + projectSynopsis + "]";
	}

	public String getProjectGroup() {
		return projectGroup;
	}

	public void setProjectGroup(String projectGroup) {
		this.projectGroup = projectGroup;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public int getProjectCount() {
		return projectCount;
	}

	public void setProjectCount(int projectCount) {
		this.projectCount = projectCount;
	}

	public float getProjectPrice() {
		return projectPrice;
	}

	public void setProjectPrice(float projectPrice) {
		this.projectPrice = projectPrice;
	}

}

/*
 * Holds one course, filled from either of two protobuf messages or from a bare id. The two message
 * constructors map different source fields onto the same members, and both scan the course's
 * labels to set yjsLabel. Equality depends only on courseId.
 */
package cn.cyronex.iat3.home.bean;

import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;

public class GoodCourse {
	private long courseId;
	private String courseName;
	private long courseIconId;
	private String courseTeacher;
	private int starNum;
	private String note;
	private int learnCnt;
	private boolean yjsLabel;
	private int favoriteCnt;
	/**
	 * No constructor sets this flag, so it starts false until setIconDown is called.
	 */
	private boolean iconDown;
	/**
	 * One class-wide slot shared by all instances, not assigned anywhere in this class.
	 */
	public static GoodCourse current;

	public boolean isYjsLabel() {
		return yjsLabel;
	}

	public void setYjsLabel(boolean yjsLabel) {
		this.yjsLabel = yjsLabel;
	}

	public boolean isIconDown() {
		return iconDown;
	}

	public void setIconDown(boolean iconDown) {
		this.iconDown = iconDown;
	}

	public long getCourseId() {
		return courseId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public long getCourseIconId() {
		return courseIconId;
	}

	public void setCourseIconId(long courseIconId) {
		this.courseIconId = courseIconId;
	}

	public String getCourseTeacher() {
		return courseTeacher;
	}

	public void setCourseTeacher(String courseTeacher) {
		this.courseTeacher = courseTeacher;
	}

	public int getStarNum() {
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getFavoriteCnt() {
		return favoriteCnt;
	}

	public void setFavoriteCnt(int favoriteCnt) {
		this.favoriteCnt = favoriteCnt;
	}

	public int getLearnCnt() {
		return learnCnt;
	}

	public void setLearnCnt(int learnCnt) {
		this.learnCnt = learnCnt;
	}

	public GoodCourse(StudentProto.GoodCoursePb goodCoursePb) {
		courseId = goodCoursePb.getCourseId();
		courseName = goodCoursePb.getCourseName();
		// Only the icon's id is kept, not the icon data itself.
		courseIconId = goodCoursePb.getIconData().getId();
		courseTeacher = goodCoursePb.getTeacherName();
		starNum = goodCoursePb.getStarNum();
		note = goodCoursePb.getNote();
		favoriteCnt = goodCoursePb.getFavoriteCnt();
		learnCnt = goodCoursePb.getLearnCnt();
		// The loop stops at the first label whose id is 111; if there is no such label, yjsLabel
		// stays false.
		for(int i=0;i<goodCoursePb.getLabelPbCount();i++){
			if(goodCoursePb.getLabelPb(i).getLabelId()==111){
				yjsLabel = true;
				break;
			}
		}
	}
	public GoodCourse(CommunalProto.WHCoursePb goodCoursePb) {
		courseId = goodCoursePb.getCourseId();
		courseName = goodCoursePb.getCourseName();
		courseIconId = goodCoursePb.getCourseIcon();
		// Starts empty so the names can be appended; with zero teachers the field stays an empty
		// string rather than null.
		courseTeacher = "";
		for(int i=0;i<goodCoursePb.getTeachersCount();i++){
			// Every name except the last is followed by a comma, so teachers A, B and C give
			// "A,B,C".
			if(i!=goodCoursePb.getTeachersCount()-1){
				courseTeacher += goodCoursePb.getTeachers(i).getTeacherName()+",";				
			}else{
				courseTeacher += goodCoursePb.getTeachers(i).getTeacherName();
			}
		}
		starNum = goodCoursePb.getStarNum();
		note = goodCoursePb.getSummary();
		// The student count fills learnCnt, while favoriteCnt is not set by this constructor and
		// stays 0.
		learnCnt = goodCoursePb.getStudentCnt();
		for(int i=0;i<goodCoursePb.getLabelCount();i++){
			if(goodCoursePb.getLabel(i).getLabelId()==111){
				yjsLabel = true;
				break;
			}
		}
	}

	/**
	 * Every other field keeps its default (null strings, zero counts, false flags), which is
	 * enough for equals because equals compares ids only.
	 */
	public GoodCourse(long courseid) {
		courseId = courseid;
	}

	@Override
	public boolean equals(Object o) {
		GoodCourse another = (GoodCourse) o;
		return (getCourseId() == another.getCourseId());
	}
}

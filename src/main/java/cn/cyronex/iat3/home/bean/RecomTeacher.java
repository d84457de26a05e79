/*
 * Holds one recommended teacher built from a RecomTeacherPb: id, name, head image, a short note
 * and a detail note. A static current field with its own accessors gives one class-wide slot, and
 * equality compares teacher ids only.
 */
package cn.cyronex.iat3.home.bean;

import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.proto.StudentProto;

public class RecomTeacher {
	private long teacherId;
	private String teacherName;
	private DataResource teacherHead;
	private String note;
	private String detailNote;
	/**
	 * Because the field is static, one value is shared by all callers, and getCurrent returns null
	 * until setCurrent stores one.
	 */
	public static RecomTeacher current;
	
	public static RecomTeacher getCurrent() {
		return current;
	}

	public static void setCurrent(RecomTeacher current) {
		RecomTeacher.current = current;
	}

	public long getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(long teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public DataResource getTeacherHead() {
		return teacherHead;
	}

	public void setTeacherHead(DataResource teacherHead) {
		this.teacherHead = teacherHead;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDetailNote() {
		return detailNote;
	}

	public void setDetailNote(String detailNote) {
		this.detailNote = detailNote;
	}

	public RecomTeacher(StudentProto.RecomTeacherPb recomTeacherPb) {
		teacherId = recomTeacherPb.getTeacherId();
		teacherName = recomTeacherPb.getTeacherName();
		// The head image is wrapped together with the head data's own id, the same way Article
		// wraps its pictures.
		teacherHead = new DataResource(recomTeacherPb.getHeadData(), recomTeacherPb.getHeadData().getId());
		note = recomTeacherPb.getNote();
		detailNote = recomTeacherPb.getDetailNote();
	}

	@Override
	public boolean equals(Object o) {
		RecomTeacher another = (RecomTeacher) o;
		// Teachers are equal when their ids match; the name and notes are ignored.
		return (getTeacherId()==another.getTeacherId());
	}

}

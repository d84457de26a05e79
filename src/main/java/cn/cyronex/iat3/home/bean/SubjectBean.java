/*
 * Copies the id and name out of a protobuf subject message once, in the constructor, and keeps no
 * reference to the message afterwards.
 */
package cn.cyronex.iat3.home.bean;

import cn.cyronex.iat3.proto.CommunalProto;

/**
 * A subject of the good-course list. Equal when the subject ids match.
 */
public class SubjectBean {
    private long subjectId;
    private String subjectName;

    public SubjectBean(CommunalProto.SubjectPb pb) {
        subjectId = pb.getSubjectId();
        subjectName = pb.getSubjectName();
    }

    public long getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SubjectBean && subjectId == ((SubjectBean) o).getSubjectId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, so equal ids always
        // give equal hashes.
        return (int) (subjectId ^ (subjectId >>> 32));
    }
}

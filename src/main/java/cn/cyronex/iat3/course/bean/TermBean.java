/*
 * One entry of the term chooser. Equality and hash use only termId, so name and choosed do not
 * affect set or list lookups.
 */
package cn.cyronex.iat3.course.bean;

/**
 * A past term in the term chooser of CourseFragment. Equal when the term ids match.
 */
public class TermBean {
    private long termId;
    private String name;
    private boolean choosed;

    public long getTermId() {
        return termId;
    }

    public void setTermId(long termId) {
        this.termId = termId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TermBean && termId == ((TermBean) o).getTermId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int, so equal ids always give equal hashes.
        return (int) (termId ^ (termId >>> 32));
    }
}

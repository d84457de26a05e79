package cn.cyronex.iat3.bean;

/**
 * A lesson video from the lesson login reply, in a small and a big version.
 */
public class Video {
    private String name;
    private String smallPath;
    private String bigPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallPath() {
        return smallPath;
    }

    public void setSmallPath(String smallPath) {
        this.smallPath = smallPath;
    }

    public String getBigPath() {
        return bigPath;
    }

    public void setBigPath(String bigPath) {
        this.bigPath = bigPath;
    }
}

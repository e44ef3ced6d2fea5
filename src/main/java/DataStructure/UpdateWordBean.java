/*
 * Carries one word entry, with its text fields and integer unit, grade, version and changeflag
 * values, through plain getters and setters. No method derives, checks or combines anything, so
 * each getter returns exactly what the matching setter last stored, or the Java default (null or
 * 0) if that setter was never called.
 */
package DataStructure;

/**
 * No constructor is declared, so instances start with null strings and zeroed ints until each
 * setter runs.
 */
public class UpdateWordBean {
    private String english;
    private String chinese;
    private String use_method;
    private int changeflag;
    private String senttrans;
    private String sentorig;
    private int unit;
    private int grade;
    private int version;

    public int getChangeflag() {
        return changeflag;
    }

    public String getChinese() {
        return chinese;
    }

    public String getEnglish() {
        return english;
    }

    public int getGrade() {
        return grade;
    }

    public String getSentorig() {
        return sentorig;
    }

    public String getSenttrans() {
        return senttrans;
    }

    public int getUnit() {
        return unit;
    }

    public String getUse_method() {
        return use_method;
    }

    public int getVersion() {
        return version;
    }

    public void setChangeflag(int changeflag) {
        this.changeflag = changeflag;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setSentorig(String sentorig) {
        this.sentorig = sentorig;
    }

    public void setSenttrans(String senttrans) {
        this.senttrans = senttrans;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setUse_method(String use_method) {
        this.use_method = use_method;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}

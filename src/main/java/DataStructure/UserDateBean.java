/*
 * Holds a student's profile and progress counters as mutable fields, plus a sign-in call that goes
 * to the network and folds the reply back into those fields. userSign sends studentid through
 * StudentNetApi.studentSign and maps two transport failure texts to negative codes. On a normal
 * reply it hands the same JSONObject to four update methods, each copying one group of keys into
 * setters. setClassAndGradeMessage copies class, school, grade and teacher data from a
 * ClassAndGradeBean. Because userSign reads studentid, that id must be set before signing in.
 */
package DataStructure;

import app.network.StudentNetApi;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared; every field starts at its Java default except
 * usePhysicalStrengthEachTaskContent, which starts at 20.
 */
public class UserDateBean {
    private String classandgtade;
    private int classandgtadeid;
    private String school;
    private int grade;
    private int level;
    private int vip;
    private int allowworng;
    /**
     * userSign sends this as a decimal string under "student_id"; if it was never set, the default
     * 0 is sent as "0".
     */
    private int studentid;
    private String studentname;
    private int teacherid;
    private String teachername;

    private int taskgroup;
    private String lastLoginTime;
    private String telephone;
    private int unFinishTaskContentNum;
    /**
     * The vip and vipEndDate/vipSurplus fields are stored independently of isMember, memberEndDate
     * and memberRemainderDay; no method here keeps the two sets in step.
     */
    private String vipEndDate;
    private int vipSurplus;
    private String weixin;
    private String parentName;
    private String parentPhone;
    private int accent;
    private int delay;
    private int allAccumulatePoints;
    private int currentAccumulatePoints;
    private int physicalStrength;//体力值
    private int allPhysicalStrength;
    private String lastSignDate;//上次签到时间
    private int totalSignNumber;//总的签到次数
    private int lastContinueSignNumber;//上次的连续签到的次数
    private int studentDiySchoolTermId;
    private int studentDiyAccentId;
    private int studentDiyBaseWordDelay;
    private int studentDiyExtraWordDelay;
    private int lastIncreaseAccumulatePoints;//上次增加的成就点
    private String lastIncreaseAccumulatePointsDate;//上次增加成就点的日期
    private int extraDelay;
    private String dialogNoticeMessage;
    private String noticeTitle;
    private int allUsePhysicalStrength;//用户的历史耗体力总消耗
    private boolean isMember;//是否是vip用户
    private int currentPraise;//当前点赞
    private int lastIncreasePraise;
    private String lastIncreasePraiseDate;
    private String memberEndDate;//vip结束日期
    private int memberRemainderDay;//VIP有效期剩余天数
    private boolean isHintIncreasePraise;//是否显示增加了点赞的提示
    private boolean isHintIncreaseAccumulatePoints;
    /**
     * The only field with a non-default start value; it stays 20 until its setter replaces it, and
     * nothing in this class subtracts it from physicalStrength.
     */
    private int usePhysicalStrengthEachTaskContent = 20;
    /**
     * userSign sets this to true once a reply parses as JSON, whether the result is the
     * already-signed case or a fresh sign-in.
     */
    private boolean isTodaySign;

    public int getAccent() {
        return accent;
    }

    public int getAllAccumulatePoints() {
        return allAccumulatePoints;
    }

    public int getAllPhysicalStrength() {
        return allPhysicalStrength;
    }

    public int getAllUsePhysicalStrength() {
        return allUsePhysicalStrength;
    }

    public int getAllowworng() {
        return allowworng;
    }

    public String getClassandgtade() {
        return classandgtade;
    }

    public int getClassandgtadeid() {
        return classandgtadeid;
    }

    public int getCurrentAccumulatePoints() {
        return currentAccumulatePoints;
    }

    public int getCurrentPraise() {
        return currentPraise;
    }

    public int getDelay() {
        return delay;
    }

    public String getDialogNoticeMessage() {
        return dialogNoticeMessage;
    }

    public int getExtraDelay() {
        return extraDelay;
    }

    public int getGrade() {
        return grade;
    }

    public int getLastContinueSignNumber() {
        return lastContinueSignNumber;
    }

    public int getLastIncreaseAccumulatePoints() {
        return lastIncreaseAccumulatePoints;
    }

    public String getLastIncreaseAccumulatePointsDate() {
        return lastIncreaseAccumulatePointsDate;
    }

    public int getLastIncreasePraise() {
        return lastIncreasePraise;
    }

    public String getLastIncreasePraiseDate() {
        return lastIncreasePraiseDate;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLastSignDate() {
        return lastSignDate;
    }

    public int getLevel() {
        return level;
    }

    public String getMemberEndDate() {
        return memberEndDate;
    }

    public int getMemberRemainderDay() {
        return memberRemainderDay;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getParentName() {
        return parentName;
    }

    public String getParentPhone() {
        return parentPhone;
    }

    public int getPhysicalStrength() {
        return physicalStrength;
    }

    public String getSchool() {
        return school;
    }

    public int getStudentDiyAccentId() {
        return studentDiyAccentId;
    }

    public int getStudentDiyBaseWordDelay() {
        return studentDiyBaseWordDelay;
    }

    public int getStudentDiyExtraWordDelay() {
        return studentDiyExtraWordDelay;
    }

    public int getStudentDiySchoolTermId() {
        return studentDiySchoolTermId;
    }

    public int getStudentid() {
        return studentid;
    }

    public String getStudentname() {
        return studentname;
    }

    public int getTaskgroup() {
        return taskgroup;
    }

    public int getTeacherid() {
        return teacherid;
    }

    public String getTeachername() {
        return teachername;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getTotalSignNumber() {
        return totalSignNumber;
    }

    //未完成的任务数量
    public int getUnFinishTaskContentNum() {
        return unFinishTaskContentNum;
    }

    public int getUsePhysicalStrengthEachTaskContent() {
        return usePhysicalStrengthEachTaskContent;
    }

    public int getVip() {
        return vip;
    }

    public String getVipEndDate() {
        return vipEndDate;
    }

    public int getVipSurplus() {
        return vipSurplus;
    }

    public String getWeixin() {
        return weixin;
    }

    public boolean isHintIncreaseAccumulatePoints() {
        return isHintIncreaseAccumulatePoints;
    }

    public boolean isHintIncreasePraise() {
        return isHintIncreasePraise;
    }

    public boolean isMember() {
        return isMember;
    }

    public boolean isTodaySign() {
        return isTodaySign;
    }

    public void setAccent(int accent) {
        this.accent = accent;
    }

    public void setAllAccumulatePoints(int allAccumulatePoints) {
        this.allAccumulatePoints = allAccumulatePoints;
    }

    public void setAllPhysicalStrength(int allPhysicalStrength) {
        this.allPhysicalStrength = allPhysicalStrength;
    }

    public void setAllUsePhysicalStrength(int allUsePhysicalStrength) {
        this.allUsePhysicalStrength = allUsePhysicalStrength;
    }

    public void setAllowworng(int allowworng) {
        this.allowworng = allowworng;
    }

    /**
     * Overwrites six fields at once: the name into classandgtade, the id into classandgtadeid,
     * plus school, grade, teacher id and teacher name. A null argument throws NullPointerException
     * at the first getter call, before any field changes.
     */
    public void setClassAndGradeMessage(ClassAndGradeBean classAndGradeBean) {
        setClassandgtade(classAndGradeBean.getClassesandgradename());
        setClassandgtadeid(classAndGradeBean.getClassesandgradeid());
        setSchool(classAndGradeBean.getSchool());
        setGrade(classAndGradeBean.getGrade());
        setTeacherid(classAndGradeBean.getTeacherId());
        setTeachername(classAndGradeBean.getTeacherName());
    }

    public void setClassandgtade(String classandgtade) {
        this.classandgtade = classandgtade;
    }

    public void setClassandgtadeid(int classandgtadeid) {
        this.classandgtadeid = classandgtadeid;
    }

    public void setCurrentAccumulatePoints(int currentAccumulatePoints) {
        this.currentAccumulatePoints = currentAccumulatePoints;
    }

    public void setCurrentPraise(int currentPraise) {
        this.currentPraise = currentPraise;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setDialogNoticeMessage(String dialogNoticeMessage) {
        this.dialogNoticeMessage = dialogNoticeMessage;
    }

    public void setExtraDelay(int extraDelay) {
        this.extraDelay = extraDelay;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setHintIncreaseAccumulatePoints(boolean hintIncreaseAccumulatePoints) {
        isHintIncreaseAccumulatePoints = hintIncreaseAccumulatePoints;
    }

    public void setHintIncreasePraise(boolean hintIncreasePraise) {
        isHintIncreasePraise = hintIncreasePraise;
    }

    public void setLastContinueSignNumber(int lastContinueSignNumber) {
        this.lastContinueSignNumber = lastContinueSignNumber;
    }

    public void setLastIncreaseAccumulatePoints(int lastIncreaseAccumulatePoints) {
        this.lastIncreaseAccumulatePoints = lastIncreaseAccumulatePoints;
    }

    public void setLastIncreaseAccumulatePointsDate(String lastIncreaseAccumulatePointsDate) {
        this.lastIncreaseAccumulatePointsDate = lastIncreaseAccumulatePointsDate;
    }

    public void setLastIncreasePraise(int lastIncreasePraise) {
        this.lastIncreasePraise = lastIncreasePraise;
    }

    public void setLastIncreasePraiseDate(String lastIncreasePraiseDate) {
        this.lastIncreasePraiseDate = lastIncreasePraiseDate;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLastSignDate(String lastSignDate) {
        this.lastSignDate = lastSignDate;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    public void setMemberEndDate(String memberEndDate) {
        this.memberEndDate = memberEndDate;
    }

    public void setMemberRemainderDay(int memberRemainderDay) {
        this.memberRemainderDay = memberRemainderDay;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public void setParentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    public void setPhysicalStrength(int physicalStrength) {
        this.physicalStrength = physicalStrength;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setStudentDiyAccentId(int studentDiyAccentId) {
        this.studentDiyAccentId = studentDiyAccentId;
    }

    public void setStudentDiyBaseWordDelay(int studentDiyBaseWordDelay) {
        this.studentDiyBaseWordDelay = studentDiyBaseWordDelay;
    }

    public void setStudentDiyExtraWordDelay(int studentDiyExtraWordDelay) {
        this.studentDiyExtraWordDelay = studentDiyExtraWordDelay;
    }

    public void setStudentDiySchoolTermId(int studentDiySchoolTermId) {
        this.studentDiySchoolTermId = studentDiySchoolTermId;
    }

    public void setStudentid(int studentid) {
        this.studentid = studentid;
    }

    public void setStudentname(String studentname) {
        this.studentname = studentname;
    }

    public void setTaskgroup(int taskgroup) {
        this.taskgroup = taskgroup;
    }

    public void setTeacherid(int teacherid) {
        this.teacherid = teacherid;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setTodaySign(boolean todaySign) {
        isTodaySign = todaySign;
    }

    public void setTotalSignNumber(int totalSignNumber) {
        this.totalSignNumber = totalSignNumber;
    }

    public void setUnFinishTaskContentNum(int unFinishTaskContentNum) {
        this.unFinishTaskContentNum = unFinishTaskContentNum;
    }

    public void setUsePhysicalStrengthEachTaskContent(int usePhysicalStrengthEachTaskContent) {
        this.usePhysicalStrengthEachTaskContent = usePhysicalStrengthEachTaskContent;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVipEndDate(String vipEndDate) {
        this.vipEndDate = vipEndDate;
    }

    public void setVipSurplus(int vipSurplus) {
        this.vipSurplus = vipSurplus;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    /**
     * The JSON key "allCurrentAccumulatePoints" fills allAccumulatePoints, so the key and field
     * names differ. Setters run in order, so if a later key is missing, getInt/getString throws
     * JSONException after the earlier fields are already updated. For example, a reply lacking
     * only "lastIncreaseAccumulatePointsDate" updates four fields and then throws.
     */
    public void updateAccumulatePointsDate(JSONObject sResultBody) throws JSONException {
        setAllAccumulatePoints(sResultBody.getInt("allCurrentAccumulatePoints"));
        setCurrentAccumulatePoints(sResultBody.getInt("currentAccumulatePoints"));
        setHintIncreaseAccumulatePoints(sResultBody.getBoolean("isHintIncreaseAccumulatePoints"));
        setLastIncreaseAccumulatePoints(sResultBody.getInt("lastIncreaseAccumulatePoints"));
        setLastIncreaseAccumulatePointsDate(sResultBody.getString("lastIncreaseAccumulatePointsDate"));
    }

    /**
     * Reads only "physicalStrength"; allPhysicalStrength and allUsePhysicalStrength are left as
     * they were.
     */
    public void updatePhysicalDate(JSONObject sResultBody) throws JSONException {
        setPhysicalStrength(sResultBody.getInt("physicalStrength"));
    }

    /**
     * Same partial-update rule as updateAccumulatePointsDate: a missing key stops the sequence,
     * leaving the fields before it updated and the ones after it unchanged.
     */
    public void updatePraise(JSONObject sResultBody) throws JSONException {
        setCurrentPraise(sResultBody.getInt("currentPraise"));
        setHintIncreasePraise(sResultBody.getBoolean("isHintIncreasePraise"));
        setLastIncreasePraise(sResultBody.getInt("lastIncreasePraise"));
        setLastIncreasePraiseDate(sResultBody.getString("lastIncreasePraiseDate"));
    }

    /**
     * Copies the three sign-in counters from the reply; a missing key throws JSONException after
     * the preceding setters have already run.
     */
    public void updateSignDate(JSONObject sResultBody) throws JSONException {
        setLastSignDate(sResultBody.getString("lastSignDate"));
        setTotalSignNumber(sResultBody.getInt("totalSignNumber"));
        setLastContinueSignNumber(sResultBody.getInt("lastContinueSignNumber"));
    }

    /**
     * Returns -10002 or -10005 for the two exact transport failure texts, -10004 when SResultPara
     * is 19, and -10001 after all four update groups succeed. A reply that is not JSON, or that
     * lacks a key an update method reads, throws JSONException instead of returning a code.
     */
    public int userSign() throws JSONException {
        HashMap map = new HashMap();
        // String concatenation gives the decimal text of the id, so 1234 is sent as "1234".
        map.put("student_id", "" + studentid);
        String response = StudentNetApi.studentSign(map);
        // These are exact, case-sensitive string matches; any other text goes on to the JSONObject
        // constructor, so a non-JSON error body throws JSONException before isTodaySign changes.
        if (response.equals("internet error")) {
            return -10002;
        } else if (response.equals("time out")) {
            return -10005;
        }
        JSONObject jsonObject = new JSONObject(response);
        // This is set before SResultPara is read, so it stays true even if getInt then throws or
        // the reply reports 19.
        setTodaySign(true);
        int SResultPara = jsonObject.getInt("SResultPara");
        // 19: already signed
        if (SResultPara == 19) {
            // In this branch none of the update methods run, so the sign-in counters, strength,
            // points and praise keep their previous values.
            return -10004;
        } else {
            // These run in a fixed order (sign data, strength, points, praise). An exception in
            // one leaves the later groups unchanged, and the method throws instead of returning
            // -10001.
            updateSignDate(jsonObject);
            updatePhysicalDate(jsonObject);
            updateAccumulatePointsDate(jsonObject);
            updatePraise(jsonObject);
            // Reached only after all four update methods complete without throwing.
            return -10001;
        }
    }
}

/*
 * Holds one task content entry as plain mutable fields with getters and setters, and reports item
 * type 1 to a multi-type list adapter through MultiItemEntity. Most values pass through unchanged.
 * Two are derived: the elapsed-time text, which getUseTimeStr builds lazily from useTime via
 * updateUseTimeStr, and the wrong-answer JSON text, which one setter overload builds from a map.
 * The time text is cached, so callers that change useTime must call updateUseTimeStr again to see
 * the new value.
 */
package DataStructure;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashMap;

import org.json.JSONObject;

import tool.DateUtils;

/**
 * No constructor is declared, so every field starts at its Java default (0, 0f, false or null);
 * the two boxed Long fields start as null rather than 0.
 */
public class TaskContentBean implements MultiItemEntity {
    /**
     * Boxed, so it is null until setSurplusTime runs; unboxing getSurplusTime() into a long in
     * that state throws NullPointerException.
     */
    private Long surplusTime;//剩余的时间
    /**
     * Also boxed and null until set. isLimitTime is a separate flag and no method here ties the
     * two together, so a true flag with a null limit is possible.
     */
    private Long limitMillisecond;
    private boolean isLimitTime;
    private String noCompleteMessage;
    private float averageMark;
    private int chapterId;
    private int completeNum;
    private String content;
    private int eachQuestionLimitTime;
    private int finishStudentNum;
    private int getAccumulatePoints;
    private int getPraise;
    private int includewordId;
    private int questionBookId;
    private int questionNum;
    private String right;
    private int starNum;
    private float studentMark;
    private int studentRanking;
    private int taskContentId;
    private String tasktime;
    private int total;
    private int type;
    private String worng;
    private int worngNum;
    private int prarentTaskId;
    /**
     * Source value for useTimeStr. updateUseTimeStr reads it through getUseTime, and any value
     * below 1000, zero and negatives included, yields the placeholder text instead of a formatted
     * duration.
     */
    private long useTime;
    /**
     * Cached display text. Null or empty means it has not been built yet; any other value is
     * returned as is, even if useTime has changed since.
     */
    private String useTimeStr;
    private long pastTime;
    /**
     * Kept as an int, unlike the boolean is* flags beside it, so its getter and setter pass the
     * number through with no true/false meaning applied here.
     */
    private int isTestTaskContent;
    private boolean isClassTaskContent;
    private boolean isPassTaskContent;//目前这个任务是否已经不能作答了
    private boolean isShowQuestionAnalyze;
    private int finishFlag;
    private boolean isReviewTaskContent;
    private int taskContentJ;
    private int taskI;
    /**
     * Filled either with caller-supplied text or with the JSON built by the HashMap overload of
     * setWrongMessageJsonString; whichever setter ran last wins.
     */
    private String wrongMessageJsonString;

    public float getAverageMark() {
        return averageMark;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getCompleteNum() {
        return completeNum;
    }

    public String getContent() {
        return content;
    }

    public int getEachQuestionLimitTime() {
        return eachQuestionLimitTime;
    }

    public int getFinishFlag() {
        return finishFlag;
    }

    public int getFinishStudentNum() {
        return finishStudentNum;
    }

    public int getGetAccumulatePoints() {
        return getAccumulatePoints;
    }

    public int getGetPraise() {
        return getPraise;
    }

    public int getIncludewordId() {
        return includewordId;
    }

    public int getIsTestTaskContent() {
        return isTestTaskContent;
    }

    /**
     * Returns the constant 1 for every instance, so an adapter that picks layouts by item type
     * treats all task content entries alike; other entity types in the same list are told apart
     * only if they return a different value.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    public Long getLimitMillisecond() {
        return limitMillisecond;
    }

    public String getNoCompleteMessage() {
        return noCompleteMessage;
    }

    public long getPastTime() {
        return pastTime;
    }

    public int getPrarentTaskId() {
        return prarentTaskId;
    }

    public int getQuestionBookId() {
        return questionBookId;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public String getRight() {
        return right;
    }

    public int getStarNum() {
        return starNum;
    }

    public float getStudentMark() {
        return studentMark;
    }

    public int getStudentRanking() {
        return studentRanking;
    }

    public Long getSurplusTime() {
        return surplusTime;
    }

    public int getTaskContentId() {
        return taskContentId;
    }

    public int getTaskContentJ() {
        return taskContentJ;
    }

    public int getTaskI() {
        return taskI;
    }

    public String getTasktime() {
        return tasktime;
    }

    public int getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    public long getUseTime() {
        return useTime;
    }

    /**
     * Fills the text lazily on first read when it is null or empty. Once filled, later setUseTime
     * calls do not change it until updateUseTimeStr runs again or setUseTimeStr replaces it.
     */
    public String getUseTimeStr() {
        // The null test runs first so length() is never called on null; an empty string counts the
        // same as null and triggers a rebuild.
        if (useTimeStr == null || useTimeStr.length() < 1) {
            updateUseTimeStr();
        }
        return useTimeStr;
    }

    public String getWorng() {
        return worng;
    }

    public int getWorngNum() {
        return worngNum;
    }

    public String getWrongMessageJsonString() {
        return wrongMessageJsonString;
    }

    public boolean isClassTaskContent() {
        return isClassTaskContent;
    }

    public boolean isLimitTime() {
        return isLimitTime;
    }

    public boolean isPassTaskContent() {
        return isPassTaskContent;
    }

    public boolean isReviewTaskContent() {
        return isReviewTaskContent;
    }

    public boolean isShowQuestionAnalyze() {
        return isShowQuestionAnalyze;
    }

    public void setAverageMark(float averageMark) {
        this.averageMark = averageMark;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setClassTaskContent(boolean classTaskContent) {
        isClassTaskContent = classTaskContent;
    }

    public void setCompleteNum(int completeNum) {
        this.completeNum = completeNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEachQuestionLimitTime(int eachQuestionLimitTime) {
        this.eachQuestionLimitTime = eachQuestionLimitTime;
    }

    public void setFinishFlag(int finishFlag) {
        this.finishFlag = finishFlag;
    }

    public void setFinishStudentNum(int finishStudentNum) {
        this.finishStudentNum = finishStudentNum;
    }

    public void setGetAccumulatePoints(int getAccumulatePoints) {
        this.getAccumulatePoints = getAccumulatePoints;
    }

    public void setGetPraise(int getPraise) {
        this.getPraise = getPraise;
    }

    public void setIncludewordId(int includewordId) {
        this.includewordId = includewordId;
    }

    public void setIsTestTaskContent(int isTestTaskContent) {
        this.isTestTaskContent = isTestTaskContent;
    }

    public void setLimitMillisecond(Long limitMillisecond) {
        this.limitMillisecond = limitMillisecond;
    }

    public void setLimitTime(boolean limitTime) {
        isLimitTime = limitTime;
    }

    public void setNoCompleteMessage(String noCompleteMessage) {
        this.noCompleteMessage = noCompleteMessage;
    }

    public void setPassTaskContent(boolean passTaskContent) {
        isPassTaskContent = passTaskContent;
    }

    public void setPastTime(long pastTime) {
        this.pastTime = pastTime;
    }

    public void setPrarentTaskId(int prarentTaskId) {
        this.prarentTaskId = prarentTaskId;
    }

    public void setQuestionBookId(int questionBookId) {
        this.questionBookId = questionBookId;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public void setReviewTaskContent(boolean reviewTaskContent) {
        isReviewTaskContent = reviewTaskContent;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public void setShowQuestionAnalyze(boolean showQuestionAnalyze) {
        isShowQuestionAnalyze = showQuestionAnalyze;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public void setStudentMark(float studentMark) {
        this.studentMark = studentMark;
    }

    public void setStudentRanking(int studentRanking) {
        this.studentRanking = studentRanking;
    }

    public void setSurplusTime(Long surplusTime) {
        this.surplusTime = surplusTime;
    }

    public void setTaskContentId(int taskContentId) {
        this.taskContentId = taskContentId;
    }

    public void setTaskContentJ(int taskContentJ) {
        this.taskContentJ = taskContentJ;
    }

    public void setTaskI(int taskI) {
        this.taskI = taskI;
    }

    public void setTasktime(String tasktime) {
        this.tasktime = tasktime;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public void setUseTimeStr(String useTimeStr) {
        this.useTimeStr = useTimeStr;
    }

    public void setWorng(String worng) {
        this.worng = worng;
    }

    public void setWorngNum(int worngNum) {
        this.worngNum = worngNum;
    }

    /**
     * Stores the text as given, with no check that it is valid JSON.
     */
    public void setWrongMessageJsonString(String wrongMessageJsonString) {
        this.wrongMessageJsonString = wrongMessageJsonString;
    }

    /**
     * Builds a JSON object from the map's entries, so a map holding "3" to "x" becomes {"3":"x"}.
     * HashMap has no fixed order, so two maps with equal content can give strings whose keys
     * appear in different orders.
     */
    public void setWrongMessageJsonString(HashMap<String, String> map) {
        JSONObject jsonObject = new JSONObject(map);
        this.wrongMessageJsonString = jsonObject.toString();
    }

    /**
     * Rebuilds useTimeStr from the current useTime; call it after setUseTime whenever the cached
     * text must follow the new value. Example: useTime 999 gives the placeholder, while 1000 gives
     * whatever DateUtils.formatDuration returns for 1000.
     */
    public void updateUseTimeStr() {
        if (getUseTime() < 1000L) {
            // Fixed placeholder text used for every value under 1000, including the default 0.
            useTimeStr = "\u6682\u4e0d\u663e\u793a";
        } else {
            useTimeStr = DateUtils.formatDuration(getUseTime());
        }
    }
}

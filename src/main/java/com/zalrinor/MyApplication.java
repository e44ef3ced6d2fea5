/*
 * Process-wide Application that holds fixed storage paths and server locations, plus mutable
 * session state shared by activities: user data, task lists, notices, word data and change flags.
 * Activities reach it by casting getApplicationContext, as MemberIntroduceActivity does. onCreate
 * sets up crash reporting, AppContextHolder and the Mob SDK once per process. The refresh methods
 * recompute cached totals from taskList through TaskUtils. startTaskContent creates a
 * TaskFlowController lazily and hands the work to it.
 */
package com.zalrinor;

import DataStructure.IncludeWordBean;
import DataStructure.NoticeMessage;
import DataStructure.TaskBean;
import DataStructure.TaskContentBean;
import DataStructure.UserDateBean;
import DataStructure.WordValue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import practice.TaskFlowController;
import tool.AppContextHolder;
import tool.TaskUtils;

public class MyApplication extends Application {
    public static  String apiStudentUrl = "http://www.server.example/api/test/v2.6/student/";
    public static String apiTeacherUrl = "http://www.server.example/api/test/v2.6/teacher/";
    /**
     * permissionStates is sized from this array, and index 0, the storage write permission, is the
     * one isStoragePermissionGranted reads.
     */
    public static final String[] storagePermissions =
            {"android.permission.WRITE_EXTERNAL_STORAGE" ,
                    "android.permission.READ_PHONE_STATE"};
    /**
     * Computed once at class load from the external storage root. The directories below are built
     * from it with File.separator, so wordSoundDir ends in word, then downloadSound.
     */
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+"reciteword";
    public static String imageDir = rootDir+File.separator+"downloadImage";
    public static String questionSoundDir = rootDir+File.separator+"downloadSound"+File.separator+"question";
    public static String apkDir = rootDir+File.separator+"downloadAPK";
    public static String wordDir= rootDir+File.separator+"word";
    public static String wordSoundDir= wordDir+File.separator+"downloadSound";
    public static String soundDownloadUrl = "http://www.server.example/api/test/v2.6/downloadsound.php?soundfile=";
    public static String serverUrl = "http://www.server.example/api/test/v2.6/";
    public static String resourceServerUrl = "http://www.server.example/api/test/v2.6/resource/";
    public static String downloadUrl = "http://www.server.example/api/test/v2.6/downloadimage.php?imagefile=";
    /**
     * Starts as the image download directory.
     */
    public static String fileDirPath = imageDir;

    /**
     * Null until setUserData; getUserData and getCurrentUser both return this same field.
     */
    private UserDateBean userData = null;
    /**
     * These change flags are changed only through their setters; this class itself never acts on
     * them.
     */
    private boolean taskListChanged = false;
    private boolean finishedTasksChanged = false;
    private boolean taskContentChanged = false;
    private boolean userDataChanged = false;
    private boolean physicalStrengthChanged = false;

    private int defaultMode = 2;


    private WordValue wordValue = null;
    private ArrayList<TaskBean> taskList;
    private ArrayList<NoticeMessage> notices;
    private TaskFlowController taskManager;

    /**
     * All false by default. setPermissionStates replaces the array reference rather than copying
     * values into it.
     */
    private  boolean[] permissionStates = new boolean[storagePermissions.length];
    private String telephone;
    private int appVersion;
    private int wordVersion;
    private boolean optionEnabled = false;
    private ArrayList<TaskBean> finishedTasks;
    private int completedTaskCount;
    private int completeNumSum;
    private int finishedContentCount;
    private int taskContentCount;
    private int totalSum;
    private int wrongNumSum;
    private int totalWords;
    private int pendingCount;
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity's onCreate, so the later calls can rely on
        // these being set up.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        AppContextHolder.init(this);
        MobSDK.init(this);
    }

    /**
     * Creates the controller on first use and reuses it afterwards. The boolean result comes
     * straight from the controller.
     */
    public boolean startTaskContent(Context context, TaskContentBean bean) {
        if (getTaskManager()==null){
            setTaskManager(new TaskFlowController());
        }
        return getTaskManager().startTaskContent(context,bean);
    }

    public HashMap<Integer, String> getQuestionTypeMap() {
        return questionTypeMap;
    }

    public void setQuestionTypeMap(HashMap<Integer, String> questionTypeMap) {
        this.questionTypeMap = questionTypeMap;
    }

    /**
     * Null until setQuestionTypeMap is called; the getter returns it as stored.
     */
    private HashMap<Integer,String> questionTypeMap;

    public ArrayList<NoticeMessage> getNotices() {
        return notices;
    }

    public void setNotices(ArrayList<NoticeMessage> notices) {
        this.notices = notices;
    }

    public WordValue getWordValue() {
        return wordValue;
    }

    public void setWordValue(WordValue wordValue) {
        this.wordValue = wordValue;
    }

    public boolean isTaskContentChanged() {
        return taskContentChanged;
    }

    public void setTaskContentChanged(boolean taskContentChanged) {
        this.taskContentChanged = taskContentChanged;
    }

    public boolean isUserDataChanged() {
        return userDataChanged;
    }

    public void setUserDataChanged(boolean userDataChanged) {
        this.userDataChanged = userDataChanged;
    }

    public boolean isPhysicalStrengthChanged() {
        return physicalStrengthChanged;
    }

    public void setPhysicalStrengthChanged(boolean physicalStrengthChanged) {
        this.physicalStrengthChanged = physicalStrengthChanged;
    }

    public UserDateBean getUserData() {
        return userData;
    }

    public ArrayList<TaskBean> getTaskList() {
        return taskList;
    }

    public void setTaskList(ArrayList<TaskBean> taskList) {
        this.taskList = taskList;
    }

    public ArrayList<TaskBean> getFinishedTasks() {
        return finishedTasks;
    }

    public void setFinishedTasks(ArrayList<TaskBean> finishedTasks) {
        this.finishedTasks = finishedTasks;
    }

    public int getWordVersion() {
        return this.wordVersion;
    }


    public void setUserData(UserDateBean userData) {
        this.userData = userData;
    }

    public boolean isTaskListChanged() {
        return taskListChanged;
    }

    public void setTaskListChanged(boolean taskListChanged) {
        this.taskListChanged = taskListChanged;
    }

    public boolean isFinishedTasksChanged() {
        return finishedTasksChanged;
    }

    public void setFinishedTasksChanged(boolean finishedTasksChanged) {
        this.finishedTasksChanged = finishedTasksChanged;
    }

    /**
     * Checks only element 0 of whatever array was last set.
     */
    public boolean isStoragePermissionGranted() {
        return permissionStates[0] ;
    }

    public void setPermissionStates(boolean[] permissionStates) {
        this.permissionStates = permissionStates;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setWordVersion(int wordVersion) {
        this.wordVersion = wordVersion;
    }

    public TaskFlowController getTaskManager() {
        return this.taskManager;
    }

    public void setTaskManager(TaskFlowController taskManager) {
        this.taskManager = taskManager;
    }

    public int getTotalWords() {
        return this.totalWords;
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public UserDateBean getCurrentUser() {
        return this.userData;
    }

    private int taskCount = 0;

    public void refreshTaskTotal() {
        // Each of the refresh methods down to refreshTotal stores 0 when taskList is null instead
        // of calling TaskUtils.
        this.completedTaskCount = taskList != null
                ? TaskUtils.countCompletedTasks(taskList) : 0;
    }

    public void refreshCompleteNum() {
        this.completeNumSum = taskList != null ?
                TaskUtils.sumCompleteNum(taskList): 0;
    }

    public void refreshFinishedContents() {
        this.finishedContentCount = taskList != null ?
                TaskUtils.countFinishedContents(taskList): 0;
    }


    private float taskAverage;
    public void refreshTaskAverageOrZero() {
        this.taskAverage = taskList != null ?
                TaskUtils.averageMarkOfList(taskList):0;
    }

    /**
     * taskCount is the raw list size, unlike completedTaskCount, which counts only completed
     * tasks.
     */
    public void refreshTaskCount() {
        this.taskCount = this.taskList!=null ? taskList.size() : 0;
    }

    public void refreshTaskContents() {
        this.taskContentCount = this.taskList != null
                ? TaskUtils.countTaskContents(this.taskList) : 0;
    }

    public void refreshTotal() {
        this.totalSum = this.taskList!=null
                ? TaskUtils.sumTotal(this.taskList) : 0;
    }

    public void refreshWrongNum() {
        // Passes taskList to TaskUtils without the null check the refresh methods above use.
        this.wrongNumSum = TaskUtils.sumWrongNum(this.taskList);
    }

    private IncludeWordBean includeWordBean;

    public IncludeWordBean getIncludeWordBean(){
        return this.includeWordBean;
    }

    public void setIncludeWordBean(IncludeWordBean includeWordBean) {
        this.includeWordBean = includeWordBean;
    }

    public ArrayList<IncludeWordBean> getIncludeWords() {
        // When the field is null, the new empty list is not stored, so items added to it do not
        // reach includeWords.
        return  this.includeWords == null? new ArrayList<>():this.includeWords;
    }

    ArrayList<IncludeWordBean> includeWords;

    public void refreshTaskAverage() {
        // Same result as refreshTaskAverageOrZero, except that it hands taskList to TaskUtils
        // without the null check.
        this.taskAverage = TaskUtils.averageMarkOfList(this.taskList);
    }
}

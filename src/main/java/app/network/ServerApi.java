/*
 * Wraps the app's HTTP endpoints as blocking static calls. Each method builds a string-to-string
 * parameter map and posts it with HttpUtils.post to a PHP script under HttpUtils.baseUrl,
 * MyApplication.serverUrl or MyApplication.resourceServerUrl. It then parses the reply as a
 * JSONObject and reads the payload field through JsonHelper only when "SResultPara" equals 1. The
 * methods share no state beyond those static base URLs, so they can be called in any order.
 * Failures never propagate: depending on the method they become null, a negative sentinel number,
 * a fixed string, or a status entry under "intent return stutes".
 */
package app.network;

import DataStructure.ChallengeGradeBean;
import DataStructure.ChallengeSectionBean;
import DataStructure.ChallengeTypeBean;
import DataStructure.ClassAndGradeBean;
import DataStructure.GoodsBean;
import DataStructure.HintDialogDataMessageBean;
import DataStructure.IncludeWordBean;
import DataStructure.MemberGoodsBean;
import DataStructure.QuestionBookBean;
import DataStructure.QuestionTransferBean;
import DataStructure.QuestionTypeBean;
import DataStructure.StudentRankingBean;
import DataStructure.StudentRecordOfExchangeBean;
import DataStructure.TaskBean;
import DataStructure.TaskContentBean;
import DataStructure.UpdateWordBean;
import DataStructure.WrongQuestionTypeBean;

import com.zalrinor.MyApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tool.AppUtils;
import tool.FileUtils;
import tool.JsonHelper;
import tool.TaskUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Has no fields and only static methods. Every numeric argument is sent as its decimal text (id +
 * ""), so for example 42 travels as "42", and the parameter keys are sent exactly as written.
 */
public class ServerApi {


    /**
     * Returns the raw response body without parsing it, so the caller does the JSON decoding. The
     * two fixed strings "internet error" (null or empty body) and "time out" (any exception) share
     * the return channel with real replies, and callers must compare against them first.
     */
    public static String loginByStudentName(String studentname) {
        String result;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("student_name", studentname);
            String url = HttpUtils.baseUrl + "studentNameLogin.php";
            result = HttpUtils.post(url, params);
            // A null or empty body returns early, so "internet error" is only produced when the
            // post completed without throwing but yielded nothing usable.
            if (result == null || result.length() < 1) {
                return "internet error";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "time out";
        }
        return result;
    }

    /**
     * Same contract as loginByStudentName, with the credentials sent under the upper-case keys
     * ACCOUNT and PASSWORD. The body comes back unparsed, or as "internet error" when empty and
     * "time out" on any exception.
     */
    public static String loginByAccount(String studentAccount, String studentPwd) {
        String result;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("ACCOUNT", studentAccount);
            params.put("PASSWORD", studentPwd);
            String url = HttpUtils.baseUrl + "studentAccountLogin.php";
            result = HttpUtils.post(url, params);
            if (result == null || result.length() < 1)
                return "internet error";

        } catch (Exception e) {
            e.printStackTrace();
            result = "time out";
        }
        return result;
    }

    /**
     * Posts an empty parameter map. A null or empty body returns null before any parsing.
     * Otherwise the "QuestionTypeArray" field is converted into the bean list, but only when
     * SResultPara is 1; every other outcome is null.
     */
    public static ArrayList<QuestionTypeBean> getQuestionTypes() {
        try {
            Map<String, String> params = new HashMap<>();
            String url = HttpUtils.baseUrl + "getAllQuestionType.php";
            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // getInt throws JSONException when the key is missing or not numeric; the catch below
            // turns that into the shared null result.
            int result = jsonObject.getInt("SResultPara");
            if (result == 1) {
                return JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<QuestionTypeBean>>() {
                }.getType(), "QuestionTypeArray");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the caller's word version, for example 7 as "7", and returns the "UpdateWordArr" list
     * on SResultPara 1. There is no empty-body guard here, so an unparsable reply makes the
     * JSONObject constructor throw, which is caught and becomes null.
     */
    public static ArrayList<UpdateWordBean> getUpdateWords(int version) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("WordVersion", version + "");
            String url = HttpUtils.baseUrl + "getUpdateWordList.php";
            String jsonString = HttpUtils.post(url, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1) {
                return JsonHelper.getList(jsonObject, new TypeToken<List<UpdateWordBean>>() {
                }.getType(), "UpdateWordArr");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Requests the first page by passing beginOrder 0 to getCurrentTaskList. That method catches
     * its own exceptions, so the value returned here is whatever it produced, including null.
     */
    public static ArrayList<TaskBean> getCurrentTasks(int studentId, int level, int taskSource, int classId) {
        try {
            return getCurrentTaskList(0, studentId, level, taskSource, classId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sends the student, class, level, task source and beginOrder, the last under
     * "current_first_task_id". On SResultPara 1 it returns the "TaskArr" list after
     * TaskUtils.assignIndices has processed it; otherwise, or on any exception, it returns null.
     */
    public static ArrayList<TaskBean> getCurrentTaskList(int beginOrder, int studentId, int level, int taskSource, int classId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("studentid", studentId + "");
            params.put("gradeandclassId", classId + "");
            params.put("level", level + "");
            params.put("task_source", taskSource + "");
            params.put("current_first_task_id", beginOrder + "");
            String url = HttpUtils.baseUrl + "refreshCurrentTaskList.php";

            String jsonString = HttpUtils.post(url, params);
            JSONObject jsonObject = new JSONObject(jsonString);

            int result = jsonObject.getInt("SResultPara");
            if (result == 1) {
                ArrayList<TaskBean> currentTaskArr = JsonHelper.getList(jsonObject, new TypeToken<List<TaskBean>>() {
                }.getType(), "TaskArr");
                // The caller receives the value returned by TaskUtils.assignIndices, not the raw
                // parsed list, so any indexing applied there is already in place.
                return TaskUtils.assignIndices(currentTaskArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the points ranking for one class, or for the all-classes case mapped just below. The
     * accumulate_points_type flag selects the period. A null or empty body, SResultPara other than
     * 1, or any exception all yield null.
     */
    public static ArrayList<StudentRankingBean> getRankingByAccumulatePoints(int gradeId, boolean currentWeek) {
        try {
            Map<String, String> params = new HashMap<>();
            // -2003 requests the ranking over all classes
            if (gradeId == -2003)
                params.put("class_and_grade_id", "-1");
            else params.put("class_and_grade_id", gradeId + "");
            // currentWeek true sends "0" and false sends "1".
            params.put("accumulate_points_type", currentWeek ? "0" : "1");
            String url = HttpUtils.baseUrl + "getStudentRankingListByAccumulatePoints.php";
            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1)
                return null;

            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1) {
                return JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<StudentRankingBean>>() {
                }.getType(), "StudentRankingList");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike its neighbours, this method does not check SResultPara. Every top-level field of the
     * reply, including any status field, becomes an entry of the returned map. It returns null
     * only for a null or empty body or when Gson throws.
     */
    public static HashMap<String, String> getQuestionWrongMessage(int studentId, int taskContentId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("student_id", studentId + "");
            params.put("task_content_id", taskContentId + "");
            String url = HttpUtils.baseUrl + "getQuestionWrongMessage.php";

            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1)
                return null;

            Gson gson = new Gson();
            return gson.fromJson(jsonString, HashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns a non-null map whose "intent return stutes" entry holds the outcome. The
     * count, id and list entries are added only when the status is -10001.
     */
    public static Map<String, Object> loadWrongQuestions(int studentId, int firstLoadId, int loadType) {
        Map<String, Object> loadResultMap = new HashMap<>();
        int searchResultNum;
        int firstWrongId;
        int lastWrongId;
        int bigQuestionResultNum;
        int returnStatus = 0;
        ArrayList<QuestionTransferBean> returnWrongQuestionList = null;

        try {
            Map<String, String> params = new HashMap<>();
            params.put("student_id", studentId + "");
            params.put("begin_order", firstLoadId + "");
            // The page size of 20 and the minimum of 10 are fixed here rather than taken from the
            // caller, so every call asks for the same window size starting at firstLoadId.
            params.put("get_num", "20");
            params.put("min_big_question_num", "10");
            params.put("load_type", loadType + "");
            String url = HttpUtils.baseUrl + "loadOrRefreshWrongQuestionList.php";
            String jsonString = HttpUtils.post(url, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1) {
                returnWrongQuestionList = JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<QuestionTransferBean>>() {
                }.getType(), "QuestionList");
                // A reply with SResultPara 1 but a null or empty "QuestionList" gives -10006, and
                // no data keys are added.
                if (returnWrongQuestionList == null || returnWrongQuestionList.size() < 1)
                    returnStatus = -10006;
                else {
                    returnStatus = -10001;

                    // The status is already -10001 when these reads run. If any getInt throws, the
                    // catch replaces the status with -10002 before any data key has been put, so
                    // the map then holds only the status.
                    searchResultNum = jsonObject.getInt("SearchResultNum");
                    firstWrongId = jsonObject.getInt("FirstWrongId");
                    lastWrongId = jsonObject.getInt("LastWrongId");
                    bigQuestionResultNum = jsonObject.getInt("BigQuestionNum");
                    loadResultMap.put("search result num", searchResultNum);
                    loadResultMap.put("search big question num", bigQuestionResultNum);
                    loadResultMap.put("first wrong id", firstWrongId);
                    loadResultMap.put("last wrong id", lastWrongId);
                    loadResultMap.put("search result question list", returnWrongQuestionList);
                }
            } else returnStatus = -10002;

        } catch (Exception e) {
            e.printStackTrace();
            returnStatus = -10002;
        }

        // The status is written after the try block so that it reflects whichever branch or catch
        // ran last. This key is present on every path.
        loadResultMap.put("intent return stutes", returnStatus);
        return loadResultMap;
    }

    /**
     * Encodes failures as negative marks: -1.0 for a null or empty body, -2.0 when SResultPara is
     * not 1 (the initial value is kept), and -3.0 for any exception. For example, a reply
     * {"SResultPara":0} returns -2.0, while a reply with SResultPara 1 and
     * classAndGradeAverageMark 87.5 returns 87.5f.
     */
    public static float getClassAverageMark(int gradeId, int taskContentId) {
        float returnMark = -2.0f;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("class_and_grade_id", gradeId + "");
            params.put("task_content_id", taskContentId + "");
            String url = HttpUtils.baseUrl + "getClassAverageMark.php";
            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1)
                return -1.0f;
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1) {
                // The double is narrowed to float, so very precise averages lose digits beyond
                // float precision.
                returnMark = (float) jsonObject.getDouble("classAndGradeAverageMark");
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnMark = -3.0f;
        }
        return returnMark;
    }


    /**
     * Reads the single "IncludeStringData" object when SResultPara is 1. There is no empty-body
     * guard, so a missing reply fails in the JSONObject constructor and ends as null through the
     * catch.
     */
    public static IncludeWordBean getIncludeWord(int includeWordId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("IncludewordId", includeWordId + "");
            String urlString = HttpUtils.baseUrl + "getwordString.php";
            String jsonString = HttpUtils.post(urlString, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1) {
                return JsonHelper.getObject(jsonObject, new TypeToken<IncludeWordBean>() {
                }.getType(), "IncludeStringData");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Targets MyApplication.serverUrl rather than HttpUtils.baseUrl, with no parameters. It
     * returns the "ChallengeTypeArray" list on SResultPara 1 and null otherwise.
     */
    public static ArrayList<ChallengeTypeBean> getChallengeTypes() {
        try {
            Map<String, String> params = new HashMap<>();
            String urlString = MyApplication.serverUrl + "getAllChallengeType.php";
            String jsonString = HttpUtils.post(urlString, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int resultPara = jsonObject.getInt("SResultPara");
            if (resultPara == 1)
                return JsonHelper.getList(jsonObject, new TypeToken<List<ChallengeTypeBean>>() {
                }.getType(), "ChallengeTypeArray");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Both boundary ids are sent, so the server can page from either end. The page size is fixed
     * at 90. The result is the same status-map shape as loadWrongQuestions, but with "first word
     * wrong id", "last word wrong id" and "search result word array" as the data keys.
     */
    public static Map<String, Object> loadWrongWords(int studentId, int firstWordWrongId, int lastWordWrongId,
                                                     int type, int loadType) {
        Map<String, Object> loadResultMap = new HashMap<>();
        int returnStatus = 0;
        ArrayList<String> returnWrongWordList;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("student_id", studentId + "");
            params.put("firstWordWrongId", firstWordWrongId + "");
            params.put("lastWordWrongId", lastWordWrongId + "");
            params.put("get_num", "90");
            params.put("task_content_type", type + "");
            params.put("load_type", loadType + "");

            // Hands the full parameter map to AppUtils.logMap before the request is sent.
            AppUtils.logMap(params);

            String url = HttpUtils.baseUrl + "loadOrRefreshWrongWordStringList.php";
            String jsonString = HttpUtils.post(url, params);

            JSONObject jsonObject = new JSONObject(jsonString);

            int result = jsonObject.getInt("SResultPara");
            if (result == 1) {
                // getString throws when "WordList" is absent, which ends as -10002. The raw text
                // is tested first, so an empty value or the literal "-1" yields -10006 without
                // attempting a list parse.
                String resultWrongWordList = jsonObject.getString("WordList");
                if (resultWrongWordList == null || resultWrongWordList.length() < 1 || resultWrongWordList.equals("-1"))
                    returnStatus = -10006;
                else {
                    returnWrongWordList = JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<String>>() {
                    }.getType(), "WordList");

                    if (returnWrongWordList == null || returnWrongWordList.size() < 1)
                        returnStatus = -10006;
                    else {
                        returnStatus = -10001;
                        // These reads happen after the status is set to -10001 but before any data
                        // key is put. If one of them throws, the catch resets the status to -10002
                        // and the map carries only that status.
                        int searchResultNum = jsonObject.getInt("WordNum");
                        int firstWordWrongIdFinal = jsonObject.getInt("FirstWordWrongId");
                        int lastWordWrongIdFinal = jsonObject.getInt("LastWordWrongId");
                        loadResultMap.put("search result num", searchResultNum);
                        loadResultMap.put("first word wrong id", firstWordWrongIdFinal);
                        loadResultMap.put("last word wrong id", lastWordWrongIdFinal);
                        loadResultMap.put("search result word array", returnWrongWordList);
                    }
                }
            } else returnStatus = -10002;
        } catch (Exception e) {
            e.printStackTrace();
            returnStatus = -10002;
        }

        loadResultMap.put("intent return stutes", returnStatus);
        return loadResultMap;
    }


    /**
     * String concatenation turns a null mainCode into the text "null" rather than failing. The
     * outcome is in "intent return stutes": -10001 with the bean under "intent return data",
     * -10006 when "ClassMessage" yields null, -10007 when SResultPara is not 1, and -10002 on any
     * exception.
     */
    public static Map<String, Object> getClassMessageByCode(String mainCode) {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("class_code", mainCode + "");
            String url = HttpUtils.baseUrl + "getClassCodeMessage.php";
            String jsonString = HttpUtils.post(url, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int resultPara = jsonObject.getInt("SResultPara");
            if (resultPara == 1) {
                ClassAndGradeBean classAndGradeBean = JsonHelper.getObject(jsonObject, new TypeToken<ClassAndGradeBean>() {
                }.getType(), "ClassMessage");
                if (classAndGradeBean == null)
                    resultMap.put("intent return stutes", -10006);
                else {
                    resultMap.put("intent return stutes", -10001);
                    resultMap.put("intent return data", classAndGradeBean);
                }
            } else resultMap.put("intent return stutes", -10007);
        } catch (Exception e) {
            e.printStackTrace();
            resultMap.put("intent return stutes", -10002);
        }
        return resultMap;
    }


    /**
     * Returns the "QuestionList" of one question book on SResultPara 1. A null or unparsable body
     * throws inside the try and becomes null.
     */
    public static ArrayList<QuestionTransferBean> getQuestionList(int questionBookId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("QuestionBookId", questionBookId + "");
            String urlString = HttpUtils.baseUrl + "getquestionlist.php";
            String jsonString = HttpUtils.post(urlString, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int resultPara = jsonObject.getInt("SResultPara");
            if (resultPara == 1)
                return JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<QuestionTransferBean>>() {
                }.getType(), "QuestionList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Applies the same -2003 to "-1" translation as getRankingByAccumulatePoints, adding the task
     * content id. It returns null on an empty body, a non-1 SResultPara or any exception.
     */
    public static ArrayList<StudentRankingBean> getRankingByTaskContentMark(int gradeId, int taskContentId) {
        try {
            Map<String, String> params = new HashMap<>();
            if (gradeId == -2003)
                params.put("class_and_grade_id", "-1");
            else params.put("class_and_grade_id", gradeId + "");
            params.put("task_content_id", taskContentId + "");

            String url = HttpUtils.baseUrl + "getStudentRankingListByTaskContentMark.php";
            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1)
                return null;
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<StudentRankingBean>>() {
                }.getType(), "StudentRankingList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds the source from MyApplication.downloadUrl plus fileName and writes the stream under
     * the same fileName inside MyApplication.fileDirPath. Any exception from the download or the
     * write returns false.
     */
    public static boolean downloadResource(String fileName) {
        String urlString = MyApplication.downloadUrl + fileName;
        boolean writeResult;
        try {

            InputStream inputStream = HttpUtils.downloadStream(urlString, fileName);
            writeResult = FileUtils.writeStreamToFile(MyApplication.fileDirPath, fileName, inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The method's result is exactly the boolean reported by FileUtils.writeStreamToFile.
        if (writeResult) {
            return true;
        } else return false;
    }

    /**
     * Ranking by praise. The -2003 translation matches the other ranking calls, and only the class
     * id is sent.
     */
    public static ArrayList<StudentRankingBean> getRankingByPraise(int gradeId) {
        try {
            Map<String, String> params = new HashMap<>();
            if (gradeId == -2003)
                params.put("class_and_grade_id", "-1");
            else params.put("class_and_grade_id", gradeId + "");
            String url = HttpUtils.baseUrl + "getStudentRankingListByPraise.php";
            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1)
                return null;
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<StudentRankingBean>>() {
                }.getType(), "StudentRankingList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * uiStatus only chooses the endpoint: 8103 selects the current-praise record script and 8104
     * the current-accumulate-points script.
     */
    public static ArrayList<StudentRecordOfExchangeBean> getExchangeRecords(int studentId, int uiStatus) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("student_id", studentId + "");

            String url = null;
            switch (uiStatus) {
                case 8103:
                    url = HttpUtils.baseUrl + "getStudentRecordExchangeByCurrentPraise.php";
                    break;
                case 8104:
                    url = HttpUtils.baseUrl + "getStudentRecordExchangeByCurrentAccumulatePoints.php";
                    break;
            }

            // Any other uiStatus leaves url null, so the method returns null without sending a
            // request.
            if (url == null)
                return null;

            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1)
                return null;
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<StudentRecordOfExchangeBean>>() {
                }.getType(), "StudentRecordExchangeList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * idList is sent unchanged under "grades", so the caller must already have formatted it the
     * way the script expects. The request goes to MyApplication.resourceServerUrl, and the result
     * is the "simpleIncludeWordArr" list.
     */
    public static List<IncludeWordBean> getSimpleIncludeWords(String idList) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("grades", idList);
            String urlString = MyApplication.resourceServerUrl + "getsimpleincludewordlist.php";
            String jsonString = HttpUtils.post(urlString, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int resultPara = jsonObject.getInt("SResultPara");
            if (resultPara == 1)
                return JsonHelper.getList(jsonObject, new TypeToken<List<IncludeWordBean>>() {
                }.getType(), "simpleIncludeWordArr");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The student id is sent alongside the goods id. It returns the single "GoodsMessage" object
     * on SResultPara 1 and null otherwise.
     */
    public static GoodsBean getGoodsById(int goodsId, int studentId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("goods_id", goodsId + "");
            params.put("student_id", studentId + "");
            String url = HttpUtils.baseUrl + "getGoodsByGoodsId.php";
            String jsonString = HttpUtils.post(url, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.getObject(jsonObject, new TypeToken<GoodsBean>() {
                }.getType(), "GoodsMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Ranking by physical strength, following the same empty-body, SResultPara and -2003 rules as
     * the other ranking methods.
     */
    public static ArrayList<StudentRankingBean> getRankingByPhysicalStrength(int gradeId) {
        try {
            Map<String, String> params = new HashMap<>();
            if (gradeId == -2003)
                params.put("class_and_grade_id", "-1");
            else params.put("class_and_grade_id", gradeId + "");

            String url = HttpUtils.baseUrl + "getStudentRankingListByUsePhysicalStrength.php";
            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1)
                return null;
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<StudentRankingBean>>() {
                }.getType(), "StudentRankingList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Looks up one class by id and parses "ClassMessage" into ClassAndGradeBean. Unlike
     * getClassMessageByCode, it reports failure only as null.
     */
    public static ClassAndGradeBean getClassAndGrade(int gradeId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("class_and_grade_id", gradeId + "");
            String url = HttpUtils.baseUrl + "getClassAndGradeById.php";
            String jsonString = HttpUtils.post(url, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.getObject(jsonObject, new TypeToken<ClassAndGradeBean>() {
                }.getType(), "ClassMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The keys "challenge_type" and "grade_trem" and the script name are sent as written. On
     * SResultPara 1 it returns the "ChallengeSectionList" list from MyApplication.serverUrl.
     */
    public static ArrayList<ChallengeSectionBean> getChallengeSections(int challengeTypeId, int gradeTerm) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("challenge_type", challengeTypeId + "");
            params.put("grade_trem", gradeTerm + "");
            String urlString = MyApplication.serverUrl + "getChallengeSction.php";
            String jsonString = HttpUtils.post(urlString, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int resultPara = jsonObject.getInt("SResultPara");
            if (resultPara == 1)
                return JsonHelper.getList(jsonObject, new TypeToken<List<ChallengeSectionBean>>() {
                }.getType(), "ChallengeSectionList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Mixes ids and status codes in one int. A value of 1 or more is a real grade id; -10006 means
     * the server returned an id below 1, -10007 means SResultPara was not 1, and -10002 means an
     * exception occurred.
     */
    public static int getCurrentChallengeGradeId(int studentId, int challengeType) {
        int returnStatus;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("challenge_type", challengeType + "");
            params.put("student_id", studentId + "");
            String url = HttpUtils.baseUrl + "getStudentCurrentChallengeGradeId.php";
            String jsonString = HttpUtils.post(url, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1) {
                int challengeGradeId = jsonObject.getInt("CurrentChallengeGradeId");
                // For example, CurrentChallengeGradeId 0 returns -10006, while 15 returns 15
                // unchanged.
                return challengeGradeId < 1 ? -10006 : challengeGradeId;
            } else returnStatus = -10007;
        } catch (Exception e) {
            e.printStackTrace();
            returnStatus = -10002;
        }
        return returnStatus;
    }


    /**
     * Always asks for begin 0 and num 30 from MyApplication.resourceServerUrl, so repeated calls
     * request the same window for the teacher. It returns the "questionBookArr" list.
     */
    public static List<QuestionBookBean> getQuestionBooks(int teacherId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("teacherid", teacherId + "");
            params.put("begin", "0");
            params.put("num", "30");
            String url = MyApplication.resourceServerUrl + "getquestionbooklist.php";
            String jsonString = HttpUtils.post(url, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.getList(jsonObject, new TypeToken<List<QuestionBookBean>>() {
                }.getType(), "questionBookArr");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the task content list under "ChallengePassList" for one section and student on
     * SResultPara 1, and null otherwise.
     */
    public static ArrayList<TaskContentBean> getChallengePass(int challengeSectionId, int studentId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("challenge_section_id", challengeSectionId + "");
            params.put("student_id", studentId + "");
            String url = MyApplication.serverUrl + "getChallengePass.php";
            String jsonString = HttpUtils.post(url, params);

            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1) {
                return JsonHelper.getList(jsonObject, new TypeToken<List<TaskContentBean>>() {
                }.getType(), "ChallengePassList");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the student's "WrongQuestionTypeArr" list from MyApplication.serverUrl, or null when
     * SResultPara is not 1 or anything throws.
     */
    public static List<WrongQuestionTypeBean> getWrongQuestionTypes(int studentId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("student_id", studentId + "");
            String url = MyApplication.serverUrl + "getWrongQuestionTypeList.php";
            String jsonString = HttpUtils.post(url, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.getList(jsonObject, new TypeToken<List<WrongQuestionTypeBean>>() {
                }.getType(), "WrongQuestionTypeArr");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the server's "StudentRanking" on success, -1 when SResultPara is not 1, and -2 on
     * any exception, including a missing body or a missing ranking field.
     */
    public static int getPassRankingByAccumulate(int accumulatePoints, int challengePassId) {
        int result;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("current_accumulate_points", accumulatePoints + "");
            params.put("challenge_pass_id", challengePassId + "");
            String urlString = MyApplication.serverUrl + "getPassRankingByAccumulate.php";
            String jsonString = HttpUtils.post(urlString, params);

            JSONObject jsonObject = new JSONObject(jsonString);
            int resultPara = jsonObject.getInt("SResultPara");
            if (resultPara == 1) {
                return jsonObject.getInt("StudentRanking");
            } else return -1;
        } catch (Exception e) {
            e.printStackTrace();
            result = -2;
        }
        return result;
    }

    /**
     * Returns the "ChallengeGradeArr" list for one challenge type on SResultPara 1 and null
     * otherwise.
     */
    public static ArrayList<ChallengeGradeBean> getChallengeGrades(int challengeTypeId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("challenge_type", challengeTypeId + "");
            String urlString = MyApplication.serverUrl + "getChallengeGrade.php";
            String jsonString = HttpUtils.post(urlString, params);
            JSONObject jsonObject = new JSONObject(jsonString);
            int resultPara = jsonObject.getInt("SResultPara");
            if (resultPara == 1)
                return JsonHelper.getList(jsonObject, new TypeToken<List<ChallengeGradeBean>>() {
                }.getType(), "ChallengeGradeArr");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Fetches one hint message object under "HintMessageData". A null or empty body returns null
     * before parsing, as does a non-1 SResultPara.
     */
    public static HintDialogDataMessageBean getHintMessage(int hintMessageId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("hint_message_id", hintMessageId + "");
            String url = HttpUtils.baseUrl + "getHintMessage.php";
            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.getObject(jsonObject, new TypeToken<HintDialogDataMessageBean>() {
                }.getType(), "HintMessageData");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sends the same two values as getPassRankingByAccumulate, but asks for the full
     * "StudentRankingList" instead of a single position.
     */
    public static ArrayList<StudentRankingBean> getRankingByGetAccumulatePoints(int accumulate, int challengePass) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("current_accumulate_points", accumulate + "");
            params.put("challenge_pass_id", challengePass + "");
            String url = HttpUtils.baseUrl + "getStudentRankingListByGetAccumulatePoints.php";
            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1)
                return null;
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<StudentRankingBean>>() {
                }.getType(), "StudentRankingList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * classCodeId is sent under "class_and_grade_id" without the -2003 translation that the
     * ranking methods apply. It returns the "MemberGoodsList" list or null.
     */
    public static List<MemberGoodsBean> getMemberGoods(int studentId, int classCodeId) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("student_id", studentId + "");
            params.put("class_and_grade_id", classCodeId + "");
            String url = HttpUtils.baseUrl + "getMemberGoodsList.php";
            String jsonString = HttpUtils.post(url, params);
            if (jsonString == null || jsonString.length() < 1)
                return null;
            JSONObject jsonObject = new JSONObject(jsonString);
            int result = jsonObject.getInt("SResultPara");
            if (result == 1)
                return JsonHelper.parseList(jsonObject, new TypeToken<ArrayList<MemberGoodsBean>>() {
                }.getType(), "MemberGoodsList");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

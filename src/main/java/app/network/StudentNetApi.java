/*
 * Static wrappers that post form parameters through HttpUtils.post to server PHP scripts and turn
 * the JSON reply into results for the caller. The scripts live under MyApplication.apiStudentUrl,
 * MyApplication.apiTeacherUrl or HttpUtils.baseUrl. Most methods read the integer "SResultPara"
 * from the reply and map it to an int status code or a result map; a few return the raw JSON or
 * body string instead. No state is shared: each call builds its own parameter map and URL.
 * submitWrongWordBook and submitQuestionBook chain two calls: they store a word package or
 * question book first, then pass the id it returns to insertDiyTask.
 */
package app.network;

import DataStructure.IncludeWordBean;
import DataStructure.QuestionBookBean;
import DataStructure.UserDateBean;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrinor.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tool.AppUtils;
import tool.DateUtils;
import tool.JsonHelper;
import tool.StringUtils;

/**
 * 网络api层。
 */

public class StudentNetApi {
    /**
     * 检查电话是否可用
     *
     * @param telephone
     * @param isValidatePhoneHold 为true时返回电话占用对象的数据
     * @return 状态和数据
     */
    public static Map<String, Object> checkTelephoneAble(String telephone, boolean isValidatePhoneHold) {
        // A raw Map lets one result hold an Integer status and a UserDateBean; callers must read
        // the exact key "intent return stutes" to get the status.
        Map map_return = new HashMap<String, Object>();

        String url = MyApplication.apiStudentUrl + "checkStudentTelephoneAble.php";
        Map<String, String> map_para = new HashMap<String, String>();
        map_para.put("telephone", "" + telephone);
        // The boolean is sent as the text "true" or "false".
        map_para.put("is_validate_phone_hold", "" + isValidatePhoneHold);
        try {
            String jsonHttpResult = HttpUtils.post(url, map_para);
            JSONObject object = new JSONObject(jsonHttpResult);
            // SResultPara is mapped as follows: 1 gives -10001, 19 gives -10004, 18 gives 119, 16
            // gives 122, and any other value gives -10007.
            if (object.getInt("SResultPara") == 1) {
                map_return.put("intent return stutes", -10001);
                //需要返回电话占用对象的数据
                if (isValidatePhoneHold) {
                    // The "StudentMessage" field is read into a UserDateBean. The data key is
                    // added only when that bean is non-null, so callers must handle a result map
                    // that lacks it.
                    UserDateBean bean = JsonHelper.getObject(object, new TypeToken<UserDateBean>() {
                    }.getType(), "StudentMessage");
                    if (bean != null) {
                        map_return.put("intent return data", bean);
                    }
                }
            } else if (object.getInt("SResultPara") == 19) {
                map_return.put("intent return stutes", -10004);
            } else if (object.getInt("SResultPara") == 18) {
                map_return.put("intent return stutes", 119);
            } else if (object.getInt("SResultPara") == 16) {
                map_return.put("intent return stutes", 122);
            } else {
                map_return.put("intent return stutes", -10007);
            }
        } catch (Exception e) {
            // Network failure, unparsable JSON and a missing SResultPara all end here. Each gives
            // -10002 and a map with no data key.
            e.printStackTrace();
            map_return.put("intent return stutes", -10002);
        }
        return map_return;
    }

    /**
     * 提交任务内容结果，同时返回奖励
     */
    public static Map<String, Object> submitTaskContentResult(Map<String, String> map_para) {
        Map map_return = new HashMap<String, Object>();
        // The caller supplies the whole parameter map; this method only posts it and reads the
        // reply.
        String url = HttpUtils.baseUrl + "submittaskcontentresult.php";
        try {
            String jsonHttpResult = HttpUtils.post(url, map_para);
            JSONObject object = new JSONObject(jsonHttpResult);
            if (object.getInt("SResultPara") == 1) {
                map_return.put("intent return stutes", -10001);
                // All three award fields must be present in the reply. If one is missing, getInt
                // throws, and the catch replaces the -10001 already stored with -10002, while any
                // award values read before it stay in the map.
                map_return.put("award_praise", object.getInt("AwardPraise"));
                map_return.put("award_accumulate_points", object.getInt("AwardAccumulatePoints"));
                map_return.put("add_accumulate_points", object.getInt("AddAccumulatePoints"));
            } else {
                map_return.put("intent return stutes", -10002);
            }


        } catch (Exception e) {
            e.printStackTrace();
            map_return.put("intent return stutes", -10002);
        }
        return map_return;
    }

    /**
     * 增加电话的短信发送次数
     */
    public static int addSeedMessageNum(String telephone) {
        String URL = MyApplication.apiStudentUrl + "addStudentTelephoneSeedMessageNum.php";
        Map<String, String> map_para = new HashMap<String, String>();
        map_para.put("telephone", "" + telephone);

        try {
            String jsonHttpResult = HttpUtils.post(URL, map_para);
            JSONObject object = new JSONObject(jsonHttpResult);
            // SResultPara 1 gives -10001, 18 gives 119, and any other value gives 118. An
            // exception gives -10002.
            if (object.getInt("SResultPara") == 1) {
                return -10001;
            } else if (object.getInt("SResultPara") == 18) {
                return 119;
            } else {
                return 118;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10002;
        }
    }

    /**
     * 兑换商品
     *
     * @return 服务器返回的json，出错时为null
     */
    public static JSONObject exchangeGoods(int add_num, int sub_num, int student_id, int making_id) {
        new Gson();
        Map<String, String> map_para = new HashMap<>();
        // The making_id argument is sent as the "goods_id" parameter.
        map_para.put("goods_id", making_id + "");
        map_para.put("student_id", student_id + "");
        map_para.put("add_num", add_num + "");
        map_para.put("sub_num", sub_num + "");
        String URL_normal = MyApplication.apiStudentUrl + "exchangeDeal.php";

        try {
            // The reply is returned unparsed as a JSONObject, so callers interpret SResultPara
            // themselves. Null means the post or the JSON parsing threw.
            String str = HttpUtils.post(URL_normal, map_para);
            JSONObject jb = new JSONObject(str);
            return jb;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * 插入系统错词信息
     */
    public static void insertWrongWordMessage(int student_id, int include_word_id, String wrong_word) {

        Map<String, String> map_para = new HashMap<>();
        map_para.put("wrong_word", wrong_word + "");
        map_para.put("student_id", student_id + "");
        // The include_word_id argument is sent as the "task_content_id" parameter.
        map_para.put("task_content_id", include_word_id + "");
        String URL_normal = MyApplication.apiStudentUrl + "insertSysWrongWordMessage.php";
        try {
            // The reply is parsed but its contents are not used; failures are only logged, and the
            // caller receives nothing back.
            String str = HttpUtils.post(URL_normal, map_para);
            JSONObject jb = new JSONObject(str);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EditInternetDate", "insertSysWrongWordMessage error");
        }
    }

    /**
     * 扣除体力
     */
    public static boolean subPhysicalStrength(int student_id, int sub_physical_strength) {
        Map<String, String> map_para = new HashMap<>();
        map_para.put("student_id", student_id + "");
        map_para.put("sub_physical_strength", sub_physical_strength + "");
        String URL_normal = MyApplication.apiStudentUrl + "subPhysicalStrength.php";
        try {
            String str = HttpUtils.post(URL_normal, map_para);
            JSONObject jb = new JSONObject(str);
            // True is returned only for SResultPara 1. Any other code, or any exception, falls
            // through to false.
            if (jb.getInt("SResultPara") == 1) {
                return true;
            } else {
                int result_para = jb.getInt("SResultPara");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EditInternetDate662", "subPhysicalStrength error");
        }
        return false;
    }

    /**
     * 插入question_book 表内一条数据
     * 成功时返回新增的book id
     */
    public static int insertQuestionBook(QuestionBookBean bean) {
        // The whole bean is serialized with Gson and sent as a single "bookjson" field to the
        // teacher API.
        Gson gsonParser = new Gson();
        String json = gsonParser.toJson(bean);
        Map<String, String> map_para = new HashMap<>();
        map_para.put("bookjson", json);

        String url = MyApplication.apiTeacherUrl
                + "insertquestionbook.php";
        try {
            JSONObject object = new JSONObject(HttpUtils.post(url,
                    map_para));
            // SResultPara 19 gives -10004, and 1 returns the server's "AddBookId". Other codes and
            // exceptions give -10002. Callers such as submitQuestionBook tell ids from failures by
            // checking that the value is above 2.
            if (object.getInt("SResultPara") == 19) {
                return -10004;
            } else if (object.getInt("SResultPara") == 1) {
                return object.getInt("AddBookId");
            } else {
                return -10002;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10002;
        }
    }

    /**
     * 插入或更新IncludeWord表内一条数据
     * 插入成功时返回includewordid，更新成功时返回1
     */
    public static int saveIncludeWord(IncludeWordBean bean, boolean is_update) {
        // The bean goes as Gson JSON in the "IWBjson" field, with "isupdate" sent as "true" or
        // "false".
        Gson gsonParser = new Gson();
        String jsonIWB = gsonParser.toJson(bean);
        Map<String, String> map_para = new HashMap<>();
        map_para.put("IWBjson", jsonIWB);
        map_para.put("isupdate", String.valueOf(is_update));
        String url = MyApplication.apiTeacherUrl
                + "updateorinsertincludewrdbean.php";
        try {
            AppUtils.logMainThread("insertIncludeWord 578");
            JSONObject object = new JSONObject(HttpUtils.post(url, map_para));
            AppUtils.logMainThread("insertIncludeWord 582");
            // SResultPara is read with getString and parsed, so it works whether the server sends
            // it as a number or as numeric text.
            if (Integer.parseInt(object.getString("SResultPara")) == 1) {
                // On success an update returns 1. An insert returns the new "includewordid" from
                // the reply.
                return (is_update == true) ? 1 : Integer.parseInt(object.getString("includewordid"));
            } else {
                // Code 19 maps to 2 only for inserts; for an update, 19 falls through to -1 like
                // every other failure.
                if (!is_update && Integer.parseInt(object.getString("SResultPara")) == 19) {
                    return 2;
                }
                return -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 更新家长设置
     */
    public static int updateParentSet(int student_id, int new_diy_term,
                                      int new_diy_accent, int new_diy_base_delay, int new_diy_extra_delay) {
        // The four settings are sent as decimal strings alongside student_id.
        String URL_my = HttpUtils.baseUrl + "updateParentSet.php";
        try {
            Map<String, String> map_para = new HashMap<String, String>();
            map_para.put("student_id", "" + student_id);
            map_para.put("new_diy_term", "" + new_diy_term);
            map_para.put("new_diy_accent", "" + new_diy_accent);
            map_para.put("new_diy_base_delay", "" + new_diy_base_delay);
            map_para.put("new_diy_extra_delay", "" + new_diy_extra_delay);
            String jsonHttpResult = HttpUtils.post(URL_my, map_para);
            // A null or empty reply returns -10005 without parsing. Otherwise SResultPara 1 gives
            // -10001 and any other code gives -10002.
            if (jsonHttpResult != null && jsonHttpResult.length() >= 1) {
                JSONObject object = new JSONObject(jsonHttpResult);
                if (object.getInt("SResultPara") == 1) {
                    return -10001;
                }
                return -10002;
            } else {
                return -10005;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10002;
        }
    }

    /**
     * 修改姓名
     */
    public static int modifyStudentName(int student_id, String new_name) {
        // SResultPara 1 gives -10001, 19 gives -10004, and 4 gives -10009. Any other code gives
        // -10002, a null or empty reply gives -10005, and an exception gives -10002.
        String URL_my = HttpUtils.baseUrl + "modifyStudentName.php";
        try {
            Map<String, String> map_para = new HashMap<String, String>();
            map_para.put("new_student_name", "" + new_name);
            map_para.put("student_id", "" + student_id);
            String jsonHttpResult = HttpUtils.post(URL_my, map_para);
            if (jsonHttpResult != null && jsonHttpResult.length() >= 1) {

                JSONObject object = new JSONObject(jsonHttpResult);
                if (object.getInt("SResultPara") == 1) {
                    return -10001;
                }
                if (object.getInt("SResultPara") == 19) {
                    return -10004;
                }
                if (object.getInt("SResultPara") == 4) {
                    return -10009;
                }
                return -10002;
            } else {
                return -10005;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10002;
        }
    }

    /**
     * 修改微信id
     */
    public static int modifyStudentWenxin(int student_id, String new_wenxin) {
        // Uses the same status mapping as modifyStudentName, but sends the new value as
        // "new_student_wenxin".
        String URL_my = HttpUtils.baseUrl + "modifyStudentWenxin.php";
        try {
            Map<String, String> map_para = new HashMap<String, String>();
            map_para.put("new_student_wenxin", "" + new_wenxin);
            map_para.put("student_id", "" + student_id);
            String jsonHttpResult = HttpUtils.post(URL_my, map_para);
            if (jsonHttpResult != null && jsonHttpResult.length() >= 1) {

                JSONObject object = new JSONObject(jsonHttpResult);
                if (object.getInt("SResultPara") == 1) {
                    return -10001;
                }
                if (object.getInt("SResultPara") == 19) {
                    return -10004;
                }
                if (object.getInt("SResultPara") == 4) {
                    return -10009;
                }
                return -10002;
            } else {
                return -10005;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10002;
        }
    }

    /**
     * 修改密码
     */
    public static int modifyStudentPassword(int student_id, String old_password, String new_password) {
        // Both the old and new password are sent, so the server can check the old one. SResultPara
        // 1 gives -10001, 21 gives -10007, and other codes give -10002.
        String URL_my = HttpUtils.baseUrl + "modifyStudentPassword.php";
        try {
            Map<String, String> map_para = new HashMap<String, String>();
            map_para.put("old_student_password", "" + old_password);
            map_para.put("new_student_password", "" + new_password);
            map_para.put("student_id", "" + student_id);
            String jsonHttpResult = HttpUtils.post(URL_my, map_para);
            // A null or empty reply gives -10005.
            if (jsonHttpResult != null && jsonHttpResult.length() >= 1) {
                JSONObject object = new JSONObject(jsonHttpResult);
                if (object.getInt("SResultPara") == 1) {
                    return -10001;
                }
                if (object.getInt("SResultPara") == 21) {
                    return -10007;
                }
                return -10002;
            } else {
                return -10005;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10002;
        }
    }

    /**
     * 修改电话
     */
    public static int modifyStudentTelephone(int student_id, String new_telephone) {
        // This method does not check for an empty reply. An empty body fails JSON parsing and
        // returns -10002 from the catch.
        String URL_my = MyApplication.apiStudentUrl + "updateStudentTelephone.php";
        try {
            Map<String, String> map_para = new HashMap<String, String>();
            map_para.put("student_id", "" + student_id);
            map_para.put("student_new_telephone", "" + new_telephone);
            String jsonHttpResult = HttpUtils.post(URL_my, map_para);
            JSONObject object = new JSONObject(jsonHttpResult);
            if (object.getInt("SResultPara") == 1) {
                return -10001;
            }
            // Every code other than 1 collapses to -10007, so callers cannot tell server refusals
            // apart.
            return -10007;
        } catch (Exception e) {
            e.printStackTrace();
            return -10002;
        }
    }

    /**
     * Sets a new password by student id without sending the old one. SResultPara 1 gives -10001,
     * 18 gives 844, and any other code gives -10007. A null or empty reply gives -10005, and an
     * exception gives -10002.
     */
    public static int updatePasswordByTelephone(int student_id, String new_password) {
        String url = HttpUtils.baseUrl
                + "updateStudentPasswordByTelephone.php";
        try {
            Map<String, String> map_para = new HashMap<String, String>();
            map_para.put("new_student_password", "" + new_password);
            map_para.put("student_id", "" + student_id);
            String jsonHttpResult = HttpUtils.post(url, map_para);
            if (jsonHttpResult != null && jsonHttpResult.length() >= 1) {
                JSONObject object = new JSONObject(jsonHttpResult);
                if (object.getInt("SResultPara") == 1) {
                    return -10001;
                } else if (object.getInt("SResultPara") == 18) {
                    return 844;
                } else {
                    return -10007;
                }
            } else {
                return -10005;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10002;
        }
    }

    /**
     * Returns the raw reply body for the caller to parse. It returns the literal "internet error"
     * for a null or empty body and "time out" for any exception, whatever its cause, so callers
     * must compare against these strings before parsing.
     */
    public static String studentSign(HashMap<String, String> map_para) {
        String url = HttpUtils.baseUrl + "studentSign.php";
        try {
            String jsonHttpResult = HttpUtils.post(url, map_para);
            if (jsonHttpResult != null && jsonHttpResult.length() >= 1) {
                return jsonHttpResult;
            } else {
                return "internet error";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "time out";
        }
    }

    /**
     * SResultPara 1 gives -10001, 19 gives -10004, and other codes give -10002. A null or empty
     * reply gives -10005, and an exception gives -10002.
     */
    public static int joinClass(int student_id, int class_and_grade_id) {
        String url = HttpUtils.baseUrl + "joinClass.php";
        try {
            Map<String, String> map_para = new HashMap<String, String>();
            map_para.put("class_and_grade_id", "" + class_and_grade_id);
            map_para.put("student_id", "" + student_id);
            String jsonHttpResult = HttpUtils.post(url, map_para);
            if (jsonHttpResult != null && jsonHttpResult.length() >= 1) {
                JSONObject object = new JSONObject(jsonHttpResult);
                if (object.getInt("SResultPara") == 1) {
                    return -10001;
                } else if (object.getInt("SResultPara") == 19) {
                    return -10004;
                } else {
                    return -10002;
                }
            } else {
                return -10005;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10002;
        }
    }


    /**
     * 学生注册，同时返回电话号码已经注册的结果
     *
     * @param map_para
     * @return 状态码
     */
    public static int registerStudent(Map<String, String> map_para) {
        // Unlike most methods here, an exception maps to -10005 rather than -10002. SResultPara 29
        // gives -10003 and 19 gives -10004.
        String url = HttpUtils.baseUrl + "studentRegister.php";
        try {
            JSONObject object = new JSONObject(HttpUtils.post(url, map_para));

            if (object.getInt("SResultPara") == 1) {
                return -10001;
            } else if (object.getInt("SResultPara") == 29) {
                return -10003;
            } else if (object.getInt("SResultPara") == 19) {
                return -10004;
            } else {
                return -10002;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10005;
        }
    }

    /**
     * 布置错词复习作业
     *
     * @param words 逗号分隔的单词
     * @param task_content_type 小于3时作为只认识的单词，否则作为要学的单词
     * @return 作业布置结果，失败时为-1
     */
    public static int submitWrongWordBook(int student_id, int grade, String words, int task_content_type) {
        // The package is owned by the negated student id, so student 57 is stored with teacher id
        // -57.
        IncludeWordBean IWB = new IncludeWordBean();
        IWB.setDate(DateUtils.today());
        IWB.setGrade(grade);
        IWB.setTeacherId(0 - student_id);
        // The name ends with today's date minus its first five characters.
        IWB.setIncludeWordName("错词包_" + student_id + "_" + IWB.getDate().substring(5));
        // Types below 3 store the words as only-known words, and other types store them as words
        // to learn. The count is the number of comma-separated items, so "apple,pear,plum" counts
        // 3 and the other count is set to 0.
        if (task_content_type < 3) {
            IWB.setOnlyKnowWord(words);
            IWB.setOnlyKnowWordNum(StringUtils.splitByComma(words.toString()).length);
            IWB.setWillLearnWordNum(0);
        } else {
            IWB.setWillLearnWord(words);
            IWB.setOnlyKnowWordNum(0);
            IWB.setWillLearnWordNum(StringUtils.splitByComma(words.toString()).length);
        }
        // Calling with is_update false means the result is the new include-word id on success, 2
        // when the server answers 19, or -1 on failure.
        int result = saveIncludeWord(IWB, false);
        // The check result <= 2 rejects both the -1 failure and the 2 duplicate code before a task
        // is created from them.
        if (result <= 2) {
            return -1;
        }
        // Creates a task of type 0 pointing at the new package. It has no time limit (0) and runs
        // from today to three days later by DateUtils.addDays. Its status code is returned as is.
        return insertDiyTask(student_id, "错词复习_" + student_id + "_" + DateUtils.today().substring(5), 0, result, 0,
                DateUtils.today(), DateUtils.addDays(DateUtils.today(), 3));


    }

    /**
     * 布置错题复习作业
     *
     * @param questionIds 错题本包含的题目
     * @return 作业布置结果，失败时为-1
     */
    public static int submitQuestionBook(int student_id, int minChapterId, String questionIds, int totalMark) {
        QuestionBookBean bean = new QuestionBookBean();
        bean.setAdd_date(DateUtils.today());
        bean.setBook_name("错题本_" + student_id + "_" + DateUtils.today().substring(5));
        bean.setIds(questionIds);
        // The teacher id and minimum chapter id are both negated, so student 57 with chapter 12
        // gives -57 and -12.
        bean.setTeacher_id(0 - student_id);
        bean.setMinChapterId(0 - minChapterId);
        bean.setTotal_mark(totalMark);
        int bookId = insertQuestionBook(bean);
        // insertQuestionBook's failure codes, -10004 and -10002, are both at most 2, so this check
        // catches them before any task is created.
        if (bookId <= 2) {
            return -1;
        }
        // Creates a task of type 1 pointing at the new book, over the same three-day window as
        // submitWrongWordBook.
        return insertDiyTask(student_id, "习题复习_" + student_id + "_" + DateUtils.today().substring(5), 1, bookId, 0, DateUtils.today(),
                DateUtils.addDays(DateUtils.today(), 3));
    }

    /**
     * 更换登录日期
     */
    public static int changeLoginDate(int student_id, String change_to_date) {
        String URL_my = HttpUtils.baseUrl + "changeLoginDate.php";
        try {
            Map<String, String> map_para = new HashMap<String, String>();
            map_para.put("student_id", "" + student_id);
            map_para.put("change_to_date", "" + change_to_date);
            String jsonHttpResult = HttpUtils.post(URL_my, map_para);
            // Here a null or empty reply gives -10002, and an exception gives -10005. This is the
            // reverse of the mapping in updateParentSet and the modify methods.
            if (jsonHttpResult != null && jsonHttpResult.length() >= 1) {
                JSONObject object = new JSONObject(jsonHttpResult);
                if (object.getInt("SResultPara") == 1) {
                    return -10001;
                }
                return -10002;
            } else {
                return -10002;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10005;
        }
    }

    /**
     * task_type 1=习题复习 0=错词复习
     */
    public static int insertDiyTask(int student_id, String task_name, int task_type, int content_id,
                                    int limit_time, String begin_date, String end_date) {
        // Every argument, including the dates, is sent as a string.
        String URL = HttpUtils.baseUrl + "insertDiyTask.php";
        Map<String, String> map = new HashMap<String, String>();
        map.put("student_id", "" + student_id);
        map.put("task_name", "" + task_name);
        map.put("task_type", "" + task_type);
        map.put("content_id", "" + content_id);
        map.put("limit_time", "" + limit_time);
        map.put("begin_date", "" + begin_date);
        map.put("end_date", "" + end_date);

        try {
            String jsonHttpResult = HttpUtils.post(URL, map);
            JSONObject object = new JSONObject(jsonHttpResult);

            // SResultPara 10 gives -10001, and 19 gives -10004. Any other code, or an exception,
            // gives -10002, which submitWrongWordBook and submitQuestionBook pass straight back to
            // their callers.
            int resultPara = object.getInt("SResultPara");
            if (resultPara == 10) {
                return -10001;
            } else if (resultPara == 19) {
                return -10004;
            } else {
                return -10002;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -10002;
        }
    }
}

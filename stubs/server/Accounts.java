// Stand-in for the server's account and class scripts: log-in, sign-up, profile changes, daily sign, telephone, classes.
package server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

import static server.Server.*;

class Accounts {
    static void register() {
        ROUTES.put("studentNameLogin.php", Accounts::nameLogin);
        ROUTES.put("studentAccountLogin.php", Accounts::accountLogin);
        ROUTES.put("studentRegister.php", Accounts::register);
        ROUTES.put("changeLoginDate.php", (s, p) -> set(s, p, "lastLoginTime", ps(p, "change_to_date")));
        ROUTES.put("modifyStudentName.php", (s, p) -> modify(s, p, "studentname", ps(p, "new_student_name")));
        ROUTES.put("modifyStudentWenxin.php", (s, p) -> modify(s, p, "weixin", ps(p, "new_student_wenxin")));
        ROUTES.put("modifyStudentPassword.php", Accounts::password);
        ROUTES.put("updateParentSet.php", Accounts::parentSet);
        ROUTES.put("studentSign.php", Accounts::sign);
        ROUTES.put("checkStudentTelephoneAble.php", Accounts::phoneCheck);
        ROUTES.put("addStudentTelephoneSeedMessageNum.php", Accounts::smsCount);
        ROUTES.put("updateStudentTelephone.php", (s, p) -> set(s, p, "telephone", ps(p, "student_new_telephone")));
        ROUTES.put("updateStudentPasswordByTelephone.php", (s, p) -> set(s, p, "_password", ps(p, "new_student_password")));
        ROUTES.put("getClassCodeMessage.php", (s, p) -> classReply(s, s.find("classes", "classCode", ps(p, "class_code"))));
        ROUTES.put("getClassAndGradeById.php", (s, p) -> classReply(s, s.find("classes", "classesandgradeid", pi(p, "class_and_grade_id"))));
        ROUTES.put("joinClass.php", Accounts::joinClass);
    }

    static Object nameLogin(Server s, Map<String, String> p) {
        JsonObject st = s.find("students", "studentname", ps(p, "student_name"));
        if (st == null)
            return ok(0);
        if (st.has("_account"))
            return ok(15);
        JsonObject r = ok(16);
        r.addProperty("StudentId", i(st, "studentid"));
        r.addProperty("ClassAndGradeId", i(st, "classandgtadeid"));
        return r;
    }

    static Object accountLogin(Server s, Map<String, String> p) {
        JsonObject st = s.find("students", "_account", ps(p, "ACCOUNT"));
        if (st == null || !s(st, "_password").equals(ps(p, "PASSWORD")))
            return ok(-1);
        JsonObject r = ok(1);
        r.addProperty("appversion", i(s.db, "appversion"));
        r.addProperty("forceflag", i(s.db, "forceflag"));
        r.addProperty("applink", s(s.db, "applink"));
        int version = 1;
        for (JsonObject w : s.all("updateWords", null, null))
            version = Math.max(version, i(w, "version"));
        r.addProperty("wordversion", version);
        r.add("TaskArr", Tasks.list(s, st, false));
        r.add("NoticeMessageArray", pubAll(s.arr("notices")));
        r.add("StudentData", s.studentData(st));
        return r;
    }

    static Object register(Server s, Map<String, String> p) {
        String account = ps(p, "student_account");
        if (account.isEmpty() || s.find("students", "_account", account) != null)
            return ok(19);
        JsonObject st = s.student(p, "student_id");
        if (st != null && st.has("_account"))
            return ok(29);
        if (st == null) {
            st = s.db.getAsJsonObject("newStudent").deepCopy();
            st.addProperty("studentid", s.newId("students", "studentid"));
            st.addProperty("studentname", ps(p, "student_name"));
            st.addProperty("lastLoginTime", today());
            s.arr("students").add(st);
        }
        st.addProperty("_account", account);
        st.addProperty("_password", ps(p, "student_password"));
        st.addProperty("_safeQuestion", ps(p, "password_safe_question"));
        st.addProperty("_safeAnswer", ps(p, "password_safe_answer"));
        if (!ps(p, "telephone").isEmpty())
            st.addProperty("telephone", ps(p, "telephone"));
        JsonObject c = s.find("classes", "classesandgradeid", pi(p, "class_and_grade_id"));
        if (c != null)
            moveTo(st, c);
        return ok(1);
    }

    static Object set(Server s, Map<String, String> p, String key, String value) {
        JsonObject st = s.student(p, "student_id");
        if (st == null)
            return ok(0);
        st.addProperty(key, value);
        return ok(1);
    }

    static Object modify(Server s, Map<String, String> p, String key, String value) {
        JsonObject st = s.student(p, "student_id");
        if (st == null || value.isEmpty())
            return ok(4);
        if (value.equals(s(st, key)))
            return ok(19);
        st.addProperty(key, value);
        return ok(1);
    }

    static Object password(Server s, Map<String, String> p) {
        JsonObject st = s.student(p, "student_id");
        if (st == null || !s(st, "_password").equals(ps(p, "old_student_password")))
            return ok(21);
        st.addProperty("_password", ps(p, "new_student_password"));
        return ok(1);
    }

    static Object parentSet(Server s, Map<String, String> p) {
        JsonObject st = s.student(p, "student_id");
        if (st == null)
            return ok(0);
        st.addProperty("studentDiySchoolTermId", pi(p, "new_diy_term"));
        st.addProperty("studentDiyAccentId", pi(p, "new_diy_accent"));
        st.addProperty("studentDiyBaseWordDelay", pi(p, "new_diy_base_delay"));
        st.addProperty("studentDiyExtraWordDelay", pi(p, "new_diy_extra_delay"));
        return ok(1);
    }

    /** Daily sign: strength every day, points growing with the run of days, a praise every 7th day. */
    static Object sign(Server s, Map<String, String> p) {
        JsonObject st = s.student(p, "student_id");
        if (st == null)
            return ok(0);
        String today = today();
        if (today.equals(s(st, "lastSignDate")))
            return ok(19);
        String yesterday = LocalDate.now().minusDays(1).toString();
        int run = yesterday.equals(s(st, "lastSignDate")) ? i(st, "lastContinueSignNumber") + 1 : 1;
        st.addProperty("lastSignDate", today);
        st.addProperty("lastContinueSignNumber", run);
        inc(st, "totalSignNumber", 1);
        inc(st, "physicalStrength", 10);
        st.addProperty("isHintIncreasePraise", false);
        st.addProperty("isHintIncreaseAccumulatePoints", false);
        s.award(st, run % 7 == 0 ? 1 : 0, Math.min(run, 5), "签到");
        JsonObject r = ok(1);
        for (String k : new String[]{"lastSignDate", "lastIncreaseAccumulatePointsDate", "lastIncreasePraiseDate"})
            r.addProperty(k, s(st, k));
        for (String k : new String[]{"totalSignNumber", "lastContinueSignNumber", "physicalStrength", "currentAccumulatePoints",
                "lastIncreaseAccumulatePoints", "currentPraise", "lastIncreasePraise"})
            r.addProperty(k, i(st, k));
        r.addProperty("allCurrentAccumulatePoints", i(st, "allAccumulatePoints"));
        r.addProperty("isHintIncreaseAccumulatePoints", b(st, "isHintIncreaseAccumulatePoints"));
        r.addProperty("isHintIncreasePraise", b(st, "isHintIncreasePraise"));
        return r;
    }

    /** 1 usable (with the holder when asked), 19 bound to someone already, 16 no holder, 18 daily code limit reached. */
    static Object phoneCheck(Server s, Map<String, String> p) {
        String phone = ps(p, "telephone");
        if (sent(s, phone) >= i(s.db, "smsDailyLimit"))
            return ok(18);
        JsonObject holder = phone.isEmpty() ? null : s.find("students", "telephone", phone);
        if ("true".equals(p.get("is_validate_phone_hold"))) {
            if (holder == null)
                return ok(16);
            JsonObject r = ok(1);
            r.add("StudentMessage", s.studentData(holder));
            return r;
        }
        return ok(holder == null ? 1 : 19);
    }

    static Object smsCount(Server s, Map<String, String> p) {
        String phone = ps(p, "telephone");
        int n = sent(s, phone);
        if (n >= i(s.db, "smsDailyLimit"))
            return ok(18);
        JsonObject row = s.find("smsSent", "telephone", phone);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("telephone", phone);
            s.arr("smsSent").add(row);
        }
        row.addProperty("date", today());
        row.addProperty("count", n + 1);
        return ok(1);
    }

    private static int sent(Server s, String phone) {
        JsonObject row = s.find("smsSent", "telephone", phone);
        return row != null && today().equals(s(row, "date")) ? i(row, "count") : 0;
    }

    static Object classReply(Server s, JsonObject c) {
        JsonObject r = ok(1);
        if (c != null) {
            JsonObject out = pub(c);
            out.addProperty("classmateNumber", s.all("students", "classandgtadeid", i(c, "classesandgradeid")).size());
            r.add("ClassMessage", out);
        }
        return r;
    }

    static Object joinClass(Server s, Map<String, String> p) {
        JsonObject st = s.student(p, "student_id");
        JsonObject c = s.find("classes", "classesandgradeid", pi(p, "class_and_grade_id"));
        if (st == null || c == null)
            return ok(0);
        if (i(st, "classandgtadeid") == i(c, "classesandgradeid"))
            return ok(19);
        moveTo(st, c);
        return ok(1);
    }

    private static void moveTo(JsonObject st, JsonObject c) {
        st.addProperty("classandgtadeid", i(c, "classesandgradeid"));
        st.addProperty("classandgtade", s(c, "classesandgradename"));
        st.addProperty("school", s(c, "school"));
        st.addProperty("grade", i(c, "grade"));
        st.addProperty("teacherid", i(c, "teacherId"));
        st.addProperty("teachername", s(c, "TeacherName"));
    }
}

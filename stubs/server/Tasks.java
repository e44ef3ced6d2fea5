// Stand-in for the server's task, word pack, question and wrong-book scripts.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Server.*;

class Tasks {
    static void register() {
        ROUTES.put("refreshCurrentTaskList.php", (s, p) -> {
            JsonObject st = s.student(p, "studentid");
            JsonObject r = ok(st == null ? 0 : 1);
            if (st != null)
                r.add("TaskArr", list(s, st, pi(p, "task_source") == 8302));
            return r;
        });
        ROUTES.put("getwordString.php", (s, p) -> one("IncludeStringData", s.find("includeWords", "includeWordId", pi(p, "IncludewordId"))));
        ROUTES.put("getquestionlist.php", Tasks::questions);
        ROUTES.put("getAllQuestionType.php", (s, p) -> with(ok(1), "QuestionTypeArray", pubAll(s.arr("questionTypes"))));
        ROUTES.put("getQuestionWrongMessage.php", (s, p) -> {
            JsonObject r = result(s, pi(p, "student_id"), pi(p, "task_content_id"), false);
            return r != null && r.has("_wrongMessage") ? r.get("_wrongMessage") : new JsonObject();
        });
        ROUTES.put("submittaskcontentresult.php", Tasks::submit);
        ROUTES.put("subPhysicalStrength.php", Tasks::strength);
        ROUTES.put("getClassAverageMark.php", Tasks::average);
        ROUTES.put("insertDiyTask.php", Tasks::insertDiy);
        ROUTES.put("getsimpleincludewordlist.php", Tasks::packs);
        ROUTES.put("getquestionbooklist.php", Tasks::books);
        ROUTES.put("updateorinsertincludewrdbean.php", Tasks::savePack);
        ROUTES.put("insertquestionbook.php", Tasks::saveBook);
        ROUTES.put("insertSysWrongWordMessage.php", (s, p) -> {
            JsonObject miss = new JsonObject();
            miss.addProperty("word", ps(p, "wrong_word"));
            miss.addProperty("studentId", pi(p, "student_id"));
            miss.addProperty("includeWordId", pi(p, "task_content_id"));
            miss.addProperty("date", today());
            s.arr("dictMisses").add(miss);
            return ok(1);
        });
        ROUTES.put("getUpdateWordList.php", (s, p) -> {
            JsonArray a = new JsonArray();
            for (JsonObject w : s.all("updateWords", null, null))
                if (i(w, "version") > pi(p, "WordVersion"))
                    a.add(pub(w));
            return with(ok(1), "UpdateWordArr", a);
        });
        ROUTES.put("getWrongQuestionTypeList.php", Tasks::wrongTypes);
        ROUTES.put("loadOrRefreshWrongQuestionList.php", Tasks::wrongQuestions);
        ROUTES.put("loadOrRefreshWrongWordStringList.php", Tasks::wrongWords);
    }

    static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    static JsonObject one(String key, JsonObject bean) {
        return bean == null ? ok(0) : with(ok(1), key, pub(bean));
    }

    /**
     * Newest first. The first list (the log-in's, 8301): the class's unfinished tasks; the second (8302):
     * the student's own tasks, finished (every content done) or not, and the class's finished tasks.
     */
    static JsonArray list(Server s, JsonObject st, boolean second) {
        int sid = i(st, "studentid"), cid = i(st, "classandgtadeid");
        List<JsonObject> tasks = new ArrayList<>();
        for (JsonObject t : s.all("tasks", null, null))
            if ((i(t, "_classId") > 0 && i(t, "_classId") == cid) || i(t, "_studentId") == sid)
                tasks.add(t);
        tasks.sort((a, b) -> i(b, "taskId") - i(a, "taskId"));
        JsonArray out = new JsonArray();
        for (JsonObject t : tasks) {
            JsonArray cs = new JsonArray();
            boolean done = true;
            for (JsonElement e : t.getAsJsonArray("taskContents")) {
                JsonObject c = view(s, e.getAsJsonObject(), sid, cid);
                c.addProperty("prarentTaskId", i(t, "taskId"));
                c.addProperty("isClassTaskContent", i(t, "_classId") > 0);
                done &= i(c, "finishFlag") >= 1;
                cs.add(c);
            }
            if (i(t, "_studentId") == sid ? !second : done != second)
                continue;
            JsonObject o = pub(t);
            o.add("taskContents", cs);
            o.addProperty("completeFlag", done ? 1 : 0);
            out.add(o);
        }
        return out;
    }

    /** A content with this student's stored result and the class's figures on it. */
    static JsonObject view(Server s, JsonObject c, int sid, int cid) {
        JsonObject o = pub(c);
        int id = i(c, "taskContentId");
        o.addProperty("worng", "");
        if (i(c, "type") > 10 && !o.has("limitMillisecond"))
            o.addProperty("limitMillisecond", 0);
        JsonObject r = result(s, sid, id, false);
        if (r != null)
            for (Map.Entry<String, JsonElement> e : pub(r).entrySet())
                o.add(e.getKey(), e.getValue());
        int n = 0;
        float sum = 0;
        for (JsonObject x : s.all("results", "taskContentId", id)) {
            JsonObject other = s.find("students", "studentid", i(x, "_sid"));
            if (i(x, "finishFlag") >= 1 && (cid <= 0 || i(other, "classandgtadeid") == cid)) {
                n++;
                sum += f(x, "studentMark");
            }
        }
        o.addProperty("finishStudentNum", n);
        o.addProperty("averageMark", n == 0 ? 0 : Math.round(sum / n * 100) / 100f);
        return o;
    }

    static JsonObject result(Server s, int sid, int contentId, boolean create) {
        for (JsonObject r : s.all("results", "_sid", sid))
            if (i(r, "taskContentId") == contentId)
                return r;
        if (!create)
            return null;
        JsonObject r = new JsonObject();
        r.addProperty("_sid", sid);
        r.addProperty("taskContentId", contentId);
        s.arr("results").add(r);
        return r;
    }

    /** A task or challenge content by id. */
    static JsonObject content(Server s, int id) {
        for (JsonObject t : s.all("tasks", null, null))
            for (JsonElement e : t.getAsJsonArray("taskContents"))
                if (i(e.getAsJsonObject(), "taskContentId") == id)
                    return e.getAsJsonObject();
        return s.find("passes", "taskContentId", id);
    }

    static int newContentId(Server s) {
        int max = 0;
        for (JsonObject t : s.all("tasks", null, null))
            for (JsonElement e : t.getAsJsonArray("taskContents"))
                max = Math.max(max, i(e.getAsJsonObject(), "taskContentId"));
        for (JsonObject c : s.all("passes", null, null))
            max = Math.max(max, i(c, "taskContentId"));
        return max + 1;
    }

    static List<JsonObject> bookQuestions(Server s, JsonObject book) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : s(book, "ids").split(",")) {
            JsonObject q = id.trim().isEmpty() ? null : s.find("questions", "questionid", id.trim());
            if (q != null)
                out.add(q);
        }
        return out;
    }

    static Object questions(Server s, Map<String, String> p) {
        JsonObject book = s.find("questionBooks", "id", pi(p, "QuestionBookId"));
        return book == null ? ok(0) : with(ok(1), "QuestionList", numbered(s, book));
    }

    /**
     * A book's questions in its order, numbered as the answer card reads them: a running count over the
     * small questions (types 1 and 9 one, 5, 6, 13 and 14 one per sub-question, others one per answer);
     * questionOrder is the text shown, "2" or "2-3".
     */
    static JsonArray numbered(Server s, JsonObject book) {
        JsonArray a = pubAll(bookQuestions(s, book));
        int next = 1;
        for (JsonElement e : a) {
            JsonObject q = e.getAsJsonObject();
            int type = i(q, "questionType"), first = next;
            if (Arrays.asList(5, 6, 13, 14).contains(type))
                for (JsonElement sub : q.getAsJsonArray("containQuestion"))
                    sub.getAsJsonObject().addProperty("questionOrderNum", next++);
            else
                next += type == 1 || type == 9 ? 1 : q.getAsJsonArray("answer").size();
            q.addProperty("questionOrderNum", first);
            q.addProperty("questionOrder", next - first > 1 ? first + "-" + (next - 1) : String.valueOf(first));
        }
        return a;
    }

    /** Each question's questionOrder in the first book that holds it. */
    static Map<String, String> bookOrders(Server s) {
        Map<String, String> orders = new HashMap<>();
        for (JsonObject book : s.all("questionBooks", null, null))
            for (JsonElement q : numbered(s, book))
                orders.putIfAbsent(s(q.getAsJsonObject(), "questionid"), s(q.getAsJsonObject(), "questionOrder"));
        return orders;
    }

    /**
     * Stores the latest result (best points and stars for challenge passes), awards praise and points
     * (first finish of a task: a tenth of the mark and a praise from 90; a pass: the points gained over
     * the best and a praise for the first 3 stars) and files the wrong items in the wrong book.
     */
    static Object submit(Server s, Map<String, String> p) {
        JsonObject st = s.student(p, "studentid");
        if (st == null)
            return ok(0);
        int sid = i(st, "studentid"), type = pi(p, "task_content_type");
        JsonObject r = result(s, sid, pi(p, "taskcontentid"), true);
        int lastFinish = i(r, "finishFlag"), lastPoints = i(r, "getAccumulatePoints"), lastStars = i(r, "starNum");
        float mark = pf(p, "usermark");
        int points = pi(p, "accumulate_points"), stars = pi(p, "star_num"), finish = pi(p, "finishflag");
        r.addProperty("finishFlag", Math.max(lastFinish, finish));
        r.addProperty("completeNum", pi(p, "completenum"));
        r.addProperty("worngNum", pi(p, "worngnum"));
        r.addProperty("total", pi(p, "total"));
        r.addProperty("worng", ps(p, "worng"));
        r.addProperty("right", ps(p, "right_message"));
        r.addProperty("noCompleteMessage", ps(p, "no_complete_message"));
        r.addProperty("studentMark", mark);
        r.addProperty("useTime", Long.parseLong("0" + ps(p, "useTime").replaceAll("\\D", "")));
        String wrong = ps(p, "wrong_message");
        r.add("_wrongMessage", wrong.startsWith("{") ? JsonParser.parseString(wrong) : new JsonObject());
        r.addProperty("_seq", s.newId("results", "_seq"));
        int praise = 0, award = 0, add = 0;
        if (pi(p, "task_content_source_type") == 7003) {
            add = Math.max(0, points - lastPoints);
            praise = stars == 3 && lastStars < 3 ? 1 : 0;
            r.addProperty("getAccumulatePoints", Math.max(points, lastPoints));
            r.addProperty("starNum", Math.max(stars, lastStars));
        } else if (finish >= 1 && lastFinish < 1) {
            award = Math.round(mark / 10);
            praise = mark >= 90 ? 1 : 0;
            r.addProperty("getAccumulatePoints", lastPoints + award);
        }
        inc(r, "getPraise", praise);
        s.award(st, praise, add + award, "完成任务");
        fileWrong(s, sid, type, ps(p, "worng"));
        JsonObject out = ok(1);
        out.addProperty("AwardPraise", praise);
        out.addProperty("AwardAccumulatePoints", award);
        out.addProperty("AddAccumulatePoints", add);
        return out;
    }

    /** Words come as "a,b,c", questions as "12(0,1);15(0);". A word or question filed again moves to the top. */
    static void fileWrong(Server s, int sid, int type, String wrong) {
        List<String> items = new ArrayList<>();
        if (type < 10) {
            for (String w : wrong.split(","))
                if (!w.trim().isEmpty())
                    items.add(w.trim());
        } else {
            Matcher m = Pattern.compile("(\\d+)\\(").matcher(wrong);
            while (m.find())
                items.add(m.group(1));
        }
        String list = type < 10 ? "wrongWords" : "wrongQuestions";
        String key = type < 10 ? "word" : "questionid";
        for (String item : items) {
            for (JsonObject old : s.all(list, "_sid", sid))
                if (item.equals(s(old, key)) && (type > 10 || i(old, "type") == type))
                    s.arr(list).remove(old);
            JsonObject row = new JsonObject();
            row.addProperty("id", s.newId(list, "id"));
            row.addProperty("_sid", sid);
            row.addProperty("type", type);
            row.addProperty(key, item);
            row.addProperty("date", today());
            s.arr(list).add(row);
        }
    }

    static Object strength(Server s, Map<String, String> p) {
        JsonObject st = s.student(p, "student_id");
        int n = pi(p, "sub_physical_strength");
        if (st == null || i(st, "physicalStrength") < n)
            return ok(0);
        inc(st, "physicalStrength", -n);
        inc(st, "allUsePhysicalStrength", n);
        return ok(1);
    }

    static Object average(Server s, Map<String, String> p) {
        JsonObject c = content(s, pi(p, "task_content_id"));
        if (c == null)
            return ok(0);
        JsonObject r = ok(1);
        r.addProperty("classAndGradeAverageMark", f(view(s, c, 0, pi(p, "class_and_grade_id")), "averageMark"));
        return r;
    }

    /** One content per task: a word pack (type 1, or 3 for a review of spelt words) or a question book (type 11). */
    static Object insertDiy(Server s, Map<String, String> p) {
        JsonObject st = s.student(p, "student_id");
        int kind = pi(p, "task_type"), id = pi(p, "content_id");
        String name = ps(p, "task_name");
        JsonObject src = kind == 0 ? s.find("includeWords", "includeWordId", id) : s.find("questionBooks", "id", id);
        if (st == null || src == null)
            return ok(0);
        for (JsonObject t : s.all("tasks", "_studentId", i(st, "studentid")))
            if (name.equals(s(t, "taskName")) || (i(t, "taskType") == kind && i(t, "contentId") == id))
                return ok(19);
        boolean review = name.startsWith("错词复习") || name.startsWith("习题复习");
        JsonObject t = new JsonObject();
        t.addProperty("taskId", s.newId("tasks", "taskId"));
        t.addProperty("_studentId", i(st, "studentid"));
        t.addProperty("taskName", name);
        t.addProperty("datails", review ? "错题复习" : "自主任务");
        t.addProperty("beginDate", ps(p, "begin_date"));
        t.addProperty("lateDate", ps(p, "end_date"));
        t.addProperty("taskType", kind);
        t.addProperty("contentId", id);
        JsonObject c = new JsonObject();
        c.addProperty("taskContentId", newContentId(s));
        c.addProperty("isReviewTaskContent", review);
        c.addProperty("tasktime", ps(p, "begin_date"));
        if (kind == 0) {
            boolean spell = review && s(src, "onlyKnowWord").isEmpty();
            c.addProperty("content", s(src, "includeWordName"));
            c.addProperty("type", spell ? 3 : 1);
            c.addProperty("includewordId", id);
            c.addProperty("total", i(src, "willLearnWordNum") + i(src, "onlyKnowWordNum"));
        } else {
            c.addProperty("content", s(src, "book_name"));
            c.addProperty("type", 11);
            c.addProperty("questionBookId", id);
            c.addProperty("limitMillisecond", pi(p, "limit_time") * 60000L);
            c.addProperty("questionNum", bookQuestions(s, src).size());
        }
        JsonArray cs = new JsonArray();
        cs.add(c);
        t.add("taskContents", cs);
        s.arr("tasks").add(t);
        return ok(10);
    }

    static Object packs(Server s, Map<String, String> p) {
        List<String> grades = Arrays.asList(ps(p, "grades").split(","));
        JsonArray a = new JsonArray();
        for (JsonObject w : s.all("includeWords", null, null))
            if (ps(p, "grades").isEmpty() || grades.contains(String.valueOf(i(w, "grade"))))
                a.add(pub(w));
        return with(ok(1), "simpleIncludeWordArr", a);
    }

    static Object books(Server s, Map<String, String> p) {
        int owner = pi(p, "teacherid"), begin = pi(p, "begin"), num = pi(p, "num");
        JsonArray a = new JsonArray();
        int n = 0;
        for (JsonObject b : s.all("questionBooks", null, null))
            if ((i(b, "teacher_id") == owner || i(b, "teacher_id") >= 0) && n++ >= begin && a.size() < num)
                a.add(pub(b));
        return with(ok(1), "questionBookArr", a);
    }

    static Object savePack(Server s, Map<String, String> p) {
        JsonObject in = JsonParser.parseString(p.get("IWBjson")).getAsJsonObject();
        JsonObject r = ok(1);
        if ("true".equals(p.get("isupdate"))) {
            JsonObject old = s.find("includeWords", "includeWordId", i(in, "includeWordId"));
            if (old == null)
                return ok(0);
            for (Map.Entry<String, JsonElement> e : in.entrySet())
                old.add(e.getKey(), e.getValue());
            r.addProperty("includewordid", i(old, "includeWordId"));
            return r;
        }
        for (JsonObject old : s.all("includeWords", "teacherId", i(in, "teacherId")))
            if (s(old, "includeWordName").equals(s(in, "includeWordName")))
                return ok(19);
        int id = s.newId("includeWords", "includeWordId");
        in.addProperty("includeWordId", id);
        if (!in.has("willLearnWord"))
            in.addProperty("willLearnWord", "");
        s.arr("includeWords").add(in);
        r.addProperty("includewordid", id);
        return r;
    }

    static Object saveBook(Server s, Map<String, String> p) {
        JsonObject in = JsonParser.parseString(p.get("bookjson")).getAsJsonObject();
        for (JsonObject old : s.all("questionBooks", "teacher_id", i(in, "teacher_id")))
            if (s(old, "book_name").equals(s(in, "book_name")))
                return ok(19);
        int id = s.newId("questionBooks", "id");
        in.addProperty("id", id);
        s.arr("questionBooks").add(in);
        JsonObject r = ok(1);
        r.addProperty("AddBookId", id);
        return r;
    }

    static Object wrongTypes(Server s, Map<String, String> p) {
        int sid = pi(p, "student_id");
        JsonArray a = new JsonArray();
        for (JsonObject t : s.all("wrongTypes", null, null)) {
            int type = i(t, "wrongQuestionType");
            List<JsonObject> rows = type < 10 ? wordRows(s, sid, type) : s.all("wrongQuestions", "_sid", sid);
            if (rows.isEmpty())
                continue;
            int today = 0;
            for (JsonObject row : rows)
                today += today().equals(s(row, "date")) ? 1 : 0;
            JsonObject o = pub(t);
            o.addProperty("wrongQuestionTime", rows.size());
            o.addProperty("canReviewQuetionNum", rows.size());
            o.addProperty("lastWrongQuestonTime", today);
            a.add(o);
        }
        return with(ok(1), "WrongQuestionTypeArr", a);
    }

    static List<JsonObject> wordRows(Server s, int sid, int type) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : s.all("wrongWords", "_sid", sid))
            if (i(row, "type") == type)
                rows.add(row);
        return rows;
    }

    /** Newest first; 8403 the first page, 8401 older than the cursor (none: from the top), 8402 newer than it. */
    static List<JsonObject> page(List<JsonObject> rows, int loadType, int cursor, int n) {
        rows.sort((a, b) -> i(b, "id") - i(a, "id"));
        List<JsonObject> out = new ArrayList<>();
        if (loadType == 8402) {
            for (int k = rows.size() - 1; k >= 0 && out.size() < n; k--)
                if (i(rows.get(k), "id") > cursor)
                    out.add(0, rows.get(k));
        } else {
            for (JsonObject row : rows)
                if (out.size() < n && (loadType != 8401 || cursor <= 0 || i(row, "id") < cursor))
                    out.add(row);
        }
        return out;
    }

    static Object wrongQuestions(Server s, Map<String, String> p) {
        List<JsonObject> rows = page(s.all("wrongQuestions", "_sid", pi(p, "student_id")), pi(p, "load_type"),
                pi(p, "begin_order"), pi(p, "get_num"));
        JsonArray a = new JsonArray();
        Map<String, String> orders = bookOrders(s);
        int subs = 0;
        for (JsonObject row : rows) {
            JsonObject q = s.find("questions", "questionid", s(row, "questionid"));
            if (q == null)
                continue;
            int ct = i(q, "controlQuestionType");
            subs += ct == 1 ? 1 : ct == 5 || ct == 6 ? q.getAsJsonArray("containQuestion").size() : q.getAsJsonArray("answer").size();
            JsonObject o = pub(q);
            o.addProperty("questionTypeString", s(s.find("questionTypes", "typeValue", i(q, "questionType")), "typeString"));
            o.addProperty("questionOrder", orders.getOrDefault(s(row, "questionid"), ""));
            a.add(o);
        }
        JsonObject r = with(ok(1), "QuestionList", a);
        if (!rows.isEmpty()) {
            r.addProperty("SearchResultNum", subs);
            r.addProperty("BigQuestionNum", a.size());
            r.addProperty("FirstWrongId", i(rows.get(0), "id"));
            r.addProperty("LastWrongId", i(rows.get(rows.size() - 1), "id"));
        }
        return r;
    }

    static Object wrongWords(Server s, Map<String, String> p) {
        int loadType = pi(p, "load_type");
        List<JsonObject> rows = page(wordRows(s, pi(p, "student_id"), pi(p, "task_content_type")), loadType,
                pi(p, loadType == 8402 ? "firstWordWrongId" : "lastWordWrongId"), pi(p, "get_num"));
        JsonObject r = ok(1);
        if (rows.isEmpty()) {
            r.addProperty("WordList", "-1");
            return r;
        }
        JsonArray words = new JsonArray();
        for (JsonObject row : rows)
            words.add(s(row, "word"));
        r.add("WordList", words);
        r.addProperty("WordNum", words.size());
        r.addProperty("FirstWordWrongId", i(rows.get(0), "id"));
        r.addProperty("LastWordWrongId", i(rows.get(rows.size() - 1), "id"));
        return r;
    }
}

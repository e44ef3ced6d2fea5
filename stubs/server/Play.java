// Stand-in for the server's challenge, ranking, shop and member scripts.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.Server.*;
import static server.Tasks.with;

/**
 * Answers challenge, ranking, shop and exchange-record requests by filtering the in-memory lists
 * through Server.all and Server.find. Rankings sort students by a chosen mark, and equal marks
 * share a rank. An exchange checks the goods' daily limit and the student's balance, then logs the
 * exchange under "exchanges". It then moves praise or points through Server.award, which writes
 * the ledger rows that records reads back newest first.
 */
class Play {
    static void register() {
        ROUTES.put("getAllChallengeType.php", (s, p) -> {
            JsonArray a = new JsonArray();
            for (JsonObject t : s.all("challengeTypes", null, null))
                a.add(stats(s, pub(t), passesWhere(s, "challengeTypeId", i(t, "challengeId"))));
            return with(ok(1), "ChallengeTypeArray", a);
        });
        ROUTES.put("getChallengeGrade.php", (s, p) -> with(ok(1), "ChallengeGradeArr", pubAll(s.all("challengeGrades", "_challengeType", pi(p, "challenge_type")))));
        ROUTES.put("getStudentCurrentChallengeGradeId.php", Play::currentGrade);
        ROUTES.put("getChallengeSction.php", (s, p) -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : s.all("challengeSections", "challengeTypeId", pi(p, "challenge_type")))
                if (i(c, "grade") == pi(p, "grade_trem"))
                    a.add(stats(s, pub(c), passesWhere(s, "challengeSectionId", i(c, "challengeSectionId"))));
            return with(ok(1), "ChallengeSectionList", a);
        });
        ROUTES.put("getChallengePass.php", (s, p) -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : s.all("passes", "_sectionId", pi(p, "challenge_section_id"))) {
                JsonObject v = Tasks.view(s, c, pi(p, "student_id"), 0);
                v.addProperty("isPassTaskContent", true);
                a.add(v);
            }
            return with(ok(1), "ChallengePassList", a);
        });
        ROUTES.put("getPassRankingByAccumulate.php", (s, p) -> {
            int rank = 1;
            for (JsonObject r : s.all("results", "taskContentId", pi(p, "challenge_pass_id")))
                rank += i(r, "getAccumulatePoints") > pi(p, "current_accumulate_points") ? 1 : 0;
            JsonObject o = ok(1);
            o.addProperty("StudentRanking", rank);
            return o;
        });
        ROUTES.put("getStudentRankingListByGetAccumulatePoints.php", (s, p) -> {
            Map<Integer, Integer> marks = new HashMap<>();
            for (JsonObject r : s.all("results", "taskContentId", pi(p, "challenge_pass_id")))
                marks.put(i(r, "_sid"), i(r, "getAccumulatePoints"));
            List<JsonObject> sts = new ArrayList<>();
            for (JsonObject st : s.all("students", null, null))
                if (marks.containsKey(i(st, "studentid")))
                    sts.add(st);
            return ranking(sts, st -> marks.get(i(st, "studentid")));
        });
        ROUTES.put("getHintMessage.php", (s, p) -> Tasks.one("HintMessageData", s.find("hints", "_id", pi(p, "hint_message_id"))));
        ROUTES.put("getStudentRankingListByAccumulatePoints.php", (s, p) -> ranking(classmates(s, p),
                st -> i(st, "1".equals(p.get("accumulate_points_type")) ? "currentAccumulatePoints" : "allAccumulatePoints")));
        ROUTES.put("getStudentRankingListByPraise.php", (s, p) -> ranking(classmates(s, p), st -> i(st, "currentPraise")));
        ROUTES.put("getStudentRankingListByUsePhysicalStrength.php", (s, p) -> ranking(classmates(s, p), st -> i(st, "allUsePhysicalStrength")));
        ROUTES.put("getStudentRankingListByTaskContentMark.php", (s, p) -> ranking(classmates(s, p),
                st -> Math.round(f(Tasks.result(s, i(st, "studentid"), pi(p, "task_content_id"), false), "studentMark"))));
        ROUTES.put("getGoodsByGoodsId.php", (s, p) -> {
            JsonObject g = s.find("goods", "goodsId", pi(p, "goods_id"));
            if (g == null)
                return ok(0);
            JsonObject o = pub(g);
            o.addProperty("exchangeTime", exchangesToday(s, pi(p, "student_id"), i(g, "goodsId")));
            o.addProperty("priceUnit", s(s.db.getAsJsonObject("units"), s(g, "priceUnitFlag")));
            o.addProperty("targetUnit", s(s.db.getAsJsonObject("units"), s(g, "targetUnitFlag")));
            return with(ok(1), "GoodsMessage", o);
        });
        ROUTES.put("exchangeDeal.php", Play::exchange);
        ROUTES.put("getStudentRecordExchangeByCurrentPraise.php", (s, p) -> records(s, p, 8103));
        ROUTES.put("getStudentRecordExchangeByCurrentAccumulatePoints.php", (s, p) -> records(s, p, 8104));
        ROUTES.put("getMemberGoodsList.php", (s, p) -> with(ok(1), "MemberGoodsList", pubAll(s.arr("memberGoods"))));
    }

    static List<JsonObject> passesWhere(Server s, String key, int value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : s.all("passes", null, null)) {
            JsonObject sec = s.find("challengeSections", "challengeSectionId", i(c, "_sectionId"));
            if (i(sec, key) == value)
                out.add(c);
        }
        return out;
    }

    /** How many students played these passes, and the most points one student gathered on them. */
    static JsonObject stats(Server s, JsonObject o, List<JsonObject> passes) {
        Map<Integer, Integer> points = new HashMap<>();
        for (JsonObject c : passes)
            for (JsonObject r : s.all("results", "taskContentId", i(c, "taskContentId")))
                points.merge(i(r, "_sid"), i(r, "getAccumulatePoints"), Integer::sum);
        o.addProperty("currentUseNum", points.size());
        o.addProperty("mostGetAccumulatePoint", points.values().stream().mapToInt(x -> x).max().orElse(0));
        return o;
    }

    /** The grade of the pass of this challenge type the student played last, else its first grade. */
    static Object currentGrade(Server s, Map<String, String> p) {
        int type = pi(p, "challenge_type"), grade = -1, seq = -1;
        for (JsonObject r : s.all("results", "_sid", pi(p, "student_id"))) {
            JsonObject c = s.find("passes", "taskContentId", i(r, "taskContentId"));
            JsonObject sec = c == null ? null : s.find("challengeSections", "challengeSectionId", i(c, "_sectionId"));
            if (sec != null && i(sec, "challengeTypeId") == type && i(r, "_seq") > seq) {
                seq = i(r, "_seq");
                grade = i(sec, "grade");
            }
        }
        int id = 0;
        for (JsonObject g : s.all("challengeGrades", "_challengeType", type))
            if (id == 0 || i(g, "grade") == grade)
                id = i(g, "challengeGradeId");
        JsonObject o = ok(1);
        o.addProperty("CurrentChallengeGradeId", id);
        return o;
    }

    /** The class's students (all students for class -1 or 0). */
    static List<JsonObject> classmates(Server s, Map<String, String> p) {
        int cid = pi(p, "class_and_grade_id");
        return cid > 0 ? s.all("students", "classandgtadeid", cid) : s.all("students", null, null);
    }

    interface Mark {
        int of(JsonObject st);
    }

    static JsonObject ranking(List<JsonObject> students, Mark mark) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject st : students) {
            JsonObject o = new JsonObject();
            o.addProperty("studentId", i(st, "studentid"));
            o.addProperty("studentName", s(st, "studentname"));
            o.addProperty("schoolName", s(st, "school"));
            o.addProperty("classAndGradeName", s(st, "classandgtade"));
            o.addProperty("studentMark", mark.of(st));
            rows.add(o);
        }
        rows.sort((a, b) -> i(b, "studentMark") - i(a, "studentMark"));
        JsonArray a = new JsonArray();
        for (int k = 0; k < rows.size(); k++) {
            boolean tie = k > 0 && i(rows.get(k), "studentMark") == i(rows.get(k - 1), "studentMark");
            rows.get(k).addProperty("ranking", tie ? i(rows.get(k - 1), "ranking") : k + 1);
            a.add(rows.get(k));
        }
        return with(ok(1), "StudentRankingList", a);
    }

    static int exchangesToday(Server s, int sid, int goodsId) {
        int n = 0;
        for (JsonObject e : s.all("exchanges", "studentId", sid))
            n += i(e, "goodsId") == goodsId && today().equals(s(e, "date")) ? 1 : 0;
        return n;
    }

    static final Map<Integer, String> BALANCE = Map.of(8103, "currentPraise", 8104, "currentAccumulatePoints", 8107, "physicalStrength");

    static Object exchange(Server s, Map<String, String> p) {
        JsonObject st = s.student(p, "student_id");
        JsonObject g = s.find("goods", "goodsId", pi(p, "goods_id"));
        if (st == null || g == null)
            return refuse("没有这件商品");
        int price = i(g, "price"), target = i(g, "targetNum");
        String from = BALANCE.get(i(g, "priceUnitFlag"));
        if (exchangesToday(s, i(st, "studentid"), i(g, "goodsId")) >= i(g, "limitTime"))
            return refuse("今日兑换次数已用完");
        if (i(st, from) < price)
            return refuse("余额不足");
        JsonObject e = new JsonObject();
        e.addProperty("studentId", i(st, "studentid"));
        e.addProperty("goodsId", i(g, "goodsId"));
        e.addProperty("date", today());
        s.arr("exchanges").add(e);
        for (Object[] side : new Object[][]{{i(g, "priceUnitFlag"), -price}, {i(g, "targetUnitFlag"), target}}) {
            int flag = (Integer) side[0], n = (Integer) side[1];
            if (flag == 8107)
                inc(st, "physicalStrength", n);
            else
                s.award(st, flag == 8103 ? n : 0, flag == 8104 ? n : 0, "兑换");
        }
        JsonObject r = ok(1);
        r.addProperty("physicalStrength", i(st, "physicalStrength"));
        r.addProperty("currentPraise", i(st, "currentPraise"));
        r.addProperty("isHintIncreasePraise", b(st, "isHintIncreasePraise"));
        r.addProperty("lastIncreasePraise", i(st, "lastIncreasePraise"));
        r.addProperty("lastIncreasePraiseDate", s(st, "lastIncreasePraiseDate"));
        r.addProperty("allCurrentAccumulatePoints", i(st, "allAccumulatePoints"));
        r.addProperty("currentAccumulatePoints", i(st, "currentAccumulatePoints"));
        r.addProperty("isHintIncreaseAccumulatePoints", b(st, "isHintIncreaseAccumulatePoints"));
        r.addProperty("lastIncreaseAccumulatePoints", i(st, "lastIncreaseAccumulatePoints"));
        r.addProperty("lastIncreaseAccumulatePointsDate", s(st, "lastIncreaseAccumulatePointsDate"));
        return r;
    }

    static JsonObject refuse(String why) {
        JsonObject r = ok(0);
        r.addProperty("SResult", why);
        return r;
    }

    static Object records(Server s, Map<String, String> p, int kind) {
        JsonArray a = new JsonArray();
        List<JsonObject> rows = s.all("ledger", "_sid", pi(p, "student_id"));
        for (int k = rows.size() - 1; k >= 0; k--)
            if (i(rows.get(k), "_kind") == kind)
                a.add(pub(rows.get(k)));
        return with(ok(1), "StudentRecordExchangeList", a);
    }
}

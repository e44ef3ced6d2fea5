package tool;

import DataStructure.QuestionBaseBean;
import DataStructure.QuestionSingleSelectionBean;
import DataStructure.QuestionTransferBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 各种作答辅助类方法集合
 */
public class QuestionUtils {
    /**
     * A weight of 0 counts as 1. The result is rounded to two decimals, for example weight 3 and
     * score 1.3333 give 4.0.
     */
    public static float weightedScore(QuestionTransferBean questionTransferBean,float score){
        int weightInt = questionTransferBean.getWeight();
        float tran=0;
        if(weightInt==0)
            tran=score;
        else
            tran = weightInt*score;

        tran = Math.round(tran*100);
        tran/=100;
        return tran;

    }

    /**
     * 计算每个小题的满分值
     */
    public static float computeScoreUnit(ArrayList<QuestionTransferBean> datalist) {
        // Splits 100 across weighted sub-questions. For example, 3 subs at weight 0 and 2 subs at
        // weight 2 give 7, so each unit is about 14.29. With a total of 0, float division gives
        // Infinity.
        int weightedTotal = 0;
        for (QuestionTransferBean questionBean : datalist) {
            int subCount = countSubQuestions(questionBean);

            if(questionBean.getWeight()==0)
                weightedTotal += subCount;
            else
                weightedTotal += subCount*questionBean.getWeight();
        }

        return 100f / weightedTotal;
    }

    /**统计一个题目分为的子题个数*/
    public static int countSubQuestions(QuestionTransferBean question) {
        // Type 1 counts as one. Types 2, 3, 4 and 7 count one per answer, types 5 and 6 one per
        // contained question, and other types 0. The answer or contained list must be non-null for
        // those types.
        if (question == null)
            return 0;

        int subCount = 0;
        switch (question.getControlQuestionType()) {
            case 1:
                subCount = 1;
                break;
            case 2:
            case 3:
				case 4:
            case 7:
								subCount = question.getAnswer().length;
								break;// 答案列表的长度
            case 5:
            case 6:
                subCount = question.getContainQuestion().size();
                break;
            default:
                subCount = 0;
        }
        return subCount;
    }

    /** 获取子题编号，无对应子题时返回-1*/
    public static int getSubQuestionId(QuestionTransferBean questionTransferBean, int idInType) {
        // 根据类型求出子题编号
        int orderNumber = -1;

        // Without contained questions, type 1 accepts only 0 and other types accept ids below
        // spaceNum, returning the id itself. With contained questions, the contained question's
        // own id is returned.
        if (questionTransferBean.getContainQuestion() == null
                || questionTransferBean.getContainQuestion().size() < 1) {

            // 单一小题
            if (questionTransferBean.getControlQuestionType() == 1) {
                if (idInType != 0)
                    return orderNumber;
                orderNumber = 0;
            } else {
                // 多空小题、多选
                if (idInType < questionTransferBean.getSpaceNum()) {
                    orderNumber = idInType;
                }
            }
        } else {
            if (idInType < questionTransferBean.getContainQuestion().size()) {//视为杂志题

                QuestionSingleSelectionBean sub = questionTransferBean.getContainQuestion().get(idInType);
                orderNumber = sub.getQuestionid();
            }
        }

        return orderNumber;
    }

    /**
     * Groups indices by type in order of first appearance. For example, types [A,B,A] give
     * [[0,2],[1]].
     */
    public static ArrayList<ArrayList<Integer>> groupByType(ArrayList<QuestionTransferBean> datalist){
        ArrayList<Integer> types = new ArrayList<>();
        ArrayList<ArrayList<Integer>> groups=new ArrayList<>();
        for(int i=0;i<datalist.size();i++){
            boolean isNewType = true;
            for(int j=0;j<types.size();j++){
                if(types.get(j)==datalist.get(i).getQuestionType()){
                    isNewType = false;
                    groups.get(j).add(i);
                    break;
                }

            }
            if(isNewType){
                types.add(datalist.get(i).getQuestionType());
                ArrayList<Integer> newGroup=new ArrayList<>();
                newGroup.add(i);
                groups.add(newGroup);
            }
        }

        return groups;
    }

    /**根据questionTransferBean 的子题情况，生成子题编号选项：如：( 229(0),229(1) )*/
    public static String[] buildSubIds(QuestionTransferBean questionTransferBean){
        // Follows the same type split as countSubQuestions. Id 229 with two answers gives "229(0)"
        // and "229(1)". Unknown types give null.
        String subIds[];

        switch (questionTransferBean.getControlQuestionType()) {
            case 1:
                subIds = new String[1];
                subIds[0] = questionTransferBean.getQuestionid() + "(0)";
                break;
            case 2:

            case 3:
				case 4:
			case 7:
						int orderCount = questionTransferBean.getAnswer().length;
						subIds = new String[orderCount];
						for (int i = 0; i < subIds.length; i++) {
								subIds[i] = questionTransferBean.getQuestionid() + "(" + i + ")";
						}
						break;// 答案列表的长度
            case 5:
            case 6:
                subIds = new String[questionTransferBean.getContainQuestion().size()];
                for (int i = 0; i < subIds.length; i++) {
                    QuestionSingleSelectionBean subQuestion = questionTransferBean.getContainQuestion().get(i);
                    subIds[i] = questionTransferBean.getQuestionid() + "(" + subQuestion.getQuestionid() + ")";
                }
                break;
            default:
                subIds = null;
        }
        return subIds;
    }

    /**
     * 转换为单选题对象
     */
    public static QuestionSingleSelectionBean copyToSingle(QuestionTransferBean fQuestion) {
        QuestionSingleSelectionBean sQuestion = new QuestionSingleSelectionBean();

        // Only the first user answer is read, and a blank one becomes -1. Non-numeric text throws
        // NumberFormatException.
        int userAns=-1;
        if(fQuestion.getUserAnswer()!=null && fQuestion.getUserAnswer()[0]!=null
                && fQuestion.getUserAnswer()[0].trim().length()>=1)
            userAns = Integer.parseInt(fQuestion.getUserAnswer()[0].trim());

        sQuestion.setUserAnswer(userAns);

        sQuestion.setAnswer(fQuestion.getAnswer());
        sQuestion.setQuetionSubject(fQuestion.getQuetionSubject());
        sQuestion.setQuestionBigType(fQuestion.getQuestionBigType());
        sQuestion.setQuestionType(fQuestion.getQuestionType());
        sQuestion.setQuestionOrder(fQuestion.getQuestionOrder());
        sQuestion.setSpaceReplace(fQuestion.getSpaceReplace());
        sQuestion.setOptions(fQuestion.getOptions());
        sQuestion.setOptionsNum(fQuestion.getOptionsNum());
        sQuestion.setAnalysis(fQuestion.getAnalysis());

        return sQuestion;
    }

    /**根据序列生成题号字符串，如：229,230*/
    public static String joinIds(ArrayList<QuestionTransferBean> datalist) {
        // Each id is prefixed with a comma and the first comma is stripped, giving for example
        // "229,230".
        if (datalist == null || datalist.size() < 1) return "";

        String ids = "";
        Iterator iterator = datalist.iterator();
        while (iterator.hasNext()) {
            ids += "," + ((QuestionBaseBean) iterator.next()).getQuestionid();
        }
        if (ids.length() < 2) return "";
        else
            return ids.substring(1);
    }
    /**检查题目是否有可修改的部分*/
    public static boolean hasModifiable(QuestionTransferBean question){
        // A null or empty array gives false. Any true element gives true.
        if(question.getIsAllowedModify()==null){
            return false;
        }
        if (question.getIsAllowedModify().length< 1){
            return false;
        }
        //检查题目本身
        for(boolean can:question.getIsAllowedModify()){
            if(can)
                return true;
        }
        return false;
    }
}

/*
 * Aggregates marks, counts and completion flags over lists of TaskBean and their TaskContentBean
 * items. The sum and average methods only read, but countFinishedContents and
 * updateAllCompleteFlags write each task's complete flag and assignIndices writes indices into
 * every content, so calling them before countCompletedTasks changes its result.
 */
package tool;

import DataStructure.TaskBean;
import DataStructure.TaskContentBean;

import java.util.ArrayList;

public class TaskUtils
{
    public static float averageMark(TaskBean task)
    {
        float total = 0;

        if (task == null || task.getTaskContents().size() < 1)
            return 0;

        int count = 0;

        if (task instanceof TaskBean)
        for (TaskContentBean tc: task.getTaskContents())
        {
            total += tc.getStudentMark();
            count++;
        }

        // Rounds the mean mark to two decimals: marks 80, 85 and 90.5 give 85.1666…, times 100
        // rounds to 8517, so 85.17.
        return Math.round(total / count * 100) / 100.0F;
    }

    /**
     * Counts contents across all tasks, whatever their finish state.
     */
    public static int countTaskContents(ArrayList<TaskBean> tasks)
    {
        if (tasks == null || tasks.size() < 1)
            return 0;

        int count = 0;
        for (int i=0; i < tasks.size(); i++)
            if (tasks.get(i) instanceof TaskBean)
                count +=tasks.get(i).getTaskContents().size();

        return count;
    }

    public static int countFinishedContents(ArrayList<TaskBean> tasks)
    {
        if (tasks == null || tasks.size() < 1)
            return 0;

        int count = 0;
        for (int i=0; i < tasks.size(); i++)
            if (tasks.get(i) instanceof TaskBean)
            {
                int partCount = 0;
                for (TaskContentBean tc: tasks.get(i).getTaskContents())
                    if (tc.getFinishFlag() > 0)
                    {
                        count++;
                        partCount++;
                    }

                // A task is flagged complete when all its contents are finished, including a task
                // with none; the flag is only set to 1 here, never cleared.
                if (partCount >= tasks.get(i).getTaskContents().size())
                    tasks.get(i).setCompleteFlag(1);
            }

        return count;
    }

    /**
     * Unlike countFinishedContents, this resets the flag to 0 when any content is unfinished; an
     * empty content list counts as complete.
     */
    private static void updateCompleteFlag(TaskBean aTask)
    {
        boolean complete = true;
        for (TaskContentBean tcb: aTask.getTaskContents())
            if (tcb.getFinishFlag() < 1)
            {
                complete = false;
                break;
            }

        if (complete)
            aTask.setCompleteFlag(1);
        else
            aTask.setCompleteFlag(0);
    }

    public static void updateAllCompleteFlags(ArrayList<TaskBean> tasks)
    {
        for (int i=0; tasks != null && i < tasks.size(); i++)
            if (tasks.get(i) instanceof TaskBean)
                updateCompleteFlag(tasks.get(i));
    }

    /**
     * Counts tasks whose complete flag is above 0, so it reflects whichever flag-setting method
     * ran last.
     */
    public static int countCompletedTasks(ArrayList<TaskBean> tasks)
    {
        if (tasks == null || tasks.size() < 1)
            return 0;

        int count = 0;
        for (int i=0; i < tasks.size(); i++)
            if (tasks.get(i) instanceof TaskBean)
                if (tasks.get(i).getCompleteFlag() > 0)
                    count++;

        return count;
    }

    public static int sumCompleteNum(ArrayList<TaskBean> tasks)
    {
        if (tasks == null || tasks.size() < 1)
            return 0;

        int sum = 0;
        for (int i=0; i < tasks.size(); i++)
            if (tasks.get(i) instanceof TaskBean)
                for (TaskContentBean tc: tasks.get(i).getTaskContents())
                    if (tc.getType() < 10 || (tc.getType() > 10 && tc.getFinishFlag() > 0))
                        sum += tc.getCompleteNum();

        return sum;
    }

    /**
     * sumTotal and sumWrongNum add every content regardless of type or finish flag, unlike
     * sumCompleteNum.
     */
    public static int sumTotal(ArrayList<TaskBean> tasks)
    {
        if (tasks == null || tasks.size() < 1)
            return 0;

        int sum = 0;
        for (int i=0; i < tasks.size(); i++)
            if (tasks.get(i) instanceof TaskBean)
                for (TaskContentBean tc: tasks.get(i).getTaskContents())
                        sum += tc.getTotal();

        return sum;
    }

    public static int sumWrongNum(ArrayList<TaskBean> tasks)
    {
        if (tasks == null || tasks.size() < 1)
            return 0;

        int sum = 0;
        for (int i=0; i < tasks.size(); i++)
            if (tasks.get(i) instanceof TaskBean)
                for (TaskContentBean tc: tasks.get(i).getTaskContents())
                            sum += tc.getWorngNum();

        return sum;
    }

    public static float averageMarkOfList(ArrayList<TaskBean> tasks)
    {
        float total = 0;

        if (tasks == null || tasks.size() < 1)
            return 0;

        int count = 0;

        for (int i=0; i < tasks.size(); i++)
        if (tasks.get(i) instanceof TaskBean)
            for (TaskContentBean tc: tasks.get(i).getTaskContents())
            {
                total += tc.getStudentMark();
                count++;
            }

        // When no task has contents count is 0 and the float division gives NaN, which Math.round
        // turns into 0, so the result is 0.
        return Math.round(total / count * 100) / 100.0F;
    }

    /**
     * Stamps every content with its task index i and its position j, then sets the content list as
     * the task's sub items; the same list is changed in place and returned.
     */
    public static ArrayList<TaskBean> assignIndices(ArrayList<TaskBean> tasks)
    {
        if (tasks == null || tasks.size() < 1)
            return tasks;

        for (int i=0; i < tasks.size(); i++)
            if (tasks.get(i) instanceof TaskBean)
            {
                for (int j=0; j < tasks.get(i).getTaskContents().size(); j++)
                {
                    tasks.get(i).getTaskContents().get(j).setTaskI(i);
                    tasks.get(i).getTaskContents().get(j).setTaskContentJ(j);
                }

               tasks.get(i).setSubItems(tasks.get(i).getTaskContents());
            }

        return tasks;
    }
}

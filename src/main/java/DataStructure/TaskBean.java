/*
 * Task entry for an expandable list built on the adapter library's AbstractExpandableItem and
 * MultiItemEntity, holding task metadata and its child content items. The children live in
 * taskContents and become the adapter's sub-items only after initSubItems copies the reference
 * into mSubItems, so that call has to follow setTaskContents. A static check reports whether every
 * child has content type 12.
 */
package DataStructure;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;

public class TaskBean extends AbstractExpandableItem<TaskContentBean> implements MultiItemEntity
{
    private int taskGroup;
    private String taskName;
    private int completeFlag;
    private int taskId;
    private String datails;
    private int taskType;
    private int contentId;
    private String beginDate;
    private String lateDate;

    private int isDifferenceByLearnState;
    private int isSpecialByStudent;
    private int isTest;

    /**
     * Child content items; null until setTaskContents is called.
     */
    private ArrayList<TaskContentBean> taskContents;

    /**
     * Every task reports item type 0, so all tasks share one view type in a multi-type adapter.
     */
    @Override
    public int getItemType()
    {
        return 0;
    }

    /**
     * Level 0 places tasks at the top of the expansion hierarchy.
     */
    public int getLevel()
    {
        return 0;
    }

    public String getBeginDate()
    {
        return beginDate;
    }

    public int getCompleteFlag()
    {
        return completeFlag;
    }

    public int getContentId()
    {
        return contentId;
    }

    public String getDatails()
    {
        return datails;
    }

    public int getIsDifferenceByLearnState()
    {
        return isDifferenceByLearnState;
    }

    public int getIsSpecialByStudent()
    {
        return isSpecialByStudent;
    }

    public int getIsTest()
    {
        return isTest;
    }

    public String getLateDate()
    {
        return lateDate;
    }

    public ArrayList<TaskContentBean> getTaskContents()
    {
        return taskContents;
    }

    public int getTaskGroup()
    {
        return taskGroup;
    }

    public int getTaskId()
    {
        return taskId;
    }

    public String getTaskName()
    {
        return taskName;
    }

    public int getTaskType()
    {
        return taskType;
    }

    /**
     * Shares the list reference instead of copying it, so later changes to taskContents show up in
     * the sub-items; a null list leaves the previous sub-items in place.
     */
    public void initSubItems()
    {
        if ( taskContents != null)
        {
            mSubItems = taskContents;
        }
    }

    /**
     * Stops at the first child whose type is not 12. An empty content list returns true because no
     * child fails, and taskContents must not be null or the loop throws.
     */
    public static boolean isAllListenTaskContent(TaskBean taskBean)
    {
        boolean result = true;
        for (TaskContentBean subBean:taskBean.getTaskContents())
        {
            if ( subBean.getType() != 12)
            {
                result = false;
                break;
            }
        }
        return result;
    }
    public void setBeginDate(String beginDate)
    {
        this.beginDate = beginDate;
    }

    public void setCompleteFlag(int completeFlag)
    {
        this.completeFlag = completeFlag;
    }

    public void setContentId(int contentId)
    {
        this.contentId = contentId;
    }

    public void setDatails(String datails)
    {
        this.datails = datails;
    }

    public void setIsDifferenceByLearnState(int isDifferenceByLearnState)
    {
        this.isDifferenceByLearnState = isDifferenceByLearnState;
    }

    public void setIsSpecialByStudent(int isSpecialByStudent)
    {
        this.isSpecialByStudent = isSpecialByStudent;
    }

    public void setIsTest(int isTest)
    {
        this.isTest = isTest;
    }

    public void setLateDate(String lateDate)
    {
        this.lateDate = lateDate;
    }

    public void setTaskContents(ArrayList<TaskContentBean> taskContents)
    {
        this.taskContents = taskContents;
    }


    public void setTaskGroup(int taskGroup)
    {
        this.taskGroup = taskGroup;
    }

    public void setTaskId(int taskId)
    {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName)
    {
        this.taskName = taskName;
    }

    public void setTaskType(int taskType)
    {
        this.taskType = taskType;
    }

}

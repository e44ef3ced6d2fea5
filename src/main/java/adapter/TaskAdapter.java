/*
 * Binds a mixed list of tasks and task contents and chooses the row layout by item type. A task
 * row shows its name, its date range and a finished count. A click on the row expands or collapses
 * its contents through the base adapter, which inserts or removes the content rows below it.
 */
package adapter;

import DataStructure.TaskBean;
import DataStructure.TaskContentBean;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalrinor.R;

import java.util.List;

/**
 * 作业列表：第一层是作业(TaskBean)，点击作业展开或收起它的作业内容(TaskContentBean)。
 */
public class TaskAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static final int TYPE_TASK = 0;
    public static final int TYPE_TASK_CONTENT = 1;

    public TaskAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_TASK, R.layout.item_task);
        addItemType(TYPE_TASK_CONTENT, R.layout.item_task_content);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_TASK:
                final TaskBean task = (TaskBean) item;
                // A task with no content list counts as 0/0. Example: contents with finish flags
                // 1, 0 and 2 give finished 2 and the text 已完成2/3.
                int total = task.getTaskContents() == null ? 0 : task.getTaskContents().size();
                int finished = 0;
                for (int i = 0; i < total; i++) {
                    if (task.getTaskContents().get(i).getFinishFlag() > 0) {
                        finished++;
                    }
                }
                helper.setText(R.id.tv_task_name, task.getTaskName())
                        .setText(R.id.tv_task_date, task.getBeginDate() + " ~ " + task.getLateDate())
                        .setText(R.id.tv_task_progress, "已完成" + finished + "/" + total);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is taken at click time, not bind time, because expanding or
                        // collapsing other tasks shifts this row's position.
                        int position = helper.getAdapterPosition();
                        if (task.isExpanded()) {
                            collapse(position);
                        } else {
                            expand(position);
                        }
                    }
                });
                break;
            case TYPE_TASK_CONTENT:
                TaskContentBean content = (TaskContentBean) item;
                // A content counts as done when its finish flag is above 0, and only then is its
                // mark shown.
                helper.setText(R.id.item_task_content_string, content.getContent())
                        .setText(R.id.item_task_content_edit, content.getFinishFlag() > 0
                                ? "已完成 " + content.getStudentMark() + "分" : "未完成");
                break;
        }
    }
}

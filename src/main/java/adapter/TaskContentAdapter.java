/*
 * Lists task content names. Row 0 is a plain title, and every other row carries a button labelled
 * edit or view according to the matching editable flag. One shared click listener reads the row
 * position from the button's tag and reports it to OnTaskActionListener with either edit or view
 * set.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrinor.R;

public class TaskContentAdapter extends ArrayAdapter<String> {

    private String[] contents;
    private boolean[] editable;
    public OnTaskActionListener listener;
    private Context context;

    public TaskContentAdapter(Context context, String[] contents, boolean[] editable) {
        super(context, R.string.no_data, contents);
        this.context = context;
        // The listener is taken from the context only when the context implements the interface;
        // otherwise it stays null unless it is assigned through the public field before any button
        // is clicked.
        if (context instanceof OnTaskActionListener) {
            this.listener = ((OnTaskActionListener) context);
        }
        this.contents = contents;
        this.editable = editable;
        clickListener = new EditClickListener();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_content, parent, false);
        }
        TextView edit = (TextView) convertView.findViewById(R.id.item_task_content_edit);
        TextView name = (TextView) convertView.findViewById(R.id.item_task_content_string);
        // The tags are reset on every bind because a recycled view still carries its previous
        // row's position.
        edit.setTag(position);
        name.setTag(position);

        if (position == 0) {
            name.setText(contents[position]);
            edit.setVisibility(View.GONE);
        } else {
            name.setText(contents[position]);
            edit.setVisibility(View.VISIBLE);
            edit.setText(editable[position] ? "编辑" : "查看");
        }
        edit.setOnClickListener(clickListener);
        return convertView;
    }

    View.OnClickListener clickListener;

    class EditClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = Integer.parseInt(v.getTag().toString());
            // Exactly one of isEdit and isView is true, following the row's editable flag;
            // editable must be at least as long as contents.
            if (editable[position]) {
                listener.onItemAction(position, true, false);
            } else {
                listener.onItemAction(position, false, true);

            }
        }
    }

    public interface OnTaskActionListener {
        void onItemAction(int position, boolean isEdit, boolean isView);
        
    }

}

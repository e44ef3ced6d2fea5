/*
 * Shows the options as a grid of TextViews and keeps each option's highlight in the selected
 * array, indexed by position, so the highlight survives view recycling. getView binds the text and
 * highlight and installs a click handler, which flips the stored state through setItemSelected and
 * then calls the listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 选词填空的选项网格。点击选项会切换它的高亮，并把点击前的高亮状态告诉监听者。
 */
public class OptionGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int itemLayout;
    private List<String> options;
    /**
     * One flag per option, sized once from the list given to the constructor; true means
     * highlighted.
     */
    private boolean[] selected;
    private OptionSelectListener listener;

    public interface OptionSelectListener {
        void onOptionClick(int position, boolean wasSelected);
    }

    public OptionGridAdapter(Context context, int itemLayout, List<String> options, OptionSelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayout = itemLayout;
        this.options = options;
        this.selected = new boolean[options.size()];
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, and the layout's root must be a TextView for this cast
        // to work.
        TextView item = (TextView) (convertView != null ? convertView : inflater.inflate(itemLayout, parent, false));
        // The tag carries the current position, so setItemSelected can find the right flag for a
        // reused view.
        item.setTag(position);
        item.setText(options.get(position));
        item.setSelected(selected[position]);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time, so a second click on the same option sees the
                // state set by the first click and clears it.
                boolean wasSelected = selected[position];
                setItemSelected(v, !wasSelected);
                if (listener != null) {
                    listener.onOptionClick(position, wasSelected);
                }
            }
        });
        return item;
    }

    /**
     * 设置选项的高亮；item为网格中的选项视图。
     */
    public void setItemSelected(View item, boolean isSelected) {
        if (item == null) {
            return;
        }
        selected[(Integer) item.getTag()] = isSelected;
        item.setSelected(isSelected);
    }
}

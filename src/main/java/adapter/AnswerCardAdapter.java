/*
 * Fills a grid of small numbered answer-card cells from a list of maps, one map per question.
 * getView inflates a cell only when none is recycled and keeps its views in a CardViewHolder set
 * as the view's tag. On every call it writes the number, the two order values and a status icon
 * from the map. The isComplete flag, fixed at construction, chooses between right/wrong icons and
 * completed/not-completed icons.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrinor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnswerCardAdapter extends BaseAdapter {
    private Context context;
    /**
     * Each map must hold "num", "value", "big_question_list_order" and
     * "small_question_list_order"; the last three are unboxed into int, so a missing key throws
     * NullPointerException.
     */
    private ArrayList<HashMap<String, Integer>> cards;
    private boolean isComplete;
    private LayoutInflater inflater;
    private int layoutType;

    public AnswerCardAdapter(Context context, boolean isComplete, int layoutType, ArrayList<HashMap<String, Integer>> cards) {
        this.context = context;
        this.layoutType = layoutType;
        this.isComplete = isComplete;
        this.cards = cards;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return cards.size();
    }

    /**
     * Returns the position itself, not the card map, or null when the position is at or past the
     * end.
     */
    public Object getItem(int position) {
        if (position >= getCount()) {
            return null;
        }
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHolder viewHolder;
        final Map<String, Integer> item = cards.get(position);
        if (convertView == null) {
            viewHolder = new CardViewHolder();
            // Inflated with a null parent, so the XML root's layout parameters are not applied;
            // the holder stored as tag lets recycled cells skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.item_small_question_answer_card, null);
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.tv_question_answer_item);
            viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_question_answer_item_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CardViewHolder) convertView.getTag();
        }
        viewHolder.bigOrder = item.get("big_question_list_order");
        viewHolder.smallOrder = item.get("small_question_list_order");
        // Joining with "" turns the Integer into text, so setText shows the number instead of
        // reading it as a string resource id.
        viewHolder.numberText.setText(item.get("num") + "");
        // value 1 marks the cell. Once isComplete is true, the icons show right or wrong; before
        // that, they show completed or not completed. A reused cell starts from the layout's white
        // text, as only the not-completed cell turns it black.
        viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.white));
        // Any value other than 1 takes the second branch. Example: value 1 with isComplete true
        // gives the right-state icon; value 0 with isComplete false gives the not-completed icon
        // and black text.
        if (item.get("value") == 1) {
            if (isComplete)
                viewHolder.statusIcon.setImageResource(R.drawable.ic_state_right_bg);
            else {
                viewHolder.statusIcon.setImageResource(R.drawable.icon_question_complete);
            }
        } else {
            if (isComplete) {
                viewHolder.statusIcon.setImageResource(R.drawable.ic_state_wrong_bg);
            } else {
                viewHolder.statusIcon.setImageResource(R.drawable.icon_question_not_complete);
                viewHolder.numberText.setTextColor(context.getResources().getColor(R.color.black));
            }

        }
        return convertView;
    }

    /**
     * The order values are rewritten on every bind, so they always match the question the cell
     * currently shows.
     */
    public class CardViewHolder {
        public ImageView statusIcon;
        public TextView numberText;
        public int bigOrder;
        public int smallOrder;
    }

}

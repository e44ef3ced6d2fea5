/*
 * A plain SimpleAdapter for example rows, with no extra behaviour.
 */
package adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 词典例句列表：每行一条例句及其翻译，按from中的键绑定到to中的视图。
 */
public class SentenceAdapter extends SimpleAdapter {

    public SentenceAdapter(Context context, int resource, List<? extends Map<String, ?>> data,
                           String[] from, int[] to) {
        // The resource comes before data here, so the arguments are reordered for SimpleAdapter's
        // constructor.
        super(context, data, resource, from, to);
    }
}

/*
 * Turns an activity's on-screen letter keys into text entry. The constructor finds each key view
 * in the activity and sends its clicks to this view. A letter or space tap is appended both to the
 * display TextView and to inputStr, and back removes one character from each, so the two normally
 * stay in step. The finish key only notifies the listener: the text stays in place and is read
 * through getInputStr.
 */
package telrafen;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrinor.R;

public class KeyboardView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private TextView display;
    private KeyboardListener listener;
    private String inputStr;

    /**
     * The keys are looked up in the activity rather than inside this layout, so the activity's
     * content must already hold every key id before construction. display and listener are used
     * directly and must not be null.
     */
    public KeyboardView(Activity context, TextView display, KeyboardListener listener, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.display = display;
        this.listener = listener;
        // Both the display and inputStr start empty, whatever the display held before.
        display.setText("");
        inputStr="";
        TextView et_input_q, et_input_w, et_input_e, et_input_r, et_input_t, et_input_y, et_input_u, et_input_i, et_input_o, et_input_p, et_input_a, et_input_s, et_input_d, et_input_f, et_input_g, et_input_h, et_input_j, et_input_k, et_input_l, et_input_back,
                et_input_z, et_input_x, et_input_c, et_input_v, et_input_space, et_input_b, et_input_n, et_input_m, et_input_finish;
        // First row, q to p.
        et_input_q = (TextView) context.findViewById(R.id.et_input_q);
        et_input_w = (TextView) context.findViewById(R.id.et_input_w);
        et_input_e = (TextView) context.findViewById(R.id.et_input_e);
        et_input_r = (TextView) context.findViewById(R.id.et_input_r);
        et_input_t = (TextView) context.findViewById(R.id.et_input_t);
        et_input_y = (TextView) context.findViewById(R.id.et_input_y);
        et_input_u = (TextView) context.findViewById(R.id.et_input_u);
        et_input_i = (TextView) context.findViewById(R.id.et_input_i);
        et_input_o = (TextView) context.findViewById(R.id.et_input_o);
        et_input_p = (TextView) context.findViewById(R.id.et_input_p);

        // Second row, a to l, plus the back key.
        et_input_a = (TextView) context.findViewById(R.id.et_input_a);
        et_input_s = (TextView) context.findViewById(R.id.et_input_s);
        et_input_d = (TextView) context.findViewById(R.id.et_input_d);
        et_input_f = (TextView) context.findViewById(R.id.et_input_f);
        et_input_g = (TextView) context.findViewById(R.id.et_input_g);
        et_input_h = (TextView) context.findViewById(R.id.et_input_h);
        et_input_j = (TextView) context.findViewById(R.id.et_input_j);
        et_input_k = (TextView) context.findViewById(R.id.et_input_k);
        et_input_l = (TextView) context.findViewById(R.id.et_input_l);
        et_input_back = (TextView) context.findViewById(R.id.et_input_back);

        // Third row, z to m, plus space and finish.
        et_input_z = (TextView) context.findViewById(R.id.et_input_z);
        et_input_x = (TextView) context.findViewById(R.id.et_input_x);
        et_input_c = (TextView) context.findViewById(R.id.et_input_c);
        et_input_v = (TextView) context.findViewById(R.id.et_input_v);
        et_input_space = (TextView) context.findViewById(R.id.et_input_space);
        et_input_b = (TextView) context.findViewById(R.id.et_input_b);
        et_input_n = (TextView) context.findViewById(R.id.et_input_n);
        et_input_m = (TextView) context.findViewById(R.id.et_input_m);
        et_input_finish = (TextView) context.findViewById(R.id.et_input_finish);

        // All keys share this one listener, and onClick tells them apart by view id.
        et_input_q.setOnClickListener(this);
        et_input_w.setOnClickListener(this);
        et_input_e.setOnClickListener(this);
        et_input_r.setOnClickListener(this);
        et_input_t.setOnClickListener(this);
        et_input_y.setOnClickListener(this);
        et_input_u.setOnClickListener(this);
        et_input_i.setOnClickListener(this);
        et_input_o.setOnClickListener(this);
        et_input_p.setOnClickListener(this);

        et_input_a.setOnClickListener(this);
        et_input_s.setOnClickListener(this);
        et_input_d.setOnClickListener(this);
        et_input_f.setOnClickListener(this);
        et_input_g.setOnClickListener(this);
        et_input_h.setOnClickListener(this);
        et_input_j.setOnClickListener(this);
        et_input_k.setOnClickListener(this);
        et_input_l.setOnClickListener(this);
        et_input_back.setOnClickListener(this);

        et_input_z.setOnClickListener(this);
        et_input_x.setOnClickListener(this);
        et_input_c.setOnClickListener(this);
        et_input_v.setOnClickListener(this);
        et_input_space.setOnClickListener(this);
        et_input_b.setOnClickListener(this);
        et_input_n.setOnClickListener(this);
        et_input_m.setOnClickListener(this);
        et_input_finish.setOnClickListener(this);

    }

    /**
     * Returns the collected text. It matches the display's text as long as setInputStr has not
     * been used.
     */
    public String getInputStr() {
        return inputStr;
    }

    @Override
    public void onClick(View v) {
        // The letter cases differ only in the character they append. display.getText() + "q"
        // builds a plain String, so any styling spans on the display text are dropped each time it
        // is set.
        switch (v.getId()) {
            case R.id.et_input_q:
                display.setText(display.getText() + "q");
                inputStr +="q";
                break;
            case R.id.et_input_w:
                display.setText(display.getText() + "w");
                inputStr +="w";
                break;
            case R.id.et_input_e:
                display.setText(display.getText() + "e");
                inputStr +="e";
                break;
            case R.id.et_input_r:
                display.setText(display.getText() + "r");
                inputStr +="r";
                break;
            case R.id.et_input_t:
                display.setText(display.getText() + "t");
                inputStr +="t";
                break;
            case R.id.et_input_y:
                display.setText(display.getText() + "y");
                inputStr +="y";
                break;
            case R.id.et_input_u:
                display.setText(display.getText() + "u");
                inputStr +="u";
                break;
            case R.id.et_input_i:
                display.setText(display.getText() + "i");
                inputStr +="i";
                break;
            case R.id.et_input_o:
                display.setText(display.getText() + "o");
                inputStr +="o";
                break;
            case R.id.et_input_p:
                display.setText(display.getText() + "p");
                inputStr +="p";
                break;


            case R.id.et_input_a:
                display.setText(display.getText() + "a");
                inputStr +="a";
                break;
            case R.id.et_input_s:
                display.setText(display.getText() + "s");
                inputStr +="s";
                break;
            case R.id.et_input_d:
                display.setText(display.getText() + "d");
                inputStr +="d";
                break;
            case R.id.et_input_f:
                display.setText(display.getText() + "f");
                inputStr +="f";
                break;
            case R.id.et_input_g:
                display.setText(display.getText() + "g");
                inputStr +="g";
                break;
            case R.id.et_input_h:
                display.setText(display.getText() + "h");
                inputStr +="h";
                break;
            case R.id.et_input_j:
                display.setText(display.getText() + "j");
                inputStr +="j";
                break;
            case R.id.et_input_k:
                display.setText(display.getText() + "k");
                inputStr +="k";
                break;
            case R.id.et_input_l:
                display.setText(display.getText() + "l");
                inputStr +="l";
                break;
            // Removes the last character from both strings. Example: a display of "cat" becomes
            // "ca" and inputStr loses its last character too; a display of one character or none
            // clears both.
            case R.id.et_input_back:
                String s = display.getText().toString();
                if (s != null) {
                    // The length check reads only the display's text while inputStr is trimmed in
                    // the same step, so this relies on inputStr being at least as long as the
                    // display text.
                    if (s.length()>1) {
                        display.setText(s.substring(0, s.length() - 1));
                        inputStr = inputStr.substring(0, inputStr.length()-1);
                    } else {

                        display.setText("");
                        inputStr = "";
                    }
                }
                break;


            case R.id.et_input_z:
                display.setText(display.getText() + "z");
                inputStr +="z";
                break;
            case R.id.et_input_x:
                display.setText(display.getText() + "x");
                inputStr +="x";
                break;
            case R.id.et_input_c:
                display.setText(display.getText() + "c");
                inputStr +="c";
                break;
            case R.id.et_input_v:
                display.setText(display.getText() + "v");
                inputStr +="v";
                break;
            // Space is appended like any letter, so inputStr may contain spaces.
            case R.id.et_input_space:
                display.setText(display.getText() + " ");
                inputStr +=" ";
                break;
            case R.id.et_input_b:
                display.setText(display.getText() + "b");
                inputStr +="b";
                break;
            case R.id.et_input_n:
                display.setText(display.getText() + "n");
                inputStr +="n";
                break;
            case R.id.et_input_m:
                display.setText(display.getText() + "m");
                inputStr +="m";
                break;
            // Finish does not clear or change the text; the listener can read it with getInputStr.
            case R.id.et_input_finish:
                listener.onFinish();
                break;

            default:
                break;
        }
    }
    /**
     * Gets the finish key tap, called on the click thread after the key is pressed.
     */
    public interface KeyboardListener {
        void onFinish();
    }

    /**
     * Replaces only inputStr and leaves the display text as it is, so the two can differ
     * afterwards, while back still judges length from the display.
     */
    public void setInputStr(String inputStr) {
        this.inputStr = inputStr;
    }
}

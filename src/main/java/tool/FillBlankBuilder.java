package tool;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.Toast;

import listener.QuestionLinkListener;

import ui.span.ColoredClickSpan;

/**
 * 填空题ACTIVITY布局中，用于显示题目标题和作答区域的封装类
 */
public class FillBlankBuilder {

	private SpannableStringBuilder builder;// 显示题目信息的富文本对象
	private String[] parts;
	private Context context;// 上下文
	private int blankCount;// 填空数量
	private int[] blankStarts, blankEnds;// 填空位置起始、终止标记

	private boolean[] filled;// 填空完成标记
	private String prefix = "";
	private String suffix = "";
	private int currentIndex = -1;
	private QuestionLinkListener listener;
	private String placeholder = null;

	/**
	 * 构造：掩码模板预处理、转换为编号
	 */
	public FillBlankBuilder(Context context, String title, String space, QuestionLinkListener listener) {
		// space must hold "<!n!>" with an integer n. Each side of a blank gets n/2 spaces, so
		// "<!4!>" shows blank 1 as "  1  ".
		this.context = context;
		this.listener = listener;
		// 检查参数
		if (StringUtils.isValidText(title) == false ||

				StringUtils.isValidText(space) == false || title.indexOf(space) == -1) {//
			// Without a usable marker the title is kept as plain text and parts stays null, so
			// build() adds nothing.
			builder = (title != null) ? new SpannableStringBuilder(title) : new SpannableStringBuilder("");
			return;
		} else {
			builder = new SpannableStringBuilder("");
		}

		if (space == null || "".equals(space))// null表示没有填空位置，返回
			return;
		else {
			int numStart = space.indexOf("<!") + 2;
			int numEnd = space.indexOf("!>");
			String numStr = space.substring(numStart, numEnd);
			int numInt = Integer.parseInt(numStr);
			for (int i = 0; i < numInt / 2; i++) {
				prefix += " ";
				suffix += " ";
			}
		}
		// 利用空格识别符号分割题目，确定填空的个数、位置起始标记
		// Limit -1 keeps trailing empty parts, so a marker at the end of the title still counts as
		// a blank.
		parts = title.split(space, -1);
		blankCount = parts.length - 1;// 需要填空的个数
		blankStarts = new int[blankCount];
		blankEnds = new int[blankCount];
		filled = new boolean[blankCount];
		if (blankCount < 1) {
			return;
		}
	}

	// 填空编号范围不正确
	private void showOrderError(int order, ColoredClickSpan span) {
		if (order > blankCount || order < 0) {
			Toast.makeText(context, "特效设置序号出错！", Toast.LENGTH_LONG).show();
		}
	}

	public void build() {
		// 填空列表生成
		if (parts != null) {
			if (blankCount < 1)
				return;
			for (int i = 0; i < blankCount; i++) {

				// 加入占位编号，及可点击事件
				builder.append(parts[i]);
				blankStarts[i] = builder.length();
				builder.append(prefix + (i + 1) + suffix);

				ColoredClickSpan clickSpan = new ColoredClickSpan(i, false, listener);

				// The span and blankEnds cover the whole appended text. With " 1 " appended at 1, the
				// span covers [1,4).
				builder.setSpan(clickSpan, blankStarts[i], builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				blankEnds[i] = builder.length();

				filled[i] = false;
			}
			builder.append(parts[blankCount]);
		}
	}
	
	/**
	 * order must lie in [0, blankCount), or the arrays throw before the range check. An empty
	 * answer restores the numbered placeholder and marks the blank unfilled.
	 */
	public void fillBlank(int order, String ans) {
		boolean normal = false;
		if(ans == null || ans.length() == 0){
			ans = prefix + (order + 1) + suffix;
		}
		else
			normal = true;
		
		int oldLength = builder.length();
		builder.replace(blankStarts[order], blankEnds[order], ans);
		// The length change shifts every later blank's offsets, so later replacements still hit
		// their own ranges.
		int shift = builder.length() - oldLength;
		blankEnds[order] +=shift;
		for (int j = order + 1; j < blankStarts.length; j++) {
			blankStarts[j] += shift;
			blankEnds[j] += shift;
		}
		
		ColoredClickSpan span = new ColoredClickSpan(order, normal, listener);
		// replace keeps the old span over the new text; it gives way to one of the new state.
		for (ColoredClickSpan old : builder.getSpans(blankStarts[order], blankEnds[order], ColoredClickSpan.class))
			builder.removeSpan(old);
		builder.setSpan(span, blankStarts[order], blankEnds[order], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		showOrderError(order, span);
		filled[order] = normal;
	}

	public SpannableStringBuilder getText() {
		return builder;
	}
}

package listener;

/**
 * Told which blank (by its index) was tapped in a fill-in question text.
 */
public interface QuestionLinkListener {
    void onLinkClick(int index);
}

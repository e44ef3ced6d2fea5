/*
 * Holds the title and message text for a hint dialog, both stored and returned unchanged.
 */
package DataStructure;

public class HintDialogDataMessageBean {

	private String hintDialogTitle;
	private String hintDialogMessage;

	public String getHintDialogMessage() {
		return hintDialogMessage;
	}

	public String getHintDialogTitle() {
		return hintDialogTitle;
	}

	public void setHintDialogMessage(String hintDialogMessage) {
		this.hintDialogMessage = hintDialogMessage;
	}

	public void setHintDialogTitle(String hintDialogTitle) {
		this.hintDialogTitle = hintDialogTitle;
	}
}

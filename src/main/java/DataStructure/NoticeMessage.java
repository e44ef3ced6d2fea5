/*
 * Holds one notice: its id, title, content, the date it was added and a download link string, plus
 * a show flag. Accessors store and return values without parsing or checks.
 */
package DataStructure;

public class NoticeMessage {

	private String noticeContent;
	private String noticeTitle;
	/**
	 * Stored as text; nothing here parses it, so ordering notices by date is left to callers.
	 */
	private String noticeAddDate;
	private int noticeMessageId;
	// 下载网页的url
	private String downloadLink;
	// 为true 时 显示此消息
	private boolean isShow;
	public String getDownloadLink() {
		return downloadLink;
	}
	public String getNoticeAddDate() {
		return noticeAddDate;
	}
	public String getNoticeContent() {
		return noticeContent;
	}
	public int getNoticeMessageId() {
		return noticeMessageId;
	}
	public String getNoticeTitle() {
		return noticeTitle;
	}
	/**
	 * With setShow, follows the JavaBeans boolean form, so introspection names the property show;
	 * the flag is false until set.
	 */
	public boolean isShow() {
		return isShow;
	}
	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}
	
	public void setNoticeAddDate(String noticeAddDate) {
		this.noticeAddDate = noticeAddDate;
	}
	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}
	public void setNoticeMessageId(int noticeMessageId) {
		this.noticeMessageId = noticeMessageId;
	}
	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	
	
	
}

package kr.co.seltetro.f3render;

/**
 * Title and message of a message box, carried to the UI handler of F3PlatformUtil.
 */
public class DialogMessage {
	public String title;
	public String message;

	public DialogMessage(String title, String message) {
		this.title = title;
		this.message = message;
	}
}

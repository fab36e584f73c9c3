/*
 * Builds and sends one plain-text test mail to a single named recipient.
 */
package com.evvivex.web.utils.mail;

public class MailTest {

	public void test() {
		Mail mail = new Mail();
		mail.addTo("王五<wang.wu@mail.example>");

		mail.setSubject("测试  张三");
		mail.setText("测试内容    张三123");
		mail.send();
	}
}
